/*
 * Holds a possibly null value with equality and hash based only on data, so two wrappers of null
 * are equal and both hash to 0.
 */
package app.core

class OptionalValue<T>(val data: T?) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OptionalValue<*>) return false
        if (data != other.data) return false
        return true
    }

    override fun hashCode(): Int {
        return data?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "KSOptional(data=$data)"
    }
}
