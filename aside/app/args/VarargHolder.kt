/*
 * Wraps any number of nullable arguments in one object and exposes them as the values array.
 */
package app.args

class VarargHolder(vararg val values: Any?) {

    companion object
}
