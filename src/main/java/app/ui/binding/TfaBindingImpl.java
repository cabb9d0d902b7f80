/*
 * Builds TfaBinding from an inflated view. mapBindings fills a 22-slot array from VIEWS_WITH_IDS,
 * the constructor casts each slot into the base field at the matching parameter position, and the
 * root view is tagged with this binding. The binding has no variables or observed fields.
 * mDirtyFlags only tracks whether a rebind is pending: invalidateAll sets it, and executeBindings
 * clears it without changing any view.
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

import com.dordezo.sdk.emaui.ui.EPinView;

import com.dordezo.keepsolidsmartdns.R;

public class TfaBindingImpl extends TfaBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    @Nullable
    public static final SparseIntArray VIEWS_WITH_IDS;
    static {
        // This screen looks up R.id.progress_layout, not the progressLayout id the other
        // screens use. Slot 1 is filled only from a view with this id.
        VIEWS_WITH_IDS = new SparseIntArray();
        VIEWS_WITH_IDS.put(R.id.progress_layout, 1);
        VIEWS_WITH_IDS.put(R.id.contentSV, 2);
        VIEWS_WITH_IDS.put(R.id.contentCL, 3);
        VIEWS_WITH_IDS.put(R.id.topGuideline, 4);
        VIEWS_WITH_IDS.put(R.id.titleTV, 5);
        VIEWS_WITH_IDS.put(R.id.topImageIV, 6);
        VIEWS_WITH_IDS.put(R.id.subtitleTV, 7);
        VIEWS_WITH_IDS.put(R.id.pinView, 8);
        VIEWS_WITH_IDS.put(R.id.errorTV, 9);
        VIEWS_WITH_IDS.put(R.id.timerTV, 10);
        VIEWS_WITH_IDS.put(R.id.bottomButtonsLL, 11);
        VIEWS_WITH_IDS.put(R.id.resendEmailCodeTV, 12);
        VIEWS_WITH_IDS.put(R.id.bottomBarDivider1, 13);
        VIEWS_WITH_IDS.put(R.id.anotherTfaTV, 14);
        VIEWS_WITH_IDS.put(R.id.useBackupCodeLL, 15);
        VIEWS_WITH_IDS.put(R.id.useBackupCodeTroubleTV, 16);
        VIEWS_WITH_IDS.put(R.id.useBackupCodeUseTV, 17);
        VIEWS_WITH_IDS.put(R.id.contactSupportLL, 18);
        VIEWS_WITH_IDS.put(R.id.contactSupportTroubleTV, 19);
        VIEWS_WITH_IDS.put(R.id.contactSupportContactTV, 20);
        VIEWS_WITH_IDS.put(R.id.backTV, 21);
    }
    /**
     * -1L, with every bit set, so hasPendingBindings returns true from the moment the object
     * exists.
     */
    public long mDirtyFlags = -1L;

    public TfaBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 22 slots: twenty-one ids on slots 1 to 21, plus slot 0, which no id maps to.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, INCLUDES, VIEWS_WITH_IDS));
    }
    public TfaBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings
    ) {
        // Slot 14 is passed first as anotherTfaTV and slot 21 second as backTV, while slot 0
        // becomes rootCL in fourteenth place. For example, the view with id useBackupCodeUseTV
        // goes to slot 17 and ends up in useBackupCodeUseLabel, the last argument.
        super(bindingComponent, root, 0
            , (TextView) bindings[14]
            , (TextView) bindings[21]
            , (TextView) bindings[13]
            , (LinearLayout) bindings[11]
            , (TextView) bindings[20]
            , (LinearLayout) bindings[18]
            , (TextView) bindings[19]
            , (ConstraintLayout) bindings[3]
            , (ScrollView) bindings[2]
            , (TextView) bindings[9]
            , (EPinView) bindings[8]
            , (LinearLayout) bindings[1]
            , (TextView) bindings[12]
            , (ConstraintLayout) bindings[0]
            , (TextView) bindings[7]
            , (TextView) bindings[10]
            , (TextView) bindings[5]
            , (Guideline) bindings[4]
            , (ImageView) bindings[6]
            , (LinearLayout) bindings[15]
            , (TextView) bindings[16]
            , (TextView) bindings[17]
            );
        // Sets the tag of rootCL, the slot-0 view, to null before setRootTag records this binding
        // on the root view.
        this.rootCL.setTag(null);
        setRootTag(root);
        // Runs after all fields are assigned, since the rebind it requests may call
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
