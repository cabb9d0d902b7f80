/*
 * Maps eleven layouts of the emaui module to their generated binding classes for Android data
 * binding. The static layoutIds table turns an R.layout id into a local index from 1 to 11.
 * getDataBinder switches on that index and builds the binding only if the root view's tag equals
 * the expected "layout/<name>_0" string. getLayoutId goes the other way, from such a tag back to
 * the R.layout id, through InnerLayoutIdLookup. Ids that are not in the table give null or 0, and
 * the base adapters mapper is listed as the only dependency.
 */
package com.dordezo.sdk.emaui;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dordezo.keepsolidsmartdns.R;

import app.ui.binding.EmaFragmentAuthBinding;
import app.ui.binding.EmaFragmentEmaEmailConfirmBinding;
import app.ui.binding.EmaFragmentEmaPassRecoveryBindingImpl;
import app.ui.binding.TfaBindingImpl;
import app.ui.binding.OnboardingBindingImpl;
import app.ui.binding.RegistrationBindingImpl;
import app.ui.binding.EmaFragmentSimpleWebviewBindingImpl;
import app.ui.binding.EmaLayoutPassStrengthViewBinding;
import app.ui.binding.EmaTfaMethodsBottomSheetBinding;
import app.ui.binding.EmaViewTermsDialogBinding;
import app.ui.binding.EmaOneTimePasswordBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Keys are R.layout ids and values are local indexes from 1 to 11. The default of 0 for a
   * missing key is what marks a layout as not owned by this mapper.
   */
  public static final SparseIntArray layoutIds = new SparseIntArray(11);

  static {
    // Each index here must match a case label in getDataBinder. An index with no case falls out of
    // the switch and returns null.
    layoutIds.put(R.layout.ema_fragment_auth, 1);
    layoutIds.put(R.layout.ema_fragment_ema_email_confirm, 2);
    layoutIds.put(R.layout.ema_fragment_ema_one_time_password, 3);
    layoutIds.put(R.layout.ema_fragment_ema_pass_recovery, 4);
    layoutIds.put(R.layout.ema_fragment_ema_tfa, 5);
    layoutIds.put(R.layout.ema_fragment_onboarding, 6);
    layoutIds.put(R.layout.ema_fragment_reg_password, 7);
    layoutIds.put(R.layout.ema_fragment_simple_webview, 8);
    layoutIds.put(R.layout.ema_layout_pass_strength_view, 9);
    layoutIds.put(R.layout.ema_tfa_methods_bottom_sheet, 10);
    layoutIds.put(R.layout.ema_view_terms_dialog, 11);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: R.layout.ema_fragment_ema_tfa gives 5, which selects case 5. An id outside the
    // table gives 0, and the method returns null.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // The root tag records which layout file inflated the view. It is checked before any binding
      // is built so that a view from a different layout is not bound.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          // Only the "_0" tag is accepted. For instance, a root tagged
          // "layout/ema_fragment_auth_1" fails the check and throws below.
          if("layout/ema_fragment_auth_0".equals(tag)) {
            return new EmaFragmentAuthBinding(component, view);
          }
          // A tag that is present but wrong is an IllegalArgumentException. A missing tag is the
          // RuntimeException thrown above.
          throw new IllegalArgumentException("The tag for ema_fragment_auth is invalid. Received: " + tag);
        }
        case  2: {
          if("layout/ema_fragment_ema_email_confirm_0".equals(tag)) {
            return new EmaFragmentEmaEmailConfirmBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for ema_fragment_ema_email_confirm is invalid. Received: " + tag);
        }
        case  3: {
          if("layout/ema_fragment_ema_one_time_password_0".equals(tag)) {
            // The binding class here is not named after the layout, so the layout-to-class pairing
            // holds only inside this switch.
            return new EmaOneTimePasswordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ema_fragment_ema_one_time_password is invalid. Received: " + tag);
        }
        case  4: {
          if("layout/ema_fragment_ema_pass_recovery_0".equals(tag)) {
            return new EmaFragmentEmaPassRecoveryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ema_fragment_ema_pass_recovery is invalid. Received: " + tag);
        }
        case  5: {
          if("layout/ema_fragment_ema_tfa_0".equals(tag)) {
            return new TfaBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ema_fragment_ema_tfa is invalid. Received: " + tag);
        }
        case  6: {
          if("layout/ema_fragment_onboarding_0".equals(tag)) {
            return new OnboardingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ema_fragment_onboarding is invalid. Received: " + tag);
        }
        case  7: {
          if("layout/ema_fragment_reg_password_0".equals(tag)) {
            return new RegistrationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ema_fragment_reg_password is invalid. Received: " + tag);
        }
        case  8: {
          if("layout/ema_fragment_simple_webview_0".equals(tag)) {
            return new EmaFragmentSimpleWebviewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ema_fragment_simple_webview is invalid. Received: " + tag);
        }
        case  9: {
          if("layout/ema_layout_pass_strength_view_0".equals(tag)) {
            return new EmaLayoutPassStrengthViewBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for ema_layout_pass_strength_view is invalid. Received: " + tag);
        }
        case  10: {
          if("layout/ema_tfa_methods_bottom_sheet_0".equals(tag)) {
            return new EmaTfaMethodsBottomSheetBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for ema_tfa_methods_bottom_sheet is invalid. Received: " + tag);
        }
        case  11: {
          if("layout/ema_view_terms_dialog_0".equals(tag)) {
            return new EmaViewTermsDialogBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for ema_view_terms_dialog is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Guards the views[0] read below against a null or empty array.
    if(views == null || views.length == 0) {
      return null;
    }

    // For any of the eleven layouts this still returns null once views[0] has a tag. Multi-root
    // arrays never get a binding from this mapper.
    if(layoutIds.get(layoutId) > 0) {
      if(views[0].getTag() == null) {
        throw new RuntimeException("view must have a tag");
      } else {
        return null;
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Example: "layout/ema_fragment_auth_0" gives R.layout.ema_fragment_auth. Any other non-null
    // string gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  private static class InnerBrLookup {
    /**
     * Key 0 is "_all" and key 1 is "fragment". convertBrIdToString returns null for any other id.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "fragment");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Holds the reverse of the tag strings checked in getDataBinder. Each key must equal the tag
     * its case compares against, or getLayoutId and getDataBinder disagree.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(11);

    static {
      sKeys.put("layout/ema_fragment_auth_0", R.layout.ema_fragment_auth);
      sKeys.put("layout/ema_fragment_ema_email_confirm_0", R.layout.ema_fragment_ema_email_confirm);
      sKeys.put("layout/ema_fragment_ema_one_time_password_0", R.layout.ema_fragment_ema_one_time_password);
      sKeys.put("layout/ema_fragment_ema_pass_recovery_0", R.layout.ema_fragment_ema_pass_recovery);
      sKeys.put("layout/ema_fragment_ema_tfa_0", R.layout.ema_fragment_ema_tfa);
      sKeys.put("layout/ema_fragment_onboarding_0", R.layout.ema_fragment_onboarding);
      sKeys.put("layout/ema_fragment_reg_password_0", R.layout.ema_fragment_reg_password);
      sKeys.put("layout/ema_fragment_simple_webview_0", R.layout.ema_fragment_simple_webview);
      sKeys.put("layout/ema_layout_pass_strength_view_0", R.layout.ema_layout_pass_strength_view);
      sKeys.put("layout/ema_tfa_methods_bottom_sheet_0", R.layout.ema_tfa_methods_bottom_sheet);
      sKeys.put("layout/ema_view_terms_dialog_0", R.layout.ema_view_terms_dialog);
    }
  }
}
