/*
 * Builds a read-only holder of the two-factor screen's arguments from a Bundle, and fromBundle is
 * the only way to create one. Email and password default to a single space when their keys are
 * absent. The status object, the remaining recovery-key count and the auth type are required, and
 * fromBundle throws IllegalArgumentException if any of them is missing. No argument is checked
 * beyond its presence and, for objects, being non-null.
 */
package app.tfa;

import android.os.Bundle;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.TFAStatuses;
import java.io.Serializable;

/**
 * The arguments of EmaTfaFragment, read from its Bundle under the keys the navigation graph declares.
 */
public class EmaTfaFragmentArgs {

  private String userEmail;
  private String password;
  private TFAStatuses statuses;
  private int recoveryKeysLeft;
  private int authType;

  private EmaTfaFragmentArgs() {
  }

  @NonNull
  public static EmaTfaFragmentArgs fromBundle(@NonNull Bundle bundle) {
    EmaTfaFragmentArgs __result = new EmaTfaFragmentArgs();
    bundle.setClassLoader(EmaTfaFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("entered_email_address")) {
      __result.userEmail = bundle.getString("entered_email_address");
      if (__result.userEmail == null) {
        throw new IllegalArgumentException("Argument \"entered_email_address\" is marked as non-null but was passed a null value.");
      }
    } else {
      // An absent key gives a one-space string rather than null, so the getter never returns null;
      // a key that is present but holds null still throws.
      __result.userEmail = " ";
    }
    if (bundle.containsKey("entered_password")) {
      __result.password = bundle.getString("entered_password");
      if (__result.password == null) {
        throw new IllegalArgumentException("Argument \"entered_password\" is marked as non-null but was passed a null value.");
      }
    } else {
      __result.password = " ";
    }
    if (bundle.containsKey("tfa_statuses")) {
      // This check is made on the class, not the value. If TFAStatuses were neither Parcelable nor
      // Serializable, every call with the key present would throw UnsupportedOperationException.
      if (Parcelable.class.isAssignableFrom(TFAStatuses.class) || Serializable.class.isAssignableFrom(TFAStatuses.class)) {
        // bundle.get returns the raw stored object, and the cast throws ClassCastException if a
        // different type is stored under this key.
        __result.statuses = (TFAStatuses) bundle.get("tfa_statuses");
      } else {
        throw new UnsupportedOperationException(TFAStatuses.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      if (__result.statuses == null) {
        throw new IllegalArgumentException("Argument \"tfa_statuses\" is marked as non-null but was passed a null value.");
      }
    } else {
      throw new IllegalArgumentException("Required argument \"tfa_statuses\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("recovery_keys_left")) {
      // Only the key's presence is checked; a key stored with a non-int value makes getInt return
      // 0 instead of throwing.
      __result.recoveryKeysLeft = bundle.getInt("recovery_keys_left");
    } else {
      throw new IllegalArgumentException("Required argument \"recovery_keys_left\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("auth_type")) {
      __result.authType = bundle.getInt("auth_type");
    } else {
      throw new IllegalArgumentException("Required argument \"auth_type\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  public String getUserEmail() {
    return userEmail;
  }

  public String getPassword() {
    return password;
  }

  public TFAStatuses getStatuses() {
    return statuses;
  }

  public int getRecoveryKeysLeft() {
    return recoveryKeysLeft;
  }

  public int getAuthType() {
    return authType;
  }
}
