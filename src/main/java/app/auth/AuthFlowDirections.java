/*
 * Builds the navigation requests for moves out of the auth flow: six NavDirections classes, each
 * pairing a fixed action id from R.id with an argument Bundle. Callers get an instance from one of
 * the static factories, chain setters that store values in that instance's public HashMap under
 * snake_case keys, and pass it to navigation code that reads getActionId and getArguments.
 * getArguments copies the map into a fresh Bundle and fills in a default for most absent keys. The
 * typed getters, equals, hashCode and toString read the map directly and see no defaults. Only
 * ActionFta takes required values, through its constructor.
 */
package app.auth;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import com.dordezo.androidkeepsolidcommon.commonsdk.entities.TFAStatuses;

import java.io.Serializable;
import java.util.HashMap;

import com.dordezo.keepsolidsmartdns.R;

/**
 * Holds no state of its own; each factory returns a new, independent action object, so values set
 * on one instance never reach another.
 */
public class AuthFlowDirections {

  /**
   * Starts with an empty argument map; every argument of this action is optional and gets its
   * default only in getArguments.
   */
  public static ActionConfirmEmail actionConfirmEmail() {
    return new ActionConfirmEmail();
  }

  /**
   * The only factory with parameters. The constructor stores all three values at once, so the two
   * int getters of the result can be read without any setter call. A null tfaStatuses throws
   * IllegalArgumentException here, not later at navigation time.
   */
  public static ActionFta actionFta(@NonNull TFAStatuses tfaStatuses, int recoveryKeysLeft,
      int authType) {
    return new ActionFta(tfaStatuses, recoveryKeysLeft, authType);
  }

  public static ActionOneTimePassword actionOneTimePassword() {
    return new ActionOneTimePassword();
  }

  public static ActionPassRecovery actionPassRecovery() {
    return new ActionPassRecovery();
  }

  public static ActionRegWithPassword actionRegWithPassword() {
    return new ActionRegWithPassword();
  }

  /**
   * Returns an action whose equality is identity, because ActionUsePassword does not override
   * equals or hashCode.
   */
  public static ActionUsePassword actionUsePassword() {
    return new ActionUsePassword();
  }

  public static class ActionConfirmEmail implements NavDirections {

    /**
     * Public and mutable, so outside code can add or remove keys directly. getArguments, the
     * getters and equals all test containsKey on whatever is present, so such edits change both
     * the Bundle and equality.
     */
    public final HashMap arguments = new HashMap();

    public ActionConfirmEmail() {
    }

    @NonNull
    public ActionConfirmEmail setFromAuth(boolean fromAuth) {
      // Autoboxes to Boolean; getFromAuth later unboxes it, which is why this setter must run
      // before that getter is read.
      this.arguments.put("from_auth", fromAuth);
      return this;
    }

    @NonNull
    public ActionConfirmEmail setEnteredEmailAddress(@NonNull String enteredEmailAddress) {
      // Checks at runtime because the @NonNull annotation is not enforced by Java; a null is
      // rejected before it can reach the map.
      if (enteredEmailAddress == null) {
        throw new IllegalArgumentException(
            "Argument \"entered_email_address\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("entered_email_address", enteredEmailAddress);
      return this;
    }

    @NonNull
    public ActionConfirmEmail setNeedToCheckImmediately(boolean needToCheckImmediately) {
      this.arguments.put("need_to_check_immediately", needToCheckImmediately);
      return this;
    }

    @NonNull
    public ActionConfirmEmail setConfirmationRequired(boolean confirmationRequired) {
      this.arguments.put("confirmation_required", confirmationRequired);
      return this;
    }

    @NonNull
    public ActionConfirmEmail setAfterMergeRegister(boolean afterMergeRegister) {
      this.arguments.put("after_merge_register", afterMergeRegister);
      return this;
    }

    /**
     * Builds a new Bundle on each call, one key per argument, and writes the default for any
     * absent key, so the receiver always sees all five keys. Example: actionConfirmEmail() with
     * only setFromAuth(true) yields from_auth true, entered_email_address a single space,
     * need_to_check_immediately false, confirmation_required true and after_merge_register false.
     */
    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("from_auth")) {
        boolean fromAuth = (boolean) arguments.get("from_auth");
        __result.putBoolean("from_auth", fromAuth);
      } else {
        __result.putBoolean("from_auth", false);
      }
      if (arguments.containsKey("entered_email_address")) {
        String enteredEmailAddress = (String) arguments.get("entered_email_address");
        __result.putString("entered_email_address", enteredEmailAddress);
      } else {
        // The default is one space character, not an empty string, so String.isEmpty() on the
        // received value returns false.
        __result.putString("entered_email_address", " ");
      }
      if (arguments.containsKey("need_to_check_immediately")) {
        boolean needToCheckImmediately =
            (boolean) arguments.get("need_to_check_immediately");
        __result.putBoolean("need_to_check_immediately", needToCheckImmediately);
      } else {
        __result.putBoolean("need_to_check_immediately", false);
      }
      if (arguments.containsKey("confirmation_required")) {
        boolean confirmationRequired = (boolean) arguments.get("confirmation_required");
        __result.putBoolean("confirmation_required", confirmationRequired);
      } else {
        // confirmation_required is the only boolean in this action whose default is true.
        __result.putBoolean("confirmation_required", true);
      }
      if (arguments.containsKey("after_merge_register")) {
        boolean afterMergeRegister = (boolean) arguments.get("after_merge_register");
        __result.putBoolean("after_merge_register", afterMergeRegister);
      } else {
        __result.putBoolean("after_merge_register", false);
      }
      return __result;
    }

