/*
 * Reads the email confirmation screen's arguments from a Bundle. Each key is read only when
 * present, and a missing key gets a default. The email must not be null when its key is given.
 */
package app.emailconfirm;

import android.os.Bundle;
import androidx.annotation.NonNull;

/**
 * The arguments of EmaEmailConfirmFragment, read from its Bundle under the keys the navigation graph declares.
 */
public class EmaEmailConfirmFragmentArgs {

  private String email;
  private boolean needToCheckImmediately;
  private boolean skipDisallowed;
  private boolean afterMergeRegister;
  private boolean fromAuth;

  private EmaEmailConfirmFragmentArgs() {
  }

  @NonNull
  public static EmaEmailConfirmFragmentArgs fromBundle(@NonNull Bundle bundle) {
    EmaEmailConfirmFragmentArgs __result = new EmaEmailConfirmFragmentArgs();
    bundle.setClassLoader(EmaEmailConfirmFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("entered_email_address")) {
      __result.email = bundle.getString("entered_email_address");
      // A key that is present but holds null fails at once with IllegalArgumentException. Only a
      // missing key falls back to the default.
      if (__result.email == null) {
        throw new IllegalArgumentException("Argument \"entered_email_address\" is marked as non-null but was passed a null value.");
      }
    } else {
      // The fallback is a one-space string, so getEmail never returns null.
      __result.email = " ";
    }
    if (bundle.containsKey("need_to_check_immediately")) {
      __result.needToCheckImmediately = bundle.getBoolean("need_to_check_immediately");
    } else {
      __result.needToCheckImmediately = false;
    }
    if (bundle.containsKey("confirmation_required")) {
      // skipDisallowed takes the value stored under "confirmation_required". With no key it
      // defaults to true, the only boolean here that defaults to on.
      __result.skipDisallowed = bundle.getBoolean("confirmation_required");
    } else {
      __result.skipDisallowed = true;
    }
    if (bundle.containsKey("after_merge_register")) {
      __result.afterMergeRegister = bundle.getBoolean("after_merge_register");
    } else {
      __result.afterMergeRegister = false;
    }
    if (bundle.containsKey("from_auth")) {
      __result.fromAuth = bundle.getBoolean("from_auth");
    } else {
      __result.fromAuth = false;
    }
    return __result;
  }

  public String getEmail() {
    return email;
  }

  public boolean getNeedToCheckImmediately() {
    return needToCheckImmediately;
  }

  public boolean getSkipDisallowed() {
    return skipDisallowed;
  }

  public boolean getAfterMergeRegister() {
    return afterMergeRegister;
  }

  public boolean getFromAuth() {
    return fromAuth;
  }
}
