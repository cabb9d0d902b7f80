/*
 * Reads the password recovery screen's email from the Bundle key "entered_email_address", the same
 * key EmaEmailConfirmFragmentArgs reads.
 */
package app.recovery;

import android.os.Bundle;
import androidx.annotation.NonNull;

/**
 * The arguments of EmaPassRecoveryFragment, read from its Bundle under the keys the navigation graph declares.
 */
public class EmaPassRecoveryFragmentArgs {

  private String email;

  private EmaPassRecoveryFragmentArgs() {
  }

  @NonNull
  public static EmaPassRecoveryFragmentArgs fromBundle(@NonNull Bundle bundle) {
    EmaPassRecoveryFragmentArgs __result = new EmaPassRecoveryFragmentArgs();
    bundle.setClassLoader(EmaPassRecoveryFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("entered_email_address")) {
      __result.email = bundle.getString("entered_email_address");
      // A null under the key throws IllegalArgumentException. A missing key gives a one-space
      // string, so getEmail never returns null.
      if (__result.email == null) {
        throw new IllegalArgumentException("Argument \"entered_email_address\" is marked as non-null but was passed a null value.");
      }
    } else {
      __result.email = " ";
    }
    return __result;
  }

  public String getEmail() {
    return email;
  }
}
