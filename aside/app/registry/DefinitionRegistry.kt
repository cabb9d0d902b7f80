/*
 * Collects bean definitions and sets two flags on each one before storing it. Each flag is the
 * per-definition option OR-ed with the matching registry-wide value.
 */
package app.registry

import koin.definition.b_2
import koin.definition.e_2

class DefinitionRegistry(
        val isCreatedAtStart: Boolean,
        val override: Boolean
) {

    val definitions = arrayListOf<b_2<*>>()
    val extras = arrayListOf<cd.b_2>()

    fun <T : Any> register(beanDefinition: b_2<T>, options: e_2) {
        applyOptions(beanDefinition, options)
        definitions.add(beanDefinition)
    }

    fun applyOptions(definition: b_2<*>, options: e_2) {
        // A registry-wide true cannot be undone by options: with isCreatedAtStart true and
        // options.b() false, true is still passed.
        definition.g().c(options.b() || isCreatedAtStart)
        definition.g().d(options.a() || override)
    }
}
