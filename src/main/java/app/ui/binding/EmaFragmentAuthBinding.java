/*
 * Concrete binding for the auth layout. Its static tables tell mapBindings which slot receives
 * each view with an id and the included terms dialog, and the constructor casts those slots into
 * the parent's fields. The layout binds no expressions, so a pass only clears one dirty flag.
 * Invalidation, pending checks, the lifecycle owner and execution are also passed on to the terms
 * dialog binding. Construction ends with invalidateAll, so a new binding reports pending bindings
 * until its first pass.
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
import com.dordezo.keepsolidsmartdns.R;
import com.dordezo.sdk.emaui.ui.EMAEditText;

/**
 * Binds the auth layout to the view fields of EmaAuthBinding; the terms dialog is bound as an included layout.
 */
public class EmaFragmentAuthBinding extends EmaAuthBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts INCLUDES;
    @Nullable
    public static final SparseIntArray VIEWS_WITH_IDS;
    static {
        // 19 is the total number of slots, 0 to 18, and must match the count passed to
        // mapBindings.
        INCLUDES = new ViewDataBinding.IncludedLayouts(19);
        // The include sits under the view in slot 0, which is the root, and its binding goes to
        // slot 1. That is why slot 1 is absent from VIEWS_WITH_IDS.
        INCLUDES.setIncludes(0,
            new String[] {"ema_view_terms_dialog"},
            new int[] {1},
            new int[] {R.layout.ema_view_terms_dialog});
        VIEWS_WITH_IDS = new SparseIntArray();
        VIEWS_WITH_IDS.put(R.id.topGuideline, 2);
        VIEWS_WITH_IDS.put(R.id.contentSV, 3);
        VIEWS_WITH_IDS.put(R.id.logoIV, 4);
        VIEWS_WITH_IDS.put(R.id.titleTV, 5);
        VIEWS_WITH_IDS.put(R.id.emailTV, 6);
        VIEWS_WITH_IDS.put(R.id.emailET, 7);
        VIEWS_WITH_IDS.put(R.id.passwordET, 8);
        VIEWS_WITH_IDS.put(R.id.forgotPasswordTV, 9);
        VIEWS_WITH_IDS.put(R.id.proceedTV, 10);
        VIEWS_WITH_IDS.put(R.id.orLL, 11);
        VIEWS_WITH_IDS.put(R.id.socialLL, 12);
        VIEWS_WITH_IDS.put(R.id.facebookIV, 13);
        VIEWS_WITH_IDS.put(R.id.googleIV, 14);
        VIEWS_WITH_IDS.put(R.id.dismissTV, 15);
        VIEWS_WITH_IDS.put(R.id.backTV, 16);
        VIEWS_WITH_IDS.put(R.id.skipTV, 17);
        VIEWS_WITH_IDS.put(R.id.progressLayout, 18);
    }
    @NonNull
    public final ConstraintLayout rootCL;
    /**
     * Starts at -1, with all bits set, so the binding counts as dirty even before the
     * constructor's invalidateAll runs.
     */
    public long mDirtyFlags = -1L;

    public EmaFragmentAuthBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, INCLUDES, VIEWS_WITH_IDS));
    }
    public EmaFragmentAuthBinding(DataBindingComponent bindingComponent, View root, Object[] bindings
    ) {
        // Arguments follow EmaAuthBinding's parameter order, not slot order: slot 16 comes first
        // as backTV, and slot 1 supplies termsDialog.
        super(bindingComponent, root, 0
            , (TextView) bindings[16]
            , (ScrollView) bindings[3]
            , (TextView) bindings[15]
            , (EMAEditText) bindings[7]
            , (TextView) bindings[6]
            , (ImageView) bindings[13]
            , (TextView) bindings[9]
            , (ImageView) bindings[14]
            , (ImageView) bindings[4]
            , (LinearLayout) bindings[11]
            , (EMAEditText) bindings[8]
            , (TextView) bindings[10]
            , (LinearLayout) bindings[18]
            , (TextView) bindings[17]
            , (LinearLayout) bindings[12]
            , (EmaViewTermsDialogBinding) bindings[1]
            , (TextView) bindings[5]
            , (Guideline) bindings[2]
            );
        this.rootCL = (ConstraintLayout) bindings[0];
        // Registering the included binding as contained makes this binding its container, so the
        // child's rebind requests are routed through this one.
        setContainedBinding(this.termsDialog);
        this.rootCL.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        termsDialog.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included dialog also counts as pending for this binding.
        if (termsDialog.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        termsDialog.setLifecycleOwner(lifecycleOwner);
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
        // This binding's own flag is cleared first, then the dialog binding runs its pass; that is
        // all the work a pass does here.
        executeBindingsOn(termsDialog);
    }
}
