/*
 * Holds the views of a screen with a logo, an image, a scrollable list of items, next and skip
 * TextViews and a progress LinearLayout, plus one layout variable, an EmaOnboardingFragment. A
 * subclass finds the views and passes them in. The fragment is stored afterwards through
 * setFragment and read back through getFragment.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.dordezo.sdk.emaui.fragment.onboarding.EmaOnboardingFragment;

public abstract class OnboardingBinding extends ViewDataBinding {

    /**
     * Backing field for the fragment variable. It stays null until the subclass's setFragment
     * assigns it, and getFragment returns whatever was stored last.
     */
    public EmaOnboardingFragment mFragment;

    @NonNull
    public final Guideline bottomGuideline;

    @NonNull
    public final AppCompatImageView imageView;

    @NonNull
    public final LinearLayout itemsLayout;

    @NonNull
    public final ScrollView itemsScroll;

    @NonNull
    public final ImageView logoIV;

    @NonNull
    public final TextView nextButton;

    @NonNull
    public final LinearLayout progressLL;

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final TextView skipTV;

    /**
     * Arguments are positional. nextButton and skipTV are both TextViews, and itemsLayout and
     * progressLL are both LinearLayouts, so swapping either pair compiles but wires the wrong
     * view.
     */
    public OnboardingBinding(Object _bindingComponent, View _root, int _localFieldCount, @NonNull Guideline bottomGuideline, @NonNull AppCompatImageView imageView, @NonNull LinearLayout itemsLayout, @NonNull ScrollView itemsScroll, @NonNull ImageView logoIV, @NonNull TextView nextButton, @NonNull LinearLayout progressLL, @NonNull ConstraintLayout rootLayout, @NonNull TextView skipTV) {
        super(_bindingComponent, _root, _localFieldCount);
        this.bottomGuideline = bottomGuideline;
        this.imageView = imageView;
        this.itemsLayout = itemsLayout;
        this.itemsScroll = itemsScroll;
        this.logoIV = logoIV;
        this.nextButton = nextButton;
        this.progressLL = progressLL;
        this.rootLayout = rootLayout;
        this.skipTV = skipTV;
    }

    /**
     * May return null, because mFragment has no value until setFragment runs.
     */
    @Nullable
    public EmaOnboardingFragment getFragment() {
        return mFragment;
    }

    /**
     * Each subclass decides what storing a new fragment involves; OnboardingBindingImpl only
     * assigns mFragment.
     */
    public abstract void setFragment(@Nullable com.dordezo.sdk.emaui.fragment.onboarding.EmaOnboardingFragment fragment);
}