    /**
     * Returns a constant resource id, the same for every instance of this class, which equals and
     * hashCode also fold in.
     */
    @Override
    public int getActionId() {
      return R.id.action_confirm_email;
    }

    /**
     * Reads the raw map without the default used by getArguments. If setFromAuth was never called,
     * get returns null and the unboxing cast throws NullPointerException. The same holds for the
     * other three boolean getters in this class.
     */
    @SuppressWarnings("unchecked")
    public boolean getFromAuth() {
      return (boolean) arguments.get("from_auth");
    }

    /**
     * Returns null when setEnteredEmailAddress was not called; the single-space default exists
     * only in the Bundle.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    public String getEnteredEmailAddress() {
      return (String) arguments.get("entered_email_address");
    }

    @SuppressWarnings("unchecked")
    public boolean getNeedToCheckImmediately() {
      return (boolean) arguments.get("need_to_check_immediately");
    }

    @SuppressWarnings("unchecked")
    public boolean getConfirmationRequired() {
      return (boolean) arguments.get("confirmation_required");
    }

    @SuppressWarnings("unchecked")
    public boolean getAfterMergeRegister() {
      return (boolean) arguments.get("after_merge_register");
    }

    /**
     * Instances are equal only when each argument is present in both or absent in both, with
     * matching values. An explicit default is not equal to an absent value, so setFromAuth(false)
     * differs from leaving it unset. When a boolean is absent in both objects, the getter call
     * that follows throws, so equality needs every boolean argument set.
     */
    @Override
    public boolean equals(Object object) {
      if (this == object) {
        return true;
      }
      if (object == null || getClass() != object.getClass()) {
        return false;
      }
      ActionConfirmEmail that = (ActionConfirmEmail) object;
      if (arguments.containsKey("from_auth") != that.arguments.containsKey("from_auth")) {
        return false;
      }
      if (getFromAuth() != that.getFromAuth()) {
        return false;
      }
      if (arguments.containsKey("entered_email_address") != that.arguments
          .containsKey("entered_email_address")) {
        return false;
      }
      // Null-safe comparison. A null can only appear if it was put into the public map directly,
      // because the setter rejects null.
      if (getEnteredEmailAddress() != null ? !getEnteredEmailAddress()
          .equals(that.getEnteredEmailAddress()) : that.getEnteredEmailAddress() != null) {
        return false;
      }
      if (arguments.containsKey("need_to_check_immediately") != that.arguments
          .containsKey("need_to_check_immediately")) {
        return false;
      }
      if (getNeedToCheckImmediately() != that.getNeedToCheckImmediately()) {
        return false;
      }
      if (arguments.containsKey("confirmation_required") != that.arguments
          .containsKey("confirmation_required")) {
        return false;
      }
      if (getConfirmationRequired() != that.getConfirmationRequired()) {
        return false;
      }
      if (arguments.containsKey("after_merge_register") != that.arguments
          .containsKey("after_merge_register")) {
        return false;
      }
      if (getAfterMergeRegister() != that.getAfterMergeRegister()) {
        return false;
      }
      // Each class has one fixed action id, so after the getClass check this test matches what
      // hashCode folds in.
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    /**
     * Folds each value into an accumulator that starts at 1 and is multiplied by 31 at each step.
     * Booleans count as 1 or 0, a null string as 0, and the action id comes last. Key presence is
     * ignored, so instances that equals separates by presence can share a hash. Like equals, it
     * unboxes every boolean and throws if any is unset.
     */
    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getFromAuth() ? 1 : 0);
      result =
          31 * result + (getEnteredEmailAddress() != null ? getEnteredEmailAddress().hashCode() : 0);
      result = 31 * result + (getNeedToCheckImmediately() ? 1 : 0);
      result = 31 * result + (getConfirmationRequired() ? 1 : 0);
      result = 31 * result + (getAfterMergeRegister() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    /**
     * Calls every getter, so it throws under the same unset-boolean condition as equals and
     * hashCode.
     */
    @Override
    public String toString() {
      return "ActionConfirmEmail(actionId=" + getActionId() + "){"
          + "fromAuth=" + getFromAuth()
          + ", enteredEmailAddress=" + getEnteredEmailAddress()
          + ", needToCheckImmediately=" + getNeedToCheckImmediately()
          + ", confirmationRequired=" + getConfirmationRequired()
          + ", afterMergeRegister=" + getAfterMergeRegister()
          + "}";
    }
  }

