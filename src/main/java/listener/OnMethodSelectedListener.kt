package listener

/**
 * Told the two-factor method picked in the method sheet: 2, 3 or 10.
 */
fun interface OnMethodSelectedListener {
    fun onMethodSelected(tfaType: Int)
}
