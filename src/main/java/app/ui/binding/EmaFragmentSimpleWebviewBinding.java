/*
 * Exposes a WebView, a LottieAnimationView, a close TextView, an icon ImageView and a LinearLayout
 * named incorrectStateLL as final fields. EmaFragmentSimpleWebviewBindingImpl finds these views
 * and the constructor stores each one.
 */
package app.ui.binding;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;

public abstract class EmaFragmentSimpleWebviewBinding extends ViewDataBinding {

    @NonNull
    public final TextView closeButton;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final LinearLayout incorrectStateLL;

    @NonNull
    public final LottieAnimationView progressBar;

    @NonNull
    public final WebView webView;

    /**
     * Each parameter is stored in the field of the same name. Callers supply the views in
     * alphabetical order of field name.
     */
    public EmaFragmentSimpleWebviewBinding(Object _bindingComponent, View _root, int _localFieldCount, @NonNull TextView closeButton, @NonNull ImageView iconImage, @NonNull LinearLayout incorrectStateLL, @NonNull LottieAnimationView progressBar, @NonNull WebView webView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.closeButton = closeButton;
        this.iconImage = iconImage;
        this.incorrectStateLL = incorrectStateLL;
        this.progressBar = progressBar;
        this.webView = webView;
    }
}
