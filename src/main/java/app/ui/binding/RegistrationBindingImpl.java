/*
 * Builds RegistrationBinding from an inflated view. mapBindings fills an 18-slot array from
 * VIEWS_WITH_IDS, the constructor casts each slot into the base field at that parameter position,
 * and the root view is then tagged with this binding. No variables or observed fields exist, so
 * mDirtyFlags only records a pending rebind: invalidateAll sets it, executeBindings clears it, and
 * hasPendingBindings tests it.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dordezo.sdk.emaui.ui.EMAEditText;
import com.dordezo.sdk.emaui.ui.EMAPassStrengthView;

import com.dordezo.keepsolidsmartdns.R;

public class RegistrationBindingImpl extends RegistrationBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    @Nullable
    public static final SparseIntArray VIEWS_WITH_IDS;
    static {
        VIEWS_WITH_IDS = new SparseIntArray();
        VIEWS_WITH_IDS.put(R.id.progressLayout, 1);
        VIEWS_WITH_IDS.put(R.id.contentSV, 2);
        VIEWS_WITH_IDS.put(R.id.contentCL, 3);
        VIEWS_WITH_IDS.put(R.id.topGuideline, 4);
        VIEWS_WITH_IDS.put(R.id.titleTV, 5);
        VIEWS_WITH_IDS.put(R.id.emailTV, 6);
        VIEWS_WITH_IDS.put(R.id.reg_block, 7);
        VIEWS_WITH_IDS.put(R.id.passStrengthViewSpace, 8);
        VIEWS_WITH_IDS.put(R.id.passStrengthView, 9);
        VIEWS_WITH_IDS.put(R.id.passwordET, 10);
        VIEWS_WITH_IDS.put(R.id.indicatorsLL, 11);
        VIEWS_WITH_IDS.put(R.id.indicator1, 12);
        VIEWS_WITH_IDS.put(R.id.indicator2, 13);
        VIEWS_WITH_IDS.put(R.id.indicator3, 14);
        VIEWS_WITH_IDS.put(R.id.termsTermsTV, 15);
        VIEWS_WITH_IDS.put(R.id.btnSignup, 16);
        VIEWS_WITH_IDS.put(R.id.backTV, 17);
    }
    /**
     * -1L sets every bit, so a pending rebind is reported from construction until executeBindings
     * first runs.
     */
    public long mDirtyFlags = -1L;

    public RegistrationBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 18 is the 17 mapped ids plus slot 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, INCLUDES, VIEWS_WITH_IDS));
    }
    public RegistrationBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings
    ) {
        // Slot 17 is passed first as backTV, and slot 16 second as signUpButton. Slot 7 goes to
        // regBlock and slot 0 goes to rootCL. For example, a view with id btnSignup lands in slot
        // 16 and is cast to TextView.
        super(bindingComponent, root, 0
            , (TextView) bindings[17]
            , (TextView) bindings[16]
            , (ConstraintLayout) bindings[3]
            , (ScrollView) bindings[2]
            , (TextView) bindings[6]
            , (View) bindings[12]
            , (View) bindings[13]
            , (View) bindings[14]
            , (LinearLayout) bindings[11]
            , (EMAPassStrengthView) bindings[9]
            , (Space) bindings[8]
            , (EMAEditText) bindings[10]
            , (LinearLayout) bindings[1]
            , (ConstraintLayout) bindings[7]
            , (ConstraintLayout) bindings[0]
            , (TextView) bindings[15]
            , (TextView) bindings[5]
            , (Guideline) bindings[4]
            );
        // rootCL is the slot-0 view. Its tag is cleared before setRootTag records this binding on
        // the root view.
        this.rootCL.setTag(null);
        setRootTag(root);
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
