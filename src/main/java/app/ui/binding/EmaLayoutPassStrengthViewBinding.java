/*
 * Maps the password-strength layout's fourteen views into a slot array and hands them to the
 * ChecklistBinding constructor, which holds them as fields. The one-argument constructor runs
 * mapBindings over the root with the id table. The array constructor then casts each slot, clears
 * the root-level tag, attaches itself to the root and marks itself dirty. The class binds no
 * variables, so a binding pass only resets the dirty flag that invalidateAll set.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.dordezo.keepsolidsmartdns.R;

/**
 * Binds the password-strength checklist layout to the view fields of ChecklistBinding.
 */
public class EmaLayoutPassStrengthViewBinding extends ChecklistBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    @Nullable
    public static final SparseIntArray VIEWS_WITH_IDS;
    static {
        VIEWS_WITH_IDS = new SparseIntArray();
        // Slots 1 to 13 are listed by view id. Slot 0 is the root and is not listed. Each slot
        // must be unique and below the count passed to mapBindings.
        VIEWS_WITH_IDS.put(R.id.buttonsRow, 1);
        VIEWS_WITH_IDS.put(R.id.complexLL, 2);
        VIEWS_WITH_IDS.put(R.id.complexIV, 3);
        VIEWS_WITH_IDS.put(R.id.complexTV, 4);
        VIEWS_WITH_IDS.put(R.id.lengthLL, 5);
        VIEWS_WITH_IDS.put(R.id.lengthIV, 6);
        VIEWS_WITH_IDS.put(R.id.lengthTV, 7);
        VIEWS_WITH_IDS.put(R.id.multiCaseLL, 8);
        VIEWS_WITH_IDS.put(R.id.multiCaseIV, 9);
        VIEWS_WITH_IDS.put(R.id.multiCaseTV, 10);
        VIEWS_WITH_IDS.put(R.id.numbersLL, 11);
        VIEWS_WITH_IDS.put(R.id.numbersIV, 12);
        VIEWS_WITH_IDS.put(R.id.numbersTV, 13);
    }
    /**
     * Starts with every bit set, so the binding reports pending work even before invalidateAll in
     * the constructor narrows it to a single bit.
     */
    public long mDirtyFlags = -1L;

    public EmaLayoutPassStrengthViewBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The count of 14 is the highest slot, 13, plus one. A new view needs both a new entry in
        // VIEWS_WITH_IDS and a larger count.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, INCLUDES, VIEWS_WITH_IDS));
    }
    public EmaLayoutPassStrengthViewBinding(DataBindingComponent bindingComponent, View root, Object[] bindings
    ) {
        // The arguments follow ChecklistBinding's parameter order, not slot order: the root in
        // slot 0 is passed last, as a LinearLayout. A slot holding a different view type throws
        // ClassCastException here.
        super(bindingComponent, root, 0
            , (AppCompatImageView) bindings[3]
            , (LinearLayout) bindings[2]
            , (AppCompatTextView) bindings[4]
            , (AppCompatImageView) bindings[6]
            , (LinearLayout) bindings[5]
            , (AppCompatTextView) bindings[7]
            , (AppCompatImageView) bindings[9]
            , (LinearLayout) bindings[8]
            , (AppCompatTextView) bindings[10]
            , (AppCompatImageView) bindings[12]
            , (LinearLayout) bindings[11]
            , (AppCompatTextView) bindings[13]
            , (LinearLayout) bindings[1]
            , (LinearLayout) bindings[0]
            );
        // containerRow is an inherited field, so it is set only once super returns; setRootTag
        // then attaches this binding to the root view.
        this.containerRow.setTag(null);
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
        // Gives true for any id and value, though nothing is stored.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0, so no observable is registered and no change can mark the
        // binding dirty.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Clearing the flags is the whole pass. Afterwards hasPendingBindings returns false
            // until invalidateAll runs again.
            mDirtyFlags = 0;
        }
    }
}
