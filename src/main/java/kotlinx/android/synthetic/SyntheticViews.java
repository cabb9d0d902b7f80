package kotlinx.android.synthetic;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Lookup behind the layout view properties in kotlinx.android.synthetic.main.*: the view with the
 * id in the fragment's view, or null once the fragment has no view. The result is a platform type,
 * as the synthetic properties' was, so callers may use it with either "." or "?.".
 */
public final class SyntheticViews {

    private SyntheticViews() {
    }

    public static <T extends View> T find(Fragment fragment, int id) {
        View view = fragment.getView();
        return view == null ? null : view.<T>findViewById(id);
    }
}
