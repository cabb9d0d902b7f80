/*
 * Exposes the twenty-two views of a screen built around an EPinView as final fields. Alongside the
 * EPinView sit error and timer TextViews, a resend TextView, a bottom LinearLayout of actions, and
 * two LinearLayouts, contactSupportLL and useBackupCodeLL, each listed with two TextViews of the
 * same prefix. The usual title, image, scroll and progress views complete the set. TfaBindingImpl
 * finds the views in the inflated layout and passes them to the constructor, which stores each one
 * exactly once.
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

import com.dordezo.sdk.emaui.ui.EPinView;

public abstract class TfaBinding extends ViewDataBinding {

    @NonNull
    public final TextView anotherTfaTV;

    @NonNull
    public final TextView backTV;

    /**
     * Typed as TextView rather than plain View, so the view at id bottomBarDivider1 must be a
     * TextView or a subclass of it for the cast in TfaBindingImpl to succeed.
     */
    @NonNull
    public final TextView bottomBarDivider1;

    @NonNull
    public final LinearLayout bottomButtonsLayout;

    /**
     * Filled from id contactSupportContactTV. Likewise useBackupCodeUseLabel comes from
     * useBackupCodeUseTV and subtitleLabel from subtitleTV.
     */
    @NonNull
    public final TextView contactSupportContactLabel;

    @NonNull
    public final LinearLayout contactSupportLL;

    @NonNull
    public final TextView contactSupportTroubleTV;

    @NonNull
    public final ConstraintLayout contentCL;

    @NonNull
    public final ScrollView contentScroll;

    @NonNull
    public final TextView errorTV;

    @NonNull
    public final EPinView pinView;

    @NonNull
    public final LinearLayout progressLayout;

    @NonNull
    public final TextView resendEmailCodeTV;

    @NonNull
    public final ConstraintLayout rootCL;

    @NonNull
    public final TextView subtitleLabel;

    @NonNull
    public final TextView timerTV;

    @NonNull
    public final TextView titleTV;

    @NonNull
    public final Guideline topGuideline;

    @NonNull
    public final ImageView topImage;

    @NonNull
    public final LinearLayout useBackupCodeLL;

    @NonNull
    public final TextView useBackupCodeTroubleTV;

    @NonNull
    public final TextView useBackupCodeUseLabel;

    /**
     * Parameters are in alphabetical order of field name. Twelve of the twenty-two are TextViews
     * and four are LinearLayouts, so swapping two arguments of the same type compiles silently but
     * binds the wrong view.
     */
    public TfaBinding(Object _bindingComponent, View _root, int _localFieldCount, @NonNull TextView anotherTfaTV, @NonNull TextView backTV, @NonNull TextView bottomBarDivider1, @NonNull LinearLayout bottomButtonsLayout, @NonNull TextView contactSupportContactLabel, @NonNull LinearLayout contactSupportLL, @NonNull TextView contactSupportTroubleTV, @NonNull ConstraintLayout contentCL, @NonNull ScrollView contentScroll, @NonNull TextView errorTV, @NonNull EPinView pinView, @NonNull LinearLayout progressLayout, @NonNull TextView resendEmailCodeTV, @NonNull ConstraintLayout rootCL, @NonNull TextView subtitleLabel, @NonNull TextView timerTV, @NonNull TextView titleTV, @NonNull Guideline topGuideline, @NonNull ImageView topImage, @NonNull LinearLayout useBackupCodeLL, @NonNull TextView useBackupCodeTroubleTV, @NonNull TextView useBackupCodeUseLabel) {
        super(_bindingComponent, _root, _localFieldCount);
        this.anotherTfaTV = anotherTfaTV;
        this.backTV = backTV;
        this.bottomBarDivider1 = bottomBarDivider1;
        this.bottomButtonsLayout = bottomButtonsLayout;
        this.contactSupportContactLabel = contactSupportContactLabel;
        this.contactSupportLL = contactSupportLL;
        this.contactSupportTroubleTV = contactSupportTroubleTV;
        this.contentCL = contentCL;
        this.contentScroll = contentScroll;
        this.errorTV = errorTV;
        this.pinView = pinView;
        this.progressLayout = progressLayout;
        this.resendEmailCodeTV = resendEmailCodeTV;
        this.rootCL = rootCL;
        this.subtitleLabel = subtitleLabel;
        this.timerTV = timerTV;
        this.titleTV = titleTV;
        this.topGuideline = topGuideline;
        this.topImage = topImage;
        this.useBackupCodeLL = useBackupCodeLL;
        this.useBackupCodeTroubleTV = useBackupCodeTroubleTV;
        this.useBackupCodeUseLabel = useBackupCodeUseLabel;
    }
}
