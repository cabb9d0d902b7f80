package app.scope

import android.content.ComponentCallbacks
import rc.c_2

/**
 * Receivers that implement c_2 use their own D(); any other ComponentCallbacks falls back to
 * sc.a_2.a().e().
 */
fun ComponentCallbacks.getScope() = if (this is c_2) this.D() else sc.a_2.a().e()
