/*
 * Builds an EmaOneTimePasswordBinding from an inflated view. mapBindings fills a 16-slot array
 * from VIEWS_WITH_IDS, and the constructor casts each slot and hands it to the base constructor;
 * slot 0, which no id maps to, is cast to ConstraintLayout. With no variables or observed fields,
 * mDirtyFlags only records a pending rebind: invalidateAll sets it, executeBindings clears it and
 * hasPendingBindings reads it.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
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

import com.dordezo.sdk.emaui.ui.EPinView;

import com.dordezo.keepsolidsmartdns.R;

public class EmaOneTimePasswordBindingImpl extends EmaOneTimePasswordBinding  {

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
        VIEWS_WITH_IDS.put(R.id.topImageIV, 6);
        VIEWS_WITH_IDS.put(R.id.congratulationsTV, 7);
        VIEWS_WITH_IDS.put(R.id.subtitleTV, 8);
        VIEWS_WITH_IDS.put(R.id.pinView, 9);
        VIEWS_WITH_IDS.put(R.id.errorTV, 10);
        VIEWS_WITH_IDS.put(R.id.errorTvBottomSpace, 11);
        VIEWS_WITH_IDS.put(R.id.continueTV, 12);
        VIEWS_WITH_IDS.put(R.id.resendTV, 13);
        VIEWS_WITH_IDS.put(R.id.backTV, 14);
        VIEWS_WITH_IDS.put(R.id.usePasswordTV, 15);
    }
    /**
     * -1L has every bit set, so hasPendingBindings is true before invalidateAll first runs and
     * writes 1L.
     */
    public long mDirtyFlags = -1L;

    public EmaOneTimePasswordBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 16 slots: the 15 mapped ids plus slot 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, INCLUDES, VIEWS_WITH_IDS));
    }

    public EmaOneTimePasswordBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings
    ) {
        // The base constructor's parameter list fixes which slot each argument reads. Slot 14 is
        // passed first and slot 0 eleventh.
        super(bindingComponent, root, 0
            , (TextView) bindings[14]
            , (TextView) bindings[7]
            , (ConstraintLayout) bindings[3]
            , (ScrollView) bindings[2]
            , (TextView) bindings[12]
            , (TextView) bindings[10]
            , (Space) bindings[11]
            , (EPinView) bindings[9]
            , (LinearLayout) bindings[1]
            , (TextView) bindings[13]
            , (ConstraintLayout) bindings[0]
            , (TextView) bindings[8]
            , (TextView) bindings[5]
            , (Guideline) bindings[4]
            , (ImageView) bindings[6]
            , (TextView) bindings[15]
            );
        // Clears the tag of the root ConstraintLayout; setRootTag then records this binding on the
        // root view.
        this.rootCL.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 1L;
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
