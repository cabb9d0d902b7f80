/*
 * Builds a VarargHolder with no arguments, so its values array is empty.
 */
package app.args

fun create(): VarargHolder {
    return VarargHolder()
}
