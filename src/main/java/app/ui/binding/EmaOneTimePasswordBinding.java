/*
 * Declares sixteen final view fields for the one-time-password screen and fills them from
 * constructor arguments. A subclass such as EmaOneTimePasswordBindingImpl maps layout slots to
 * views and must pass them in this constructor's parameter order.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;
import com.dordezo.sdk.emaui.ui.EPinView;

/**
 * Holds one final, non-null reference per view of the one-time-password layout.
 */
public abstract class EmaOneTimePasswordBinding extends ViewDataBinding {

    @NonNull
    public final TextView backTV;

    @NonNull
    public final TextView congratulationsTV;

    @NonNull
    public final ConstraintLayout contentCL;

    @NonNull
    public final ScrollView contentSV;

    @NonNull
    public final TextView continueTV;

    @NonNull
    public final TextView errorTV;

    @NonNull
    public final Space errorTvBottomSpace;

    /**
     * The code entry view. EmaOneTimePasswordBindingImpl supplies it from slot 9.
     */
    @NonNull
    public final EPinView otpET;

    @NonNull
    public final LinearLayout progressLayout;

    @NonNull
    public final TextView resendTV;

    /**
     * The layout root. EmaOneTimePasswordBindingImpl passes slot 0 here and clears its tag right
     * after this constructor returns.
     */
    @NonNull
    public final ConstraintLayout rootCL;

    @NonNull
    public final TextView subtitleTV;

    @NonNull
    public final TextView titleTV;

    /**
     * A ConstraintLayout guide, not a visible view. It is kept so code can read or move its
     * position.
     */
    @NonNull
    public final Guideline topGuideline;

    @NonNull
    public final ImageView topIV;

    @NonNull
    public final TextView usePasswordTV;

    /**
     * Parameters run in alphabetical field order, not layout order. Eleven of them are TextView,
     * so two swapped TextView arguments still compile but bind the wrong view to a field. Any
     * change to this list must be matched in every subclass call.
     */
    public EmaOneTimePasswordBinding(Object _bindingComponent, View _root, int _localFieldCount, @NonNull TextView backTV, @NonNull TextView congratulationsTV, @NonNull ConstraintLayout contentCL, @NonNull ScrollView contentSV, @NonNull TextView continueTV, @NonNull TextView errorTV, @NonNull Space errorTvBottomSpace, @NonNull EPinView otpET, @NonNull LinearLayout progressLayout, @NonNull TextView resendTV, @NonNull ConstraintLayout rootCL, @NonNull TextView subtitleTV, @NonNull TextView titleTV, @NonNull Guideline topGuideline, @NonNull ImageView topIV, @NonNull TextView usePasswordTV) {
        // super receives the binding component, root and local field count before any view field
        // is assigned. The subclass passes 0 as the count.
        super(_bindingComponent, _root, _localFieldCount);
        this.backTV = backTV;
        this.congratulationsTV = congratulationsTV;
        this.contentCL = contentCL;
        this.contentSV = contentSV;
        this.continueTV = continueTV;
        this.errorTV = errorTV;
        this.errorTvBottomSpace = errorTvBottomSpace;
        this.otpET = otpET;
        this.progressLayout = progressLayout;
        this.resendTV = resendTV;
        this.rootCL = rootCL;
        this.subtitleTV = subtitleTV;
        this.titleTV = titleTV;
        this.topGuideline = topGuideline;
        this.topIV = topIV;
        this.usePasswordTV = usePasswordTV;
    }
}
