package app.callbacks

/**
 * Called when the user taps reload on the no-internet view.
 */
interface NoInternetListener {
    fun onReloadClicked()
}
