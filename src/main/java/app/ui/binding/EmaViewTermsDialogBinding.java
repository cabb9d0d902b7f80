/*
 * Binds the terms dialog's seven views, declaring its own fields instead of extending an abstract
 * base class. The one-argument constructor maps the root and six listed ids into a seven-slot
 * array. The array constructor casts each slot into its field, clears the root's tag, attaches the
 * binding to the root and marks it dirty. There are no variables or observed fields, so
 * executeBindings only resets the dirty flag.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.dordezo.keepsolidsmartdns.R;
import com.dordezo.sdk.emaui.ui.EMAEditText;

/**
 * Binds the terms dialog layout, which the auth layout includes as termsDialog.
 */
public class EmaViewTermsDialogBinding extends ViewDataBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    @Nullable
    public static final SparseIntArray VIEWS_WITH_IDS;
    static {
        VIEWS_WITH_IDS = new SparseIntArray();
        // Slot 0, the root, is not listed. Slots 1 to 6 must stay unique and below the count of 7.
        VIEWS_WITH_IDS.put(R.id.termsTermsTV, 1);
        VIEWS_WITH_IDS.put(R.id.termsEmailET, 2);
        VIEWS_WITH_IDS.put(R.id.termsSignUpTV, 3);
        VIEWS_WITH_IDS.put(R.id.termsSignUpSocial, 4);
        VIEWS_WITH_IDS.put(R.id.termsSignUpWPass, 5);
        VIEWS_WITH_IDS.put(R.id.termsDeclineTV, 6);
    }

    @NonNull
    public final TextView termsDeclineTV;

    /**
     * Comes from slot 2. The cast fails with ClassCastException if the layout places any other
     * view type there.
     */
    @NonNull
    public final EMAEditText termsEmailET;

    /**
     * The root view, taken from slot 0. It must be a ConstraintLayout.
     */
    @NonNull
    public final ConstraintLayout termsRootCL;

    @NonNull
    public final TextView termsSignUpSocial;

    @NonNull
    public final TextView termsSignUpTV;

    @NonNull
    public final TextView termsSignUpWPass;

    @NonNull
    public final TextView termsTermsTV;
    /**
     * Starts with every bit set. The constructor's invalidateAll lowers it to a single bit.
     */
    public long mDirtyFlags = -1L;

    public EmaViewTermsDialogBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The count of 7 is the highest slot, 6, plus one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, INCLUDES, VIEWS_WITH_IDS));
    }
    public EmaViewTermsDialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings
    ) {
        // The local field count of 0 means no observables are tracked.
        super(bindingComponent, root, 0);
        this.termsDeclineTV = (TextView) bindings[6];
        this.termsEmailET = (EMAEditText) bindings[2];
        this.termsRootCL = (ConstraintLayout) bindings[0];
        this.termsSignUpSocial = (TextView) bindings[4];
        this.termsSignUpTV = (TextView) bindings[3];
        this.termsSignUpWPass = (TextView) bindings[5];
        this.termsTermsTV = (TextView) bindings[1];
        // termsRootCL must already be assigned above, or this call throws NullPointerException.
        this.termsRootCL.setTag(null);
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Gives true for any id, though nothing is stored.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observables are registered, so this always reports no change.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // After this, hasPendingBindings returns false until invalidateAll runs again.
            mDirtyFlags = 0;
        }
    }
}
