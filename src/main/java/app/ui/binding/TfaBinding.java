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

/**
 * Holds one final, non-null field per view of the Tfa layout. That includes the pin entry, the
 * timer and error labels, and three optional action rows.
 */
public abstract class TfaBinding extends ViewDataBinding {

    @NonNull
    public final TextView anotherTfaLabel;

    @NonNull
    public final TextView backButton;

    /**
     * Typed as a TextView, so the view in its slot must be a TextView, or the subclass cast fails.
     */
    @NonNull
    public final TextView bottomBarDivider;

    @NonNull
    public final LinearLayout bottomButtonsLayout;

    @NonNull
    public final TextView contactSupportContactLabel;

    @NonNull
    public final LinearLayout contactSupportLayout;

    @NonNull
    public final TextView contactSupportTroubleLabel;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final ScrollView contentScroll;

    @NonNull
    public final TextView errorLabel;

    @NonNull
    public final EPinView pinView;

    @NonNull
    public final LinearLayout progressLayout;

    @NonNull
    public final TextView resendEmailCodeLabel;

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final TextView subtitleLabel;

    @NonNull
    public final TextView timerLabel;

    @NonNull
    public final TextView titleLabel;

    @NonNull
    public final Guideline topGuideline;

    @NonNull
    public final ImageView topImage;

    @NonNull
    public final LinearLayout useBackupCodeLayout;

    @NonNull
    public final TextView useBackupCodeTroubleLabel;

    @NonNull
    public final TextView useBackupCodeUseLabel;

    /**
     * Takes twenty-two positional arguments, twelve of them TextViews and four LinearLayouts. A
     * swap between same-typed arguments compiles and binds the wrong view, so the order must match
     * every subclass call exactly.
     */
    public TfaBinding(Object _bindingComponent, View _root, int _localFieldCount, @NonNull TextView anotherTfaLabel, @NonNull TextView backButton, @NonNull TextView bottomBarDivider, @NonNull LinearLayout bottomButtonsLayout, @NonNull TextView contactSupportContactLabel, @NonNull LinearLayout contactSupportLayout, @NonNull TextView contactSupportTroubleLabel, @NonNull ConstraintLayout contentLayout, @NonNull ScrollView contentScroll, @NonNull TextView errorLabel, @NonNull EPinView pinView, @NonNull LinearLayout progressLayout, @NonNull TextView resendEmailCodeLabel, @NonNull ConstraintLayout rootLayout, @NonNull TextView subtitleLabel, @NonNull TextView timerLabel, @NonNull TextView titleLabel, @NonNull Guideline topGuideline, @NonNull ImageView topImage, @NonNull LinearLayout useBackupCodeLayout, @NonNull TextView useBackupCodeTroubleLabel, @NonNull TextView useBackupCodeUseLabel) {
        super(_bindingComponent, _root, _localFieldCount);
        this.anotherTfaLabel = anotherTfaLabel;
        this.backButton = backButton;
        this.bottomBarDivider = bottomBarDivider;
        this.bottomButtonsLayout = bottomButtonsLayout;
        this.contactSupportContactLabel = contactSupportContactLabel;
        this.contactSupportLayout = contactSupportLayout;
        this.contactSupportTroubleLabel = contactSupportTroubleLabel;
        this.contentLayout = contentLayout;
        this.contentScroll = contentScroll;
        this.errorLabel = errorLabel;
        this.pinView = pinView;
        this.progressLayout = progressLayout;
        this.resendEmailCodeLabel = resendEmailCodeLabel;
        this.rootLayout = rootLayout;
        this.subtitleLabel = subtitleLabel;
        this.timerLabel = timerLabel;
        this.titleLabel = titleLabel;
        this.topGuideline = topGuideline;
        this.topImage = topImage;
        this.useBackupCodeLayout = useBackupCodeLayout;
        this.useBackupCodeTroubleLabel = useBackupCodeTroubleLabel;
        this.useBackupCodeUseLabel = useBackupCodeUseLabel;
    }
}
