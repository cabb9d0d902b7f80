/*
 * Calls a presenter can make on its view: context, progress, errors, keyboard.
 */
package mvp.base;

import android.content.Context;

public interface PresenterView {

    Context getContext();

    void showProgress();

    void hideProgress();

    void showError(int messageResId);

    void showError(String message);

    void hideKeyboard();
}
