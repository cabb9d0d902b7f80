/*
 * Names the three kinds a definition can take: Single, Factory, Scoped.
 */
package koin.definition

enum class DefinitionKind {
    Single,
    Factory,
    Scoped
}
