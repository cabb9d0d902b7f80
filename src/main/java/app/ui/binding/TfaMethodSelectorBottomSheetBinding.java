/*
 * Declares four final text view fields for the two-factor method sheet and fills them from
 * constructor arguments. EmaTfaMethodsBottomSheetBinding maps the layout and passes them in.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Holds one final, non-null reference per view of the two-factor method sheet.
 */
public abstract class TfaMethodSelectorBottomSheetBinding extends ViewDataBinding {

    @NonNull
    public final TextView authenticatorTV;

    @NonNull
    public final TextView closeButton;

    @NonNull
    public final TextView emailTV;

    @NonNull
    public final TextView recoveryTV;

    /**
     * All four parameters are TextView, so swapped arguments still compile but bind the wrong
     * view. Callers must keep this alphabetical order.
     */
    public TfaMethodSelectorBottomSheetBinding(Object _bindingComponent, View _root, int _localFieldCount, @NonNull TextView authenticatorTV, @NonNull TextView closeButton, @NonNull TextView emailTV, @NonNull TextView recoveryTV) {
        super(_bindingComponent, _root, _localFieldCount);
        this.authenticatorTV = authenticatorTV;
        this.closeButton = closeButton;
        this.emailTV = emailTV;
        this.recoveryTV = recoveryTV;
    }
}
