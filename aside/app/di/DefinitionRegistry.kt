/*
 * Collects definitions from loaded modules into a concurrent map keyed by the string form of each
 * scope set's c(), and keeps instances in a second map keyed by their g(). loadModules passes each
 * module's scope sets through registerScopeSet one at a time.
 */
package app.di

import java.util.concurrent.ConcurrentHashMap

class DefinitionRegistry {
    private val definitions = ConcurrentHashMap<String, ad.c_2>()
    private val instances = ConcurrentHashMap<String, ad.a_2>()

    fun loadModule(module: wc.a_2) {
        module.c().forEach(::registerScopeSet)
    }

    fun loadModules(modules: Iterable<wc.a_2>) {
        modules.forEach(::loadModule)
    }

    // Merges into an already registered definition, otherwise registers a new one
    fun registerScopeSet(scopeSet: cd.b_2) {
        val definition = definitions[scopeSet.c().toString()]
        if (definition == null) {
            definitions[scopeSet.c().toString()] = scopeSet.a()
        } else {
            definition.a().addAll(scopeSet.b())
        }
    }

    fun removeInstance(id: String) {
        instances.remove(id)
    }

    /**
     * The map's live values view is returned, so later registrations show up through it.
     */
    fun getDefinitions(): Collection<ad.c_2> = definitions.values

    fun registerKoin(koin: rc.a_2) {
        saveInstance(koin.c())
    }
    fun saveInstance(instance: ad.a_2) {
        instances[instance.g()] = instance
    }
}
