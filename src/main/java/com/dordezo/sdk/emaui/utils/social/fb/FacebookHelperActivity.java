/*
 * Shows a layout, starts a Facebook login that asks only for the email read permission, then hands
 * the login result to the shared FacebookHelper callback manager and closes. On television and
 * Fire TV devices the login behavior is switched before the login starts, since LoginManager is a
 * shared instance configured per call.
 */
package com.dordezo.sdk.emaui.utils.social.fb;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;

import com.dordezo.keepsolidsmartdns.R;

import java.util.Arrays;
import java.util.List;

import app.ui.UiUtils;

import fb.FacebookHelper;

public class FacebookHelperActivity extends AppCompatActivity {

    public FacebookHelper helper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ema_activity_facebook_helper);

        // Must be set here because onActivityResult reads it to reach the callback manager.
        helper = FacebookHelper.getInstance();
        List<String> permissionNeeds = Arrays.asList("email");
        // TV devices log in through the device code flow
        if (UiUtils.INSTANCE.isTelevision(this) || UiUtils.INSTANCE.isFireTv(this)) {
            LoginManager.getInstance().setLoginBehavior(LoginBehavior.DEVICE_AUTH);
        }
        LoginManager.getInstance().logInWithReadPermissions(
                this,
                permissionNeeds);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (helper.getCallbackManager() != null) {
            helper.getCallbackManager().onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
        // Finishes after every result, successful or not, so the activity lives for one login
        // attempt only.
        finish();
    }
}
