/*
 * Declares the typed view references of the auth screen for the concrete binding that maps the
 * layout. Each field is final and set once by the constructor, which the subclass calls with views
 * taken from the mapped binding array. termsDialog is itself the binding of an included layout,
 * not a plain view. The class adds no behaviour beyond ViewDataBinding.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;
import com.dordezo.sdk.emaui.ui.EMAEditText;

/**
 * Holds one final, non-null reference per view of the auth layout, and the binding of its included terms dialog.
 */
public abstract class EmaAuthBinding extends ViewDataBinding {

    @NonNull
    public final TextView backTV;

    @NonNull
    public final ScrollView contentSV;

    @NonNull
    public final TextView dismissTV;

    @NonNull
    public final EMAEditText emailET;

    @NonNull
    public final TextView emailTV;

    @NonNull
    public final ImageView facebookIV;

    @NonNull
    public final TextView forgotPasswordTV;

    @NonNull
    public final ImageView googleIV;

    @NonNull
    public final ImageView logoIV;

    @NonNull
    public final LinearLayout orLL;

    @NonNull
    public final EMAEditText passwordET;

    @NonNull
    public final TextView proceedTV;

    @NonNull
    public final LinearLayout progressLayout;

    @NonNull
    public final TextView skipTV;

    @NonNull
    public final LinearLayout socialLL;

    /**
     * This is a nested binding; the subclass forwards invalidation, pending checks, the lifecycle
     * owner and execution to it.
     */
    @NonNull
    public final EmaViewTermsDialogBinding termsDialog;

    @NonNull
    public final TextView titleTV;

    @NonNull
    public final Guideline topGuideline;

    /**
     * Arguments are positional, and several share a type: seven TextViews, three ImageViews, three
     * LinearLayouts and two EMAEditTexts. Swapping two of the same type still compiles but wires a
     * field to the wrong view, so subclass calls must keep this order.
     */
    public EmaAuthBinding(Object _bindingComponent, View _root, int _localFieldCount, @NonNull TextView backTV, @NonNull ScrollView contentSV, @NonNull TextView dismissTV, @NonNull EMAEditText emailET, @NonNull TextView emailTV, @NonNull ImageView facebookIV, @NonNull TextView forgotPasswordTV, @NonNull ImageView googleIV, @NonNull ImageView logoIV, @NonNull LinearLayout orLL, @NonNull EMAEditText passwordET, @NonNull TextView proceedTV, @NonNull LinearLayout progressLayout, @NonNull TextView skipTV, @NonNull LinearLayout socialLL, @NonNull EmaViewTermsDialogBinding termsDialog, @NonNull TextView titleTV, @NonNull Guideline topGuideline) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backTV = backTV;
        this.contentSV = contentSV;
        this.dismissTV = dismissTV;
        this.emailET = emailET;
        this.emailTV = emailTV;
        this.facebookIV = facebookIV;
        this.forgotPasswordTV = forgotPasswordTV;
        this.googleIV = googleIV;
        this.logoIV = logoIV;
        this.orLL = orLL;
        this.passwordET = passwordET;
        this.proceedTV = proceedTV;
        this.progressLayout = progressLayout;
        this.skipTV = skipTV;
        this.socialLL = socialLL;
        this.termsDialog = termsDialog;
        this.titleTV = titleTV;
        this.topGuideline = topGuideline;
    }
}
