/*
 * Builds OnboardingBinding from an inflated view. mapBindings fills a nine-slot array from
 * VIEWS_WITH_IDS, the constructor casts the slots into the base fields with slot 0 as rootLayout,
 * and the root is then tagged with this binding. setFragment stores the fragment reference, and
 * executeBindings does not read it, so the dirty flag only marks a pending rebind.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dordezo.sdk.emaui.fragment.onboarding.EmaOnboardingFragment;

import com.dordezo.keepsolidsmartdns.R;

public class OnboardingBindingImpl extends OnboardingBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    @Nullable
    public static final SparseIntArray VIEWS_WITH_IDS;
    static {
        VIEWS_WITH_IDS = new SparseIntArray();
        VIEWS_WITH_IDS.put(R.id.logoIV, 1);
        VIEWS_WITH_IDS.put(R.id.imageIV, 2);
        VIEWS_WITH_IDS.put(R.id.itemsSV, 3);
        VIEWS_WITH_IDS.put(R.id.itemsLL, 4);
        VIEWS_WITH_IDS.put(R.id.skipTV, 5);
        VIEWS_WITH_IDS.put(R.id.nextTV, 6);
        VIEWS_WITH_IDS.put(R.id.bottomGuideline, 7);
        VIEWS_WITH_IDS.put(R.id.progressLL, 8);
    }
    public long mDirtyFlags = -1L;

    public OnboardingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots: the ids map to slots 1 through 8, and slot 0 is left for the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, INCLUDES, VIEWS_WITH_IDS));
    }
    public OnboardingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings
    ) {
        super(bindingComponent, root, 0
            , (Guideline) bindings[7]
            , (AppCompatImageView) bindings[2]
            , (LinearLayout) bindings[4]
            , (ScrollView) bindings[3]
            , (ImageView) bindings[1]
            , (TextView) bindings[6]
            , (LinearLayout) bindings[8]
            , (ConstraintLayout) bindings[0]
            , (TextView) bindings[5]
            );
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Uses the bit 0x2L, not 0x1L as the other screens do. Any nonzero value makes
                // hasPendingBindings return true, and executeBindings clears every bit.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setFragment(@Nullable com.dordezo.sdk.emaui.fragment.onboarding.EmaOnboardingFragment Fragment) {
        // Only assigns the field. No dirty bit is set and no rebind is requested, so this call
        // leaves hasPendingBindings unchanged.
        this.mFragment = Fragment;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
