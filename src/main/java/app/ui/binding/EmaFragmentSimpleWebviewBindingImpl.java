/*
 * Builds EmaFragmentSimpleWebviewBinding from an inflated view. mapBindings fills a six-slot array
 * from VIEWS_WITH_IDS, the constructor casts slots 1 to 5 into the base fields and slot 0 into
 * rootFrame, and then the root is tagged. With no variables or observed fields, the dirty flag
 * only marks a pending rebind between invalidateAll and executeBindings.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;

import com.dordezo.keepsolidsmartdns.R;

public class EmaFragmentSimpleWebviewBindingImpl extends EmaFragmentSimpleWebviewBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    @Nullable
    public static final SparseIntArray VIEWS_WITH_IDS;
    static {
        VIEWS_WITH_IDS = new SparseIntArray();
        VIEWS_WITH_IDS.put(R.id.webView, 1);
        VIEWS_WITH_IDS.put(R.id.incorrectStateLL, 2);
        VIEWS_WITH_IDS.put(R.id.iconIV, 3);
        VIEWS_WITH_IDS.put(R.id.progressBar, 4);
        VIEWS_WITH_IDS.put(R.id.closeTV, 5);
    }
    public long mDirtyFlags = -1L;
    /**
     * Kept here because EmaFragmentSimpleWebviewBinding declares no root field. The cast requires the root
     * view to be a FrameLayout.
     */
    @NonNull
    public final FrameLayout rootFrame;

    public EmaFragmentSimpleWebviewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 6 is the five mapped ids in slots 1 to 5, plus slot 0, which no id maps to and
        // which the constructor reads as the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, INCLUDES, VIEWS_WITH_IDS));
    }
    public EmaFragmentSimpleWebviewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings
    ) {
        super(bindingComponent, root, 0
            , (TextView) bindings[5]
            , (ImageView) bindings[3]
            , (LinearLayout) bindings[2]
            , (LottieAnimationView) bindings[4]
            , (WebView) bindings[1]
            );
        // rootFrame is assigned after super returns, because Java allows no use of this before the
        // superclass constructor finishes. By this point every base field is already set.
        this.rootFrame = (FrameLayout) bindings[0];
        this.rootFrame.setTag(null);
        setRootTag(root);
        // Called only after rootFrame is assigned, since it requests a rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
