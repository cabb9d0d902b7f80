/*
 * Identifies a scope by its optional qualifier and keeps a set of entries; notifyCallbacks builds
 * a uc.c_2 context from the given instance for each entry whose d() is non-null and passes it to
 * e.
 */
package app.koin.scope

class ScopeDefinition(
    val qualifier: yc.a_2?
) {
    val callbacks = HashSet<tc.b_2<*>>()

    fun notifyCallbacks(instance: ad.a_2) {
        for (beanDefinition in callbacks) {
            val callback = beanDefinition.d()
            if (callback != null) {
                val instanceContext = uc.c_2(scope = instance)
                callback.e(instanceContext)
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScopeDefinition) return false
        // Callbacks are ignored here, so equal qualifiers mean equal definitions.
        return qualifier == other.qualifier
    }

    override fun hashCode(): Int {
        return qualifier?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "ScopeDefinition(qualifier=$qualifier)"
    }
}
