/*
 * Turns the auth fragment's argument Bundle into typed fields. Each key is read only when it is
 * present, and a missing key gets a fixed default: false for booleans, null for strings and -1 for
 * ints. Several fields are filled from keys under other names, such as initialLogin from
 * "ksid_migration_login" and initialState from "mode", so code should read the values through the
 * getters.
 */
package app.auth;

import android.os.Bundle;
import androidx.annotation.NonNull;

/**
 * The arguments of EmaAuthFragment, read from its Bundle under the keys the navigation graph declares.
 */
public class EmaAuthFragmentArgs {

  private boolean guestLoginAvailable;
  private String affiliateClickId;
  private boolean needToLogout;
  private String initialLogin;
  private String initialPassword;
  private int authType;
  private String prefilledLogin;
  private String purchaseData;
  private int initialState;
  private boolean ignoreXauthFirstTime;

  /**
   * Instances come only from fromBundle, so every field is set before a getter can be called.
   */
  private EmaAuthFragmentArgs() {
  }

  @NonNull
  public static EmaAuthFragmentArgs fromBundle(@NonNull Bundle bundle) {
    EmaAuthFragmentArgs __result = new EmaAuthFragmentArgs();
    // Sets this class's loader on the Bundle before any value is read, so values are unmarshalled
    // with the app's classes.
    bundle.setClassLoader(EmaAuthFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("ema_guest_login_available")) {
      __result.guestLoginAvailable = bundle.getBoolean("ema_guest_login_available");
    } else {
      __result.guestLoginAvailable = false;
    }
    // A key that is present but holds null leaves the field null. Unlike the email arguments of
    // other screens, no non-null check is made here.
    if (bundle.containsKey("affiliate_click_id")) {
      __result.affiliateClickId = bundle.getString("affiliate_click_id");
    } else {
      __result.affiliateClickId = null;
    }
    if (bundle.containsKey("need_to_logout")) {
      __result.needToLogout = bundle.getBoolean("need_to_logout");
    } else {
      __result.needToLogout = false;
    }
    if (bundle.containsKey("ksid_migration_login")) {
      __result.initialLogin = bundle.getString("ksid_migration_login");
    } else {
      __result.initialLogin = null;
    }
    if (bundle.containsKey("ksid_migration_password")) {
      __result.initialPassword = bundle.getString("ksid_migration_password");
    } else {
      __result.initialPassword = null;
    }
    if (bundle.containsKey("ksid_migration_authtype")) {
      // containsKey is checked because getInt gives 0 for a missing key. This branch gives -1
      // instead, so a missing auth type cannot be mistaken for a stored 0.
      __result.authType = bundle.getInt("ksid_migration_authtype");
    } else {
      __result.authType = -1;
    }
    if (bundle.containsKey("email_input_value")) {
      __result.prefilledLogin = bundle.getString("email_input_value");
    } else {
      __result.prefilledLogin = null;
    }
    if (bundle.containsKey("purchase_data_to_login")) {
      __result.purchaseData = bundle.getString("purchase_data_to_login");
    } else {
      __result.purchaseData = null;
    }
    if (bundle.containsKey("mode")) {
      // initialState comes from the key "mode" and, like authType, defaults to -1 when the key is
      // absent.
      __result.initialState = bundle.getInt("mode");
    } else {
      __result.initialState = -1;
    }
    if (bundle.containsKey("ignore_xauth_first_time")) {
      __result.ignoreXauthFirstTime = bundle.getBoolean("ignore_xauth_first_time");
    } else {
      __result.ignoreXauthFirstTime = false;
    }
    return __result;
  }

  public boolean getGuestLoginAvailable() {
    return guestLoginAvailable;
  }

  public String getAffiliateClickId() {
    return affiliateClickId;
  }

  public boolean getNeedToLogout() {
    return needToLogout;
  }

  public String getInitialLogin() {
    return initialLogin;
  }

  public String getInitialPassword() {
    return initialPassword;
  }

  public int getAuthType() {
    return authType;
  }

  public String getPrefilledLogin() {
    return prefilledLogin;
  }

  public String getPurchaseData() {
    return purchaseData;
  }

  public int getInitialState() {
    return initialState;
  }

  public boolean getIgnoreXauthFirstTime() {
    return ignoreXauthFirstTime;
  }
}
