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

/**
 * Holds one final, non-null reference per view of the email-sent layout. They are set once in the
 * constructor and never replaced.
 */
public abstract class EmailSentBinding extends ViewDataBinding {

    @NonNull
    public final TextView backButton;

    @NonNull
    public final Guideline bottomGuideline;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final ScrollView contentScroll;

    @NonNull
    public final EMAEditText emailField;

    @NonNull
    public final TextView emailSentLabel;

    @NonNull
    public final LinearLayout progressLayout;

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final TextView sendButton;

    @NonNull
    public final TextView signInButton;

    @NonNull
    public final TextView subtitleLabel;

    @NonNull
    public final TextView titleLabel;

    @NonNull
    public final Guideline topGuideline;

    @NonNull
    public final ImageView topImage;

    /**
     * Arguments are positional, and many share a type: six TextViews and two Guidelines. Swapping
     * two of them still compiles and silently wires a field to the wrong view. Keep this order in
     * step with every subclass call.
     */
    public EmailSentBinding(Object _bindingComponent, View _root, int _localFieldCount, @NonNull TextView backButton, @NonNull Guideline bottomGuideline, @NonNull ConstraintLayout contentLayout, @NonNull ScrollView contentScroll, @NonNull EMAEditText emailField, @NonNull TextView emailSentLabel, @NonNull LinearLayout progressLayout, @NonNull ConstraintLayout rootLayout, @NonNull TextView sendButton, @NonNull TextView signInButton, @NonNull TextView subtitleLabel, @NonNull TextView titleLabel, @NonNull Guideline topGuideline, @NonNull ImageView topImage) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backButton = backButton;
        this.bottomGuideline = bottomGuideline;
        this.contentLayout = contentLayout;
        this.contentScroll = contentScroll;
        this.emailField = emailField;
        this.emailSentLabel = emailSentLabel;
        this.progressLayout = progressLayout;
        this.rootLayout = rootLayout;
        this.sendButton = sendButton;
        this.signInButton = signInButton;
        this.subtitleLabel = subtitleLabel;
        this.titleLabel = titleLabel;
        this.topGuideline = topGuideline;
        this.topImage = topImage;
    }
}
