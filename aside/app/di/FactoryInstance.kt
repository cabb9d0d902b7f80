/*
 * Creates a fresh instance on every resolve and keeps none, so close passes null to the
 * definition's onClose callback.
 */
package app.di

import koin.definition.BeanDefinition

class FactoryInstance<T>(beanDefinition: BeanDefinition<T>) : InstanceHolder<T>(beanDefinition) {
    override fun resolve(context: InstanceContext): T {
        return createInstance(context)
    }

    override fun close() {
        beanDefinition.onClose?.invoke(null)
    }

    override fun warmUp(context: InstanceContext) {
        // We don't warmup factories
    }
}
