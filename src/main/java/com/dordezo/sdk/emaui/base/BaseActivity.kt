/*
 * Gives activities their simple class name and a setter for the window's soft-keyboard mode.
 */
package com.dordezo.sdk.emaui.base

import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity() {
    open val className: String = this::class.java.simpleName

    fun applySoftInputMode(softInputMode: Int) {
        window.setSoftInputMode(softInputMode)
    }
}
