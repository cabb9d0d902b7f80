/*
 * Reads the onboarding screen's arguments from a Bundle, through fromBundle only, since the
 * constructor is private. Each optional key falls back to a default when absent. The one required
 * key, and any key marked non-null, throws IllegalArgumentException when it is missing or null.
 * The getters then return the values read once.
 */
package auth.login;

import android.os.Bundle;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import com.dordezo.sdk.emaui.utils.EMAOnboardingInfo;
import java.io.Serializable;

/**
 * The arguments of EmaOnboardingFragment, read from its Bundle under the keys the navigation graph declares.
 */
public class OnboardingFragmentArgs {

  /**
   * Never null after fromBundle. An absent key gives an empty string, and a present null throws.
   */
  private String affiliateClickId;
  private boolean skipAllowed;
  private boolean needToLogout;
  /**
   * Null when the key is absent, and also when it is present with a null value, which is accepted
   * here.
   */
  private String purchaseData;
  /**
   * Required, and never null after fromBundle returns.
   */
  private EMAOnboardingInfo onboardingPages;

  private OnboardingFragmentArgs() {
  }

  @NonNull
  public static OnboardingFragmentArgs fromBundle(@NonNull Bundle bundle) {
    OnboardingFragmentArgs __result = new OnboardingFragmentArgs();
    // The Bundle needs this class loader to unparcel EMAOnboardingInfo, since it is not a
    // framework class.
    bundle.setClassLoader(OnboardingFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("affiliate_click_id")) {
      __result.affiliateClickId = bundle.getString("affiliate_click_id");
      if (__result.affiliateClickId == null) {
        throw new IllegalArgumentException("Argument \"affiliate_click_id\" is marked as non-null but was passed a null value.");
      }
    } else {
      __result.affiliateClickId = "";
    }
    // The key name differs from the field: ema_guest_login_available fills skipAllowed.
    if (bundle.containsKey("ema_guest_login_available")) {
      __result.skipAllowed = bundle.getBoolean("ema_guest_login_available");
    } else {
      __result.skipAllowed = false;
    }
    if (bundle.containsKey("need_to_logout")) {
      __result.needToLogout = bundle.getBoolean("need_to_logout");
    } else {
      __result.needToLogout = false;
    }
    if (bundle.containsKey("purchase_data_to_login")) {
      __result.purchaseData = bundle.getString("purchase_data_to_login");
    } else {
      __result.purchaseData = null;
    }
    if (bundle.containsKey("onboarding_pages")) {
      // A run-time check. The cast below is attempted only if EMAOnboardingInfo is Parcelable or
      // Serializable.
      if (Parcelable.class.isAssignableFrom(EMAOnboardingInfo.class) || Serializable.class.isAssignableFrom(EMAOnboardingInfo.class)) {
        __result.onboardingPages = (EMAOnboardingInfo) bundle.get("onboarding_pages");
      } else {
        throw new UnsupportedOperationException(EMAOnboardingInfo.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      if (__result.onboardingPages == null) {
        throw new IllegalArgumentException("Argument \"onboarding_pages\" is marked as non-null but was passed a null value.");
      }
    } else {
      // There is no default here. A Bundle without onboarding_pages always fails, even if every
      // other key is valid.
      throw new IllegalArgumentException("Required argument \"onboarding_pages\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  public String getAffiliateClickId() {
    return affiliateClickId;
  }

  public boolean getSkipAllowed() {
    return skipAllowed;
  }

  public boolean getNeedToLogout() {
    return needToLogout;
  }

  public String getPurchaseData() {
    return purchaseData;
  }

  public EMAOnboardingInfo getOnboardingPages() {
    return onboardingPages;
  }
}
