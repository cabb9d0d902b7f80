/*
 * Carries the container, scope and parameters for one resolution, with scope defaulting to the
 * root scope.
 */
package app.di

import app.args.ArgsFactory
import app.args.VarargHolder
import app.koin.Koin
import app.koin.scope.Scope

class InstanceContext(
    val koin: Koin? = null,
    val scope: Scope? = koin?.rootScope,
    private val _parameters: (() -> VarargHolder)? = null
) {
    /**
     * The supplier is invoked once, at construction; without one, ArgsFactory.create() provides
     * the holder.
     */
    val parameters: VarargHolder = _parameters?.invoke() ?: ArgsFactory.create()
}
