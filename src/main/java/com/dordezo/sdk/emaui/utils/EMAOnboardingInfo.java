/*
 * Parcelable content for an onboarding screen: one image resource id and an ordered list of Page
 * objects, each wrapping a single text. The outer object writes the id and then the pages as a
 * typed list. It reads them back in the same order into a new ArrayList, using Page.CREATOR.
 */
package com.dordezo.sdk.emaui.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The onboarding screen's content: one picture and the text of each page (HTML allowed).
 */
public class EMAOnboardingInfo implements Parcelable {

    private final int imageRes;
    private final List<Page> pages;

    public EMAOnboardingInfo(int imageRes, List<Page> pages) {
        this.imageRes = imageRes;
        // Keeps the caller's list itself; getPages returns that same list.
        this.pages = pages;
    }

    protected EMAOnboardingInfo(Parcel in) {
        imageRes = in.readInt();
        // A fresh ArrayList, so a rebuilt object always holds a mutable list, whatever list type
        // was passed before parceling.
        pages = new ArrayList<>();
        in.readTypedList(pages, Page.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(imageRes);
        // A typed list stores no class names, which is why the reader must be given Page.CREATOR.
        dest.writeTypedList(pages);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EMAOnboardingInfo> CREATOR = new Creator<EMAOnboardingInfo>() {
        @Override
        public EMAOnboardingInfo createFromParcel(Parcel in) {
            return new EMAOnboardingInfo(in);
        }

        @Override
        public EMAOnboardingInfo[] newArray(int size) {
            return new EMAOnboardingInfo[size];
        }
    };

    public int getImageRes() {
        return imageRes;
    }

    public List<Page> getPages() {
        return pages;
    }

    public static class Page implements Parcelable {

        private final String text;

        public Page(String text) {
            this.text = text;
        }

        protected Page(Parcel in) {
            // Mirrors writeString, so a null text comes back as null.
            text = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(text);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Page> CREATOR = new Creator<Page>() {
            @Override
            public Page createFromParcel(Parcel in) {
                return new Page(in);
            }

            @Override
            public Page[] newArray(int size) {
                return new Page[size];
            }
        };

        public String getText() {
            return text;
        }
    }
}
