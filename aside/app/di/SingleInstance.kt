/*
 * Creates its instance on the first resolve and returns that cached instance until close clears
 * it.
 */
package app.di

import koin.definition.BeanDefinition

class SingleInstance<T>(beanDefinition: BeanDefinition<T>) : InstanceHolder<T>(beanDefinition) {

    private var instance: T? = null

    override fun resolve(context: InstanceContext): T {
        // Lazy creation happens here, so warmUp does nothing.
        if (instance == null) {
            instance = createInstance(context)
        }
        return instance ?: error("Single instance created couldn't return value")
    }

    override fun close() {
        beanDefinition.onClose?.invoke(instance)
        // Cleared after onClose, so a later resolve builds a new instance.
        instance = null
    }

    override fun warmUp(context: InstanceContext) {
        // Nothing to do here
    }

}