  /**
   * Carries only the optional received_email string.
   */
  public static class ActionOneTimePassword implements NavDirections {

    public final HashMap arguments = new HashMap();

    public ActionOneTimePassword() {
    }

    /**
     * Rejects null at runtime. When this setter is not called, the Bundle gets an empty string,
     * not the single space used for the email keys of other actions.
     */
    @NonNull
    public ActionOneTimePassword setReceivedEmail(@NonNull String receivedEmail) {
      if (receivedEmail == null) {
        throw new IllegalArgumentException(
            "Argument \"received_email\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("received_email", receivedEmail);
      return this;
    }

    /**
     * Always writes received_email, so the receiving side never finds the key missing.
     */
    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("received_email")) {
        String receivedEmail = (String) arguments.get("received_email");
        __result.putString("received_email", receivedEmail);
      } else {
        __result.putString("received_email", "");
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_one_time_password;
    }

    /**
     * Returns null if the setter was never called, while getArguments substitutes the empty
     * string.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    public String getReceivedEmail() {
      return (String) arguments.get("received_email");
    }

    /**
     * Compares presence of received_email, then its value, then the action id. This class has no
     * boolean arguments, so equality cannot fail on unboxing.
     */
    @Override
    public boolean equals(Object object) {
      if (this == object) {
        return true;
      }
      if (object == null || getClass() != object.getClass()) {
        return false;
      }
      ActionOneTimePassword that = (ActionOneTimePassword) object;
      if (arguments.containsKey("received_email") != that.arguments.containsKey("received_email")) {
        return false;
      }
      if (getReceivedEmail() != null ? !getReceivedEmail().equals(that.getReceivedEmail())
          : that.getReceivedEmail() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    /**
     * Worked example with no email set: result = 31 * 1 + 0 = 31, then 31 * 31 + action id = 961 +
     * action id.
     */
    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getReceivedEmail() != null ? getReceivedEmail().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionOneTimePassword(actionId=" + getActionId() + "){"
          + "receivedEmail=" + getReceivedEmail()
          + "}";
    }
  }

  /**
   * Mixes required and optional arguments: three come from the constructor and two strings from
   * setters.
   */
  public static class ActionFta implements NavDirections {

    public final HashMap arguments = new HashMap();

    /**
     * Validates the one reference argument, then stores all three required values. The ints are
     * boxed to Integer, so recovery_keys_left and auth_type are in the map from construction on.
     */
    public ActionFta(@NonNull TFAStatuses tfaStatuses, int recoveryKeysLeft,
        int authType) {
      if (tfaStatuses == null) {
        throw new IllegalArgumentException(
            "Argument \"tfa_statuses\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("tfa_statuses", tfaStatuses);
      this.arguments.put("recovery_keys_left", recoveryKeysLeft);
      this.arguments.put("auth_type", authType);
    }

    @NonNull
    public ActionFta setEnteredEmailAddress(@NonNull String enteredEmailAddress) {
      if (enteredEmailAddress == null) {
        throw new IllegalArgumentException(
            "Argument \"entered_email_address\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("entered_email_address", enteredEmailAddress);
      return this;
    }

    /**
     * Handled like the email: null is rejected, and an unset value becomes a single space in the
     * Bundle.
     */
    @NonNull
    public ActionFta setEnteredPassword(@NonNull String enteredPassword) {
      if (enteredPassword == null) {
        throw new IllegalArgumentException(
            "Argument \"entered_password\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("entered_password", enteredPassword);
      return this;
    }

    /**
     * Writes the two optional strings with their single-space defaults, then the three constructor
     * values. Those three have no else branch because their keys exist from the constructor on; a
     * key is skipped only if someone removes it from the public map.
     */
    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("entered_email_address")) {
        String enteredEmailAddress = (String) arguments.get("entered_email_address");
        __result.putString("entered_email_address", enteredEmailAddress);
      } else {
        __result.putString("entered_email_address", " ");
      }
      if (arguments.containsKey("entered_password")) {
        String enteredPassword = (String) arguments.get("entered_password");
        __result.putString("entered_password", enteredPassword);
      } else {
        __result.putString("entered_password", " ");
      }
      if (arguments.containsKey("tfa_statuses")) {
        TFAStatuses tfaStatuses = (TFAStatuses) arguments.get("tfa_statuses");
        // The test looks at the declared class TFAStatuses, not the runtime instance, so every
        // non-null value takes the same branch. A null value takes the putParcelable path, where
        // casting null succeeds and the Bundle stores null.
        if (Parcelable.class.isAssignableFrom(TFAStatuses.class) || tfaStatuses == null) {
          __result.putParcelable("tfa_statuses", (Parcelable) Parcelable.class.cast(tfaStatuses));
        } else if (Serializable.class.isAssignableFrom(TFAStatuses.class)) {
          __result
              .putSerializable("tfa_statuses", (Serializable) Serializable.class.cast(tfaStatuses));
        } else {
          // Reached only when TFAStatuses is neither Parcelable nor Serializable, so in that case
          // every call with a non-null status fails here.
          throw new UnsupportedOperationException(
              TFAStatuses.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      // Unboxes the Integer stored by the constructor.
      if (arguments.containsKey("recovery_keys_left")) {
        int recoveryKeysLeft = (int) arguments.get("recovery_keys_left");
        __result.putInt("recovery_keys_left", recoveryKeysLeft);
      }
      if (arguments.containsKey("auth_type")) {
        int authType = (int) arguments.get("auth_type");
        __result.putInt("auth_type", authType);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_fta;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getEnteredEmailAddress() {
      return (String) arguments.get("entered_email_address");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getEnteredPassword() {
      return (String) arguments.get("entered_password");
    }

    /**
     * Non-null through the constructor check, unless the map entry is replaced directly.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    public TFAStatuses getTfaStatuses() {
      return (TFAStatuses) arguments.get("tfa_statuses");
    }

    /**
     * Can be unboxed without any setter because the constructor stores this key.
     */
    @SuppressWarnings("unchecked")
    public int getRecoveryKeysLeft() {
      return (int) arguments.get("recovery_keys_left");
    }

    @SuppressWarnings("unchecked")
    public int getAuthType() {
      return (int) arguments.get("auth_type");
    }

    /**
     * Uses the same presence-then-value pattern as the other actions, over five arguments. The
     * string getters return null when unset, which the null-safe comparisons handle. The int
     * getters rely on the constructor values.
     */
    @Override
    public boolean equals(Object object) {
      if (this == object) {
        return true;
      }
      if (object == null || getClass() != object.getClass()) {
        return false;
      }
      ActionFta that = (ActionFta) object;
      if (arguments.containsKey("entered_email_address") != that.arguments
          .containsKey("entered_email_address")) {
        return false;
      }
      if (getEnteredEmailAddress() != null ? !getEnteredEmailAddress()
          .equals(that.getEnteredEmailAddress()) : that.getEnteredEmailAddress() != null) {
        return false;
      }
      if (arguments.containsKey("entered_password") != that.arguments
          .containsKey("entered_password")) {
        return false;
      }
      if (getEnteredPassword() != null ? !getEnteredPassword()
          .equals(that.getEnteredPassword()) : that.getEnteredPassword() != null) {
        return false;
      }
      if (arguments.containsKey("tfa_statuses") != that.arguments.containsKey("tfa_statuses")) {
        return false;
      }
      if (getTfaStatuses() != null ? !getTfaStatuses().equals(that.getTfaStatuses())
          : that.getTfaStatuses() != null) {
        return false;
      }
      if (arguments.containsKey("recovery_keys_left") != that.arguments
          .containsKey("recovery_keys_left")) {
        return false;
      }
      if (getRecoveryKeysLeft() != that.getRecoveryKeysLeft()) {
        return false;
      }
      if (arguments.containsKey("auth_type") != that.arguments.containsKey("auth_type")) {
        return false;
      }
      if (getAuthType() != that.getAuthType()) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    /**
     * Ints enter the hash directly. With both strings unset and a status hashing to h, the steps
     * give 31, then 961, then 961 * 31 + h = 29791 + h. Later steps multiply by 31 again and add
     * the key count, the auth type and the action id; int overflow wraps silently.
     */
    @Override
    public int hashCode() {
      int result = 1;
      result =
          31 * result + (getEnteredEmailAddress() != null ? getEnteredEmailAddress().hashCode() : 0);
      result =
          31 * result + (getEnteredPassword() != null ? getEnteredPassword().hashCode() : 0);
      result = 31 * result + (getTfaStatuses() != null ? getTfaStatuses().hashCode() : 0);
      result = 31 * result + getRecoveryKeysLeft();
      result = 31 * result + getAuthType();
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionFta(actionId=" + getActionId() + "){"
          + "enteredEmailAddress=" + getEnteredEmailAddress()
          + ", enteredPassword=" + getEnteredPassword()
          + ", tfaStatuses=" + getTfaStatuses()
          + ", recoveryKeysLeft=" + getRecoveryKeysLeft()
          + ", authType=" + getAuthType()
          + "}";
    }
  }

  /**
   * Carries only an optional email, which defaults to a single space in the Bundle.
   */
  public static class ActionPassRecovery implements NavDirections {

    public final HashMap arguments = new HashMap();

    public ActionPassRecovery() {
    }

    @NonNull
    public ActionPassRecovery setEnteredEmailAddress(@NonNull String enteredEmailAddress) {
      if (enteredEmailAddress == null) {
        throw new IllegalArgumentException(
            "Argument \"entered_email_address\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("entered_email_address", enteredEmailAddress);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("entered_email_address")) {
        String enteredEmailAddress = (String) arguments.get("entered_email_address");
        __result.putString("entered_email_address", enteredEmailAddress);
      } else {
        __result.putString("entered_email_address", " ");
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_pass_recovery;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getEnteredEmailAddress() {
      return (String) arguments.get("entered_email_address");
    }

    /**
     * Compares presence of entered_email_address, then its value, then the action id; it has no
     * boolean arguments to unbox.
     */
    @Override
    public boolean equals(Object object) {
      if (this == object) {
        return true;
      }
      if (object == null || getClass() != object.getClass()) {
        return false;
      }
      ActionPassRecovery that = (ActionPassRecovery) object;
      if (arguments.containsKey("entered_email_address") != that.arguments
          .containsKey("entered_email_address")) {
        return false;
      }
      if (getEnteredEmailAddress() != null ? !getEnteredEmailAddress()
          .equals(that.getEnteredEmailAddress()) : that.getEnteredEmailAddress() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result =
          31 * result + (getEnteredEmailAddress() != null ? getEnteredEmailAddress().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionPassRecovery(actionId=" + getActionId() + "){"
          + "enteredEmailAddress=" + getEnteredEmailAddress()
          + "}";
    }
  }

  /**
   * Carries three optional arguments; only affiliate_click_id may be set to null.
   */
  public static class ActionRegWithPassword implements NavDirections {

    public final HashMap arguments = new HashMap();

    public ActionRegWithPassword() {
    }

    @NonNull
    public ActionRegWithPassword setReceivedEmail(@NonNull String receivedEmail) {
      if (receivedEmail == null) {
        throw new IllegalArgumentException(
            "Argument \"received_email\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("received_email", receivedEmail);
      return this;
    }

    @NonNull
    public ActionRegWithPassword setMarketingAccepted(boolean marketingAccepted) {
      this.arguments.put("marketing_accepted", marketingAccepted);
      return this;
    }

    /**
     * Accepts null and stores it as a real map entry, so after setAffiliateClickId(null)
     * containsKey is true. The Bundle gets null in both cases, but equals treats this instance as
     * different from one where the setter was never called.
     */
    @NonNull
    public ActionRegWithPassword setAffiliateClickId(@Nullable String affiliateClickId) {
      this.arguments.put("affiliate_click_id", affiliateClickId);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("received_email")) {
        String receivedEmail = (String) arguments.get("received_email");
        __result.putString("received_email", receivedEmail);
      } else {
        __result.putString("received_email", "");
      }
      if (arguments.containsKey("marketing_accepted")) {
        boolean marketingAccepted = (boolean) arguments.get("marketing_accepted");
        __result.putBoolean("marketing_accepted", marketingAccepted);
      } else {
        __result.putBoolean("marketing_accepted", false);
      }
      if (arguments.containsKey("affiliate_click_id")) {
        String affiliateClickId = (String) arguments.get("affiliate_click_id");
        __result.putString("affiliate_click_id", affiliateClickId);
      } else {
        // An unset value becomes a null String in the Bundle, the same value an explicit null
        // gives.
        __result.putString("affiliate_click_id", null);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_reg_with_password;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getReceivedEmail() {
      return (String) arguments.get("received_email");
    }

    /**
     * Throws on unboxing if setMarketingAccepted was not called. equals, hashCode and toString
     * call this getter too, so they share that precondition.
     */
    @SuppressWarnings("unchecked")
    public boolean getMarketingAccepted() {
      return (boolean) arguments.get("marketing_accepted");
    }

    /**
     * Returns null both when the value is unset and when it was set to null; arguments.containsKey
     * tells the two apart.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public String getAffiliateClickId() {
      return (String) arguments.get("affiliate_click_id");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
        return true;
      }
      if (object == null || getClass() != object.getClass()) {
        return false;
      }
      ActionRegWithPassword that = (ActionRegWithPassword) object;
      if (arguments.containsKey("received_email") != that.arguments.containsKey("received_email")) {
        return false;
      }
      if (getReceivedEmail() != null ? !getReceivedEmail().equals(that.getReceivedEmail())
          : that.getReceivedEmail() != null) {
        return false;
      }
      if (arguments.containsKey("marketing_accepted") != that.arguments
          .containsKey("marketing_accepted")) {
        return false;
      }
      if (getMarketingAccepted() != that.getMarketingAccepted()) {
        return false;
      }
      if (arguments.containsKey("affiliate_click_id") != that.arguments
          .containsKey("affiliate_click_id")) {
        return false;
      }
      if (getAffiliateClickId() != null ? !getAffiliateClickId()
          .equals(that.getAffiliateClickId()) : that.getAffiliateClickId() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getReceivedEmail() != null ? getReceivedEmail().hashCode() : 0);
      result = 31 * result + (getMarketingAccepted() ? 1 : 0);
      result =
          31 * result + (getAffiliateClickId() != null ? getAffiliateClickId().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionRegWithPassword(actionId=" + getActionId() + "){"
          + "receivedEmail=" + getReceivedEmail()
          + ", marketingAccepted=" + getMarketingAccepted()
          + ", affiliateClickId=" + getAffiliateClickId()
          + "}";
    }
  }

  /**
   * Back to the auth screen in the given state ("mode", 1 = sign-in) with the email filled in.
   */
  public static class ActionUsePassword implements NavDirections {

    /**
     * Holds the nullable email and the int mode. This class has no typed getters, so stored values
     * are read back only through getArguments or the map itself.
     */
    public final HashMap arguments = new HashMap();

    public ActionUsePassword() {
    }

    /**
     * Null is accepted and stored as a present key.
     */
    @NonNull
    public ActionUsePassword setEmailInputValue(@Nullable String emailInputValue) {
      this.arguments.put("email_input_value", emailInputValue);
      return this;
    }

    /**
     * Boxes the int into the map; calling this again replaces the earlier mode.
     */
    @NonNull
    public ActionUsePassword setMode(int mode) {
      this.arguments.put("mode", mode);
      return this;
    }

    /**
     * Fills in both keys. A missing email becomes null and a missing mode becomes -1, so
     * setMode(-1) and no setMode call produce the same Bundle.
     */
    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("email_input_value")) {
        String emailInputValue = (String) arguments.get("email_input_value");
        __result.putString("email_input_value", emailInputValue);
      } else {
        __result.putString("email_input_value", null);
      }
      if (arguments.containsKey("mode")) {
        int mode = (int) arguments.get("mode");
        __result.putInt("mode", mode);
      } else {
        __result.putInt("mode", -1);
      }
      return __result;
    }

    /**
     * Without equals or hashCode overrides, two instances with identical arguments and this same
     * id still compare unequal.
     */
    @Override
    public int getActionId() {
      return R.id.action_use_password;
    }
  }
}
