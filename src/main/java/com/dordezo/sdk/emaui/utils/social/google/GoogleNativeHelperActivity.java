/*
 * Hosts the native sign-in flow: it attaches itself to the provider GoogleAuthManager chose,
 * forwards activity results to that provider, and closes once the manager reports any result. The
 * result listener is registered in onCreate and removed in onDestroy so the shared manager stops
 * calling back into a destroyed activity.
 */
package com.dordezo.sdk.emaui.utils.social.google;

import provider.NativeAuthProvider;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dordezo.keepsolidsmartdns.R;

public class GoogleNativeHelperActivity extends AppCompatActivity {
    public NativeAuthProvider helper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ema_activity_facebook_helper);

        // When init has not run the provider is null, so the activity closes at once instead of
        // waiting for a result that cannot come.
        helper = (NativeAuthProvider) GoogleAuthManager.getInstance().getProvider();
        if (helper == null) {
            finish();
            return;
        }
        helper.setActivity(this);

        GoogleAuthManager.getInstance().setResultListener(success -> closeOnResult(success));
    }

    private void closeOnResult(boolean success) {
        finish();
    }

    @Override
    protected void onDestroy() {
        GoogleAuthManager.getInstance().setResultListener(null);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        helper.handleActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }
}
