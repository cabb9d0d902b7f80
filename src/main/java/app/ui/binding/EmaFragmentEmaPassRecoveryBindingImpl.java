/*
 * Builds EmaFragmentEmaPassRecoveryBinding from an inflated view. mapBindings walks the hierarchy
 * into a 14-slot array using VIEWS_WITH_IDS, the constructor casts the slots into the base fields,
 * and the root is then tagged with this binding. No variables or observed fields exist, so
 * mDirtyFlags only records a pending rebind: invalidateAll sets it, hasPendingBindings reads it,
 * and executeBindings clears it.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dordezo.sdk.emaui.ui.EMAEditText;

import com.dordezo.keepsolidsmartdns.R;

public class EmaFragmentEmaPassRecoveryBindingImpl extends EmaFragmentEmaPassRecoveryBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    /**
     * Maps each view id to its slot in the bindings array. The slots run from 1 to 13 and none of
     * them is 0, which leaves slot 0 for the root layout.
     */
    @Nullable
    public static final SparseIntArray VIEWS_WITH_IDS;
    static {
        VIEWS_WITH_IDS = new SparseIntArray();
        VIEWS_WITH_IDS.put(R.id.progressLayout, 1);
        VIEWS_WITH_IDS.put(R.id.contentSV, 2);
        VIEWS_WITH_IDS.put(R.id.contentCL, 3);
        VIEWS_WITH_IDS.put(R.id.topGuideline, 4);
        VIEWS_WITH_IDS.put(R.id.titleTV, 5);
        VIEWS_WITH_IDS.put(R.id.topImageIV, 6);
        VIEWS_WITH_IDS.put(R.id.emailSentTV, 7);
        VIEWS_WITH_IDS.put(R.id.subtitleTV, 8);
        VIEWS_WITH_IDS.put(R.id.emailET, 9);
        VIEWS_WITH_IDS.put(R.id.sendTV, 10);
        VIEWS_WITH_IDS.put(R.id.signInTV, 11);
        VIEWS_WITH_IDS.put(R.id.bottomGuideline, 12);
        VIEWS_WITH_IDS.put(R.id.backTV, 13);
    }
    /**
     * Starts as -1L, with every bit set, so hasPendingBindings is true from construction. The
     * constructor then narrows it to 0x1L through invalidateAll.
     */
    public long mDirtyFlags = -1L;

    public EmaFragmentEmaPassRecoveryBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 14 covers slots 0 to 13: the 13 mapped ids plus the root in slot 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, INCLUDES, VIEWS_WITH_IDS));
    }
    public EmaFragmentEmaPassRecoveryBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings
    ) {
        // Arguments follow EmaFragmentEmaPassRecoveryBinding's parameter order, not slot order. Slot 13 goes first
        // as backTV, and slot 0 becomes rootCL.
        super(bindingComponent, root, 0
            , (TextView) bindings[13]
            , (Guideline) bindings[12]
            , (ConstraintLayout) bindings[3]
            , (ScrollView) bindings[2]
            , (EMAEditText) bindings[9]
            , (TextView) bindings[7]
            , (LinearLayout) bindings[1]
            , (ConstraintLayout) bindings[0]
            , (TextView) bindings[10]
            , (TextView) bindings[11]
            , (TextView) bindings[8]
            , (TextView) bindings[5]
            , (Guideline) bindings[4]
            , (ImageView) bindings[6]
            );
        // Sets the root's tag to null; setRootTag then records this binding on the root view so
        // the view can be traced back to it.
        this.rootCL.setTag(null);
        setRootTag(root);
        // Runs last, after every field is assigned, because it requests a rebind that may call
        // executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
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
