/*
 * Binds the email-confirmation layout, mapping fifteen views with ids plus the root into public
 * final fields in one constructor pass. mapBindings fills a 16-slot array from VIEWS_WITH_IDS. The
 * second constructor then casts each slot to its view type, tags the root and marks the binding
 * dirty. Unlike the auth binding, it extends ViewDataBinding directly and maps no included
 * layouts.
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
import com.dordezo.sdk.emaui.ui.EPinView;

/**
 * Binds the email-confirmation layout; it holds no variables, so a binding pass only clears the dirty state.
 */
public class EmaFragmentEmaEmailConfirmBinding extends ViewDataBinding {

    /**
     * A null value tells mapBindings that this layout has no included layouts to map.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    @Nullable
    public static final SparseIntArray VIEWS_WITH_IDS;
    static {
        // Ids take slots 1 to 15 and slot 0 is the root, 16 slots in all.
        VIEWS_WITH_IDS = new SparseIntArray();
        VIEWS_WITH_IDS.put(R.id.topGuideline, 1);
        VIEWS_WITH_IDS.put(R.id.scrollView, 2);
        VIEWS_WITH_IDS.put(R.id.contentCL, 3);
        VIEWS_WITH_IDS.put(R.id.topImageIV, 4);
        VIEWS_WITH_IDS.put(R.id.titleTV, 5);
        VIEWS_WITH_IDS.put(R.id.congratulationsTV, 6);
        VIEWS_WITH_IDS.put(R.id.descriptionTV, 7);
        VIEWS_WITH_IDS.put(R.id.pinView, 8);
        VIEWS_WITH_IDS.put(R.id.errorTV, 9);
        VIEWS_WITH_IDS.put(R.id.continueTV, 10);
        VIEWS_WITH_IDS.put(R.id.resendTV, 11);
        VIEWS_WITH_IDS.put(R.id.orTV, 12);
        VIEWS_WITH_IDS.put(R.id.backTV, 13);
        VIEWS_WITH_IDS.put(R.id.skipTV, 14);
        VIEWS_WITH_IDS.put(R.id.progressLayout, 15);
    }

    @NonNull
    public final TextView backTV;

    @NonNull
    public final TextView congratulationsTV;

    @NonNull
    public final ConstraintLayout contentCL;

    @NonNull
    public final TextView continueTV;

    @NonNull
    public final TextView descriptionTV;

    @NonNull
    public final TextView errorTV;

    @NonNull
    public final TextView orTV;

    @NonNull
    public final EPinView pinView;

    @NonNull
    public final LinearLayout progressLayout;

    @NonNull
    public final TextView resendTV;

    @NonNull
    public final ConstraintLayout rootCL;

    @NonNull
    public final ScrollView scrollView;

    @NonNull
    public final TextView skipTV;

    @NonNull
    public final TextView titleTV;

    @NonNull
    public final Guideline topGuideline;

    @NonNull
    public final ImageView topImageIV;
    public long mDirtyFlags = -1L;

    public EmaFragmentEmaEmailConfirmBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The count of 16 must be greater than the highest slot number, 15.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, INCLUDES, VIEWS_WITH_IDS));
    }
    public EmaFragmentEmaEmailConfirmBinding(DataBindingComponent bindingComponent, View root, Object[] bindings
    ) {
        // Zero local fields, because nothing observable is bound.
        super(bindingComponent, root, 0);
        // Each field takes the slot its id was given in VIEWS_WITH_IDS; for example, backTV comes
        // from slot 13. A cast throws ClassCastException if the view at that id changes type in
        // the layout.
        this.backTV = (TextView) bindings[13];
        this.congratulationsTV = (TextView) bindings[6];
        this.contentCL = (ConstraintLayout) bindings[3];
        this.continueTV = (TextView) bindings[10];
        this.descriptionTV = (TextView) bindings[7];
        this.errorTV = (TextView) bindings[9];
        this.orTV = (TextView) bindings[12];
        this.pinView = (EPinView) bindings[8];
        this.progressLayout = (LinearLayout) bindings[15];
        this.resendTV = (TextView) bindings[11];
        this.rootCL = (ConstraintLayout) bindings[0];
        this.scrollView = (ScrollView) bindings[2];
        this.skipTV = (TextView) bindings[14];
        this.titleTV = (TextView) bindings[5];
        this.topGuideline = (Guideline) bindings[1];
        this.topImageIV = (ImageView) bindings[4];
        // The root's tag is cleared once mapping is done, and setRootTag then links this binding
        // to the root view so it can be found from that view.
        this.rootCL.setTag(null);
        setRootTag(root);
        // The binding ends up dirty, so a rebind is requested at once.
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
        // Every id is reported as set and the value is dropped, because this layout declares no
        // variable to receive it.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so a field change can never mark this binding
        // dirty.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
