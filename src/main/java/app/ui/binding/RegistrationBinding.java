/*
 * Exposes the views of a form as final fields: an email label, a password EMAEditText with an
 * EMAPassStrengthView and a spacer, three plain indicator Views with indicatorsLL, a terms label,
 * a sign-up TextView and a progress LinearLayout. RegistrationBindingImpl locates the views and
 * passes them to the constructor, which stores each one once. Because the fields are final, the
 * same view objects stay bound for the binding's lifetime.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.dordezo.sdk.emaui.ui.EMAEditText;
import com.dordezo.sdk.emaui.ui.EMAPassStrengthView;

public abstract class RegistrationBinding extends ViewDataBinding {

    @NonNull
    public final TextView backTV;

    @NonNull
    public final TextView signUpButton;

    @NonNull
    public final ConstraintLayout contentCL;

    @NonNull
    public final ScrollView contentScroll;

    @NonNull
    public final TextView emailLabel;

    /**
     * indicator1 to indicator3 are typed only as View, so the cast accepts any view type at their
     * ids. Code that uses these fields can rely only on View methods.
     */
    @NonNull
    public final View indicator1;

    @NonNull
    public final View indicator2;

    @NonNull
    public final View indicator3;

    @NonNull
    public final LinearLayout indicatorsLL;

    @NonNull
    public final EMAPassStrengthView passStrengthView;

    @NonNull
    public final Space passStrengthViewSpace;

    /**
     * Filled from the view with id passwordET, and emailLabel is filled from emailTV, so searching
     * the layout by field name will not find either view.
     */
    @NonNull
    public final EMAEditText passwordField;

    @NonNull
    public final LinearLayout progressLayout;

    /**
     * Filled from the id reg_block, which is the only snake_case id this form's binding looks up.
     */
    @NonNull
    public final ConstraintLayout regBlock;

    @NonNull
    public final ConstraintLayout rootCL;

    @NonNull
    public final TextView termsLabel;

    @NonNull
    public final TextView titleTV;

    @NonNull
    public final Guideline topGuideline;

    /**
     * Arguments are positional. backTV and signUpButton, both TextViews, come first, and
     * rootCL and regBlock are both ConstraintLayouts. A swap in either pair compiles but binds
     * the wrong view.
     */
    public RegistrationBinding(Object _bindingComponent, View _root, int _localFieldCount, @NonNull TextView backTV, @NonNull TextView signUpButton, @NonNull ConstraintLayout contentCL, @NonNull ScrollView contentScroll, @NonNull TextView emailLabel, @NonNull View indicator1, @NonNull View indicator2, @NonNull View indicator3, @NonNull LinearLayout indicatorsLL, @NonNull EMAPassStrengthView passStrengthView, @NonNull Space passStrengthViewSpace, @NonNull EMAEditText passwordField, @NonNull LinearLayout progressLayout, @NonNull ConstraintLayout regBlock, @NonNull ConstraintLayout rootCL, @NonNull TextView termsLabel, @NonNull TextView titleTV, @NonNull Guideline topGuideline) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backTV = backTV;
        this.signUpButton = signUpButton;
        this.contentCL = contentCL;
        this.contentScroll = contentScroll;
        this.emailLabel = emailLabel;
        this.indicator1 = indicator1;
        this.indicator2 = indicator2;
        this.indicator3 = indicator3;
        this.indicatorsLL = indicatorsLL;
        this.passStrengthView = passStrengthView;
        this.passStrengthViewSpace = passStrengthViewSpace;
        this.passwordField = passwordField;
        this.progressLayout = progressLayout;
        this.regBlock = regBlock;
        this.rootCL = rootCL;
        this.termsLabel = termsLabel;
        this.titleTV = titleTV;
        this.topGuideline = topGuideline;
    }
}
