/*
 * Reads the one-time password screen's "received_email" argument from a Bundle.
 */
package app.onetimepass;

import android.os.Bundle;
import androidx.annotation.NonNull;

/**
 * The arguments of EmaOneTimePasswordFragment, read from its Bundle under the keys the navigation graph declares.
 */
public class OneTimePasswordFragmentArgs {

  private String receivedEmail;

  private OneTimePasswordFragmentArgs() {
  }

  @NonNull
  public static OneTimePasswordFragmentArgs fromBundle(@NonNull Bundle bundle) {
    OneTimePasswordFragmentArgs __result = new OneTimePasswordFragmentArgs();
    bundle.setClassLoader(OneTimePasswordFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("received_email")) {
      __result.receivedEmail = bundle.getString("received_email");
      // A key that holds null throws IllegalArgumentException. A missing key gives the
      // empty-string default, so getReceivedEmail never returns null.
      if (__result.receivedEmail == null) {
        throw new IllegalArgumentException("Argument \"received_email\" is marked as non-null but was passed a null value.");
      }
    } else {
      __result.receivedEmail = "";
    }
    return __result;
  }

  public String getReceivedEmail() {
    return receivedEmail;
  }
}
