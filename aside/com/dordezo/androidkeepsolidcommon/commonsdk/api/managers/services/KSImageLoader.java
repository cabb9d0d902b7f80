/*
 * Declares image loading from a URL, either blocking with failures thrown as KSException or
 * asynchronous through a callback and a returned Future, each optionally taking width and height.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.api.managers.services;

import android.graphics.Bitmap;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;

import e.c.a.g.a.a;

import java.util.concurrent.Future;

public interface KSImageLoader {
    Bitmap loadImage(String url) throws KSException;

    Bitmap loadImage(String url, int width, int height) throws KSException;

    Future<Bitmap> loadImageAsync(String url, a<Bitmap> callback);

    Future<Bitmap> loadImageAsync(String url, int width, int height, a<Bitmap> callback);
}
