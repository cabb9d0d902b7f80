/*
 * Maps the two-factor method sheet's four text views and its root into a five-slot array. It
 * passes the four views to TfaMethodSelectorBottomSheetBinding and keeps the root itself in
 * rootLL. After construction the binding is attached to the root and marked dirty. Because there
 * are no variables, a binding pass only clears that flag.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.dordezo.keepsolidsmartdns.R;

/**
 * Binds the two-factor method sheet to the view fields of TfaMethodSelectorBottomSheetBinding.
 */
public class EmaTfaMethodsBottomSheetBinding extends TfaMethodSelectorBottomSheetBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    @Nullable
    public static final SparseIntArray VIEWS_WITH_IDS;
    static {
        VIEWS_WITH_IDS = new SparseIntArray();
        VIEWS_WITH_IDS.put(R.id.emailTV, 1);
        VIEWS_WITH_IDS.put(R.id.authenticatorTV, 2);
        VIEWS_WITH_IDS.put(R.id.recoveryTV, 3);
        VIEWS_WITH_IDS.put(R.id.closeButton, 4);
    }
    /**
     * Held here because the base class declares no root field. The cast requires the root view to
     * be a LinearLayout.
     */
    @NonNull
    public final LinearLayout rootLL;
    public long mDirtyFlags = -1L;

    public EmaTfaMethodsBottomSheetBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The count of 5 covers slot 0, the root, and slots 1 to 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, INCLUDES, VIEWS_WITH_IDS));
    }
    public EmaTfaMethodsBottomSheetBinding(DataBindingComponent bindingComponent, View root, Object[] bindings
    ) {
        // The base constructor takes authenticator, close, email and recovery views in that order,
        // so the slots read 2, 4, 1, 3.
        super(bindingComponent, root, 0
            , (TextView) bindings[2]
            , (TextView) bindings[4]
            , (TextView) bindings[1]
            , (TextView) bindings[3]
            );
        // Must be assigned before the next line, which clears the tag through this field.
        this.rootLL = (LinearLayout) bindings[0];
        this.rootLL.setTag(null);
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
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Clearing the flag is all a binding pass does.
            mDirtyFlags = 0;
        }
    }
}
