/*
 * Exposes the views of a screen built around one EMAEditText, a send TextView and a progress
 * LinearLayout as final fields, so controller code reaches them without id lookups.
 * EmaFragmentEmaPassRecoveryBindingImpl finds the views in the inflated hierarchy and passes them
 * to the constructor, which stores each one. Nothing in this class changes the views afterwards.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.dordezo.sdk.emaui.ui.EMAEditText;

public abstract class EmaFragmentEmaPassRecoveryBinding extends ViewDataBinding {

    @NonNull
    public final TextView backTV;

    @NonNull
    public final Guideline bottomGuideline;

    @NonNull
    public final ConstraintLayout contentCL;

    /**
     * Filled from the view with id contentSV. Likewise subtitleLabel comes from subtitleTV and
     * topImage from topImageIV, so searching the layout by field name will not find these views.
     */
    @NonNull
    public final ScrollView contentScroll;

    @NonNull
    public final EMAEditText emailET;

    @NonNull
    public final TextView emailSentTV;

    @NonNull
    public final LinearLayout progressLayout;

    @NonNull
    public final ConstraintLayout rootCL;

    @NonNull
    public final TextView sendTV;

    @NonNull
    public final TextView signInTV;

    @NonNull
    public final TextView subtitleLabel;

    @NonNull
    public final TextView titleTV;

    @NonNull
    public final Guideline topGuideline;

    @NonNull
    public final ImageView topImage;

    /**
     * Parameters are in alphabetical order of field name rather than layout order. backTV,
     * emailSentTV, sendTV, signInTV, subtitleLabel and titleTV are all TextViews, so swapping any
     * two of them compiles but binds the wrong view.
     */
    public EmaFragmentEmaPassRecoveryBinding(Object _bindingComponent, View _root, int _localFieldCount, @NonNull TextView backTV, @NonNull Guideline bottomGuideline, @NonNull ConstraintLayout contentCL, @NonNull ScrollView contentScroll, @NonNull EMAEditText emailET, @NonNull TextView emailSentTV, @NonNull LinearLayout progressLayout, @NonNull ConstraintLayout rootCL, @NonNull TextView sendTV, @NonNull TextView signInTV, @NonNull TextView subtitleLabel, @NonNull TextView titleTV, @NonNull Guideline topGuideline, @NonNull ImageView topImage) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backTV = backTV;
        this.bottomGuideline = bottomGuideline;
        this.contentCL = contentCL;
        this.contentScroll = contentScroll;
        this.emailET = emailET;
        this.emailSentTV = emailSentTV;
        this.progressLayout = progressLayout;
        this.rootCL = rootCL;
        this.sendTV = sendTV;
        this.signInTV = signInTV;
        this.subtitleLabel = subtitleLabel;
        this.titleTV = titleTV;
        this.topGuideline = topGuideline;
        this.topImage = topImage;
    }
}
