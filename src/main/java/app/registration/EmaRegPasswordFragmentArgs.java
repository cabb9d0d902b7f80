/*
 * Builds a read-only holder of three navigation arguments from a Bundle, and fromBundle is the
 * only way to get one because the constructor is private. The email is required and must be
 * non-null. The click id falls back to null and the marketing flag to false when their keys are
 * absent.
 */
package app.registration;

import android.os.Bundle;
import androidx.annotation.NonNull;

/**
 * The arguments of EmaRegPasswordFragment, read from its Bundle under the keys the navigation graph declares.
 */
public class EmaRegPasswordFragmentArgs {

  private String receivedEmail;
  private String affiliateClickId;
  private boolean marketingAccepted;

  private EmaRegPasswordFragmentArgs() {
  }

  @NonNull
  public static EmaRegPasswordFragmentArgs fromBundle(@NonNull Bundle bundle) {
    EmaRegPasswordFragmentArgs __result = new EmaRegPasswordFragmentArgs();
    bundle.setClassLoader(EmaRegPasswordFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("received_email")) {
      __result.receivedEmail = bundle.getString("received_email");
      // A key that is present but holds null is rejected just like a missing key, so
      // getReceivedEmail never returns null after fromBundle succeeds.
      if (__result.receivedEmail == null) {
        throw new IllegalArgumentException("Argument \"received_email\" is marked as non-null but was passed a null value.");
      }
    } else {
      throw new IllegalArgumentException("Required argument \"received_email\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("affiliate_click_id")) {
      __result.affiliateClickId = bundle.getString("affiliate_click_id");
    } else {
      // Only containsKey decides whether the default is used; a key that is present but holds null
      // also yields null here.
      __result.affiliateClickId = null;
    }
    if (bundle.containsKey("marketing_accepted")) {
      __result.marketingAccepted = bundle.getBoolean("marketing_accepted");
    } else {
      __result.marketingAccepted = false;
    }
    return __result;
  }

  public String getReceivedEmail() {
    return receivedEmail;
  }

  public String getAffiliateClickId() {
    return affiliateClickId;
  }

  public boolean getMarketingAccepted() {
    return marketingAccepted;
  }
}
