/*
 * Discovers reachable API endpoints through a native library and keeps them in preferences, with
 * fixed endpoints as the fallback. findAvailibleURLs copies a CA bundle from the app assets into
 * private storage, then hands its path to a worker thread that calls the native getUrls. It blocks
 * until that worker ends. The worker records whether the lookup returned anything and stores the
 * result as JSON under one preference key, which getCurrentUrls reads back.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.transport.jni;

import android.content.Context;

import com.dordezo.androidkeepsolidcommon.commonsdk.transport.entities.UrlRotatorResults;
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.KSPreferencesManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Semaphore;

import org.json.JSONException;

public class UrlRotator {

    private static final String SIMPLEX_URL = "https://api.service-two.example/api/v1";
    private static final String API_URL = "https://api.service-one.example/api/v1";
    private static final String AUTH_API_URL = "https://auth.service-two.example/api/v1";
    private static final boolean DEBUG_API = false;

    private static final String URL_ROTATOR_VALUE = "URL_ROTATOR_RESULTS";

    private static final String LOG_TAG = "UrlRotator";
    private static final String CA_CERT = "cacert_new.pem";
    private static final String MY_CERT = "DordeZo_chain.pem";

    static {
        // Runs once at class initialization, so the native getUrls and getLiteUrl can be called
        // from any static method afterwards.
        System.loadLibrary("rotator-plus");
    }

    /**
     * Takes the absolute path of the CA bundle written by installCABundle; run() treats a null or
     * empty result as no endpoint found.
     */
    public static native UrlRotatorResults getUrls(String sslPath);

    public static native UrlRotatorResults getLiteUrl(String sslPath);

    private static void copyCertToFile(Context context, String certName, File fileName)
            throws IOException {
        InputStream inputStream = context.getAssets().open(certName);
        copyFile(inputStream, new FileOutputStream(fileName));
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, then closes both streams, so callers must
     * not reuse either one.
     */
    private static void copyFile(
            InputStream inputStream,
            FileOutputStream fileOutputStream
    ) throws IOException {
        byte[] buffer = new byte[1024];
        int length;
        while ((length = inputStream.read(buffer)) != -1) {
            fileOutputStream.write(buffer, 0, length);
        }
        inputStream.close();
        fileOutputStream.close();
    }

    /**
     * Returns false without starting a thread when the CA bundle cannot be installed. Otherwise it
     * returns true only when the native lookup gave a non-null, non-empty result. The calling
     * thread blocks for the whole lookup, and an InterruptedException from join or acquire reaches
     * the caller.
     */
    public static boolean findAvailibleURLs(Context context) throws InterruptedException {
        String path = installCABundle(context);
        if (path != null) {
            final Semaphore semaphore = new Semaphore(1);
            ChangeApiRunnable runnable = new ChangeApiRunnable(path) {
                @Override
                public void run() {
                    try {
                        semaphore.acquire();
                        super.run();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        semaphore.release();
                    }
                }
            };
            Thread thread = new Thread(runnable);
            thread.start();
            // Waiting for the worker to end means run() has taken and released the permit, so the
            // acquire below finds the lookup done however late the worker was scheduled.
            thread.join();
            semaphore.acquire();
            return runnable.isDetectedAvailableUrl();
        }
        return false;
    }

    /**
     * Returns the CA file's absolute path, copying it from assets only when the file does not
     * exist yet, so an existing file is reused as is; any IOException is printed and becomes a
     * null return.
     */
    public static String installCABundle(Context context) {
        try {
            File filesDir = context.getDir("Files", Context.MODE_PRIVATE);
            if (!filesDir.exists()) {
                filesDir.mkdir();
            }
            String path = filesDir.getAbsolutePath() + File.separator + CA_CERT;
            File cacertFile = new File(path);

            if (!cacertFile.exists()) {
                cacertFile.createNewFile();
                try {
                    copyCertToFile(context, CA_CERT, cacertFile);
                } catch (IOException e) {
                    // A partial copy is removed, so the next call copies again.
                    cacertFile.delete();
                    throw e;
                }
            }
            return path;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A serialization failure or a null result is printed and swallowed, so the previously stored
     * value stays in place.
     */
    static void saveUrls(UrlRotatorResults urlRotatorResults) {
        try {
            KSPreferencesManager.getInstance().saveJSONPreference(URL_ROTATOR_VALUE, urlRotatorResults.toJson());
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    public static class ChangeApiRunnable implements Runnable {

        private String myCert = "";
        /**
         * Written by run() on the worker thread and read by findAvailibleURLs only after join,
         * which makes the write visible to the reader.
         */
        private boolean detectedAvailableUrl = false;

        public ChangeApiRunnable(String myCert) {
            this.myCert = myCert;
        }

        public boolean isDetectedAvailableUrl() {
            return detectedAvailableUrl;
        }

        public void run() {
            UrlRotatorResults urlRotatorResults = UrlRotator.getUrls(myCert);
            detectedAvailableUrl = (urlRotatorResults != null && !urlRotatorResults.isEmptyResults());
            saveUrls(urlRotatorResults);
        }
    }

    /**
     * Reads the stored JSON; when that yields empty results, substitutes the three fixed endpoints
     * in auth, API, simplex order.
     */
    public static UrlRotatorResults getCurrentUrls() {
        UrlRotatorResults currentRotatorServers = new UrlRotatorResults(
                KSPreferencesManager.getInstance().getJSONPreference(URL_ROTATOR_VALUE));
        if (currentRotatorServers.isEmptyResults()) {
            currentRotatorServers = new UrlRotatorResults(AUTH_API_URL, API_URL, SIMPLEX_URL);
        }
        return currentRotatorServers;
    }
}
