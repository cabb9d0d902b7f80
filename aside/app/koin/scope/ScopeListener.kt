/*
 * Interface with one method that receives a nullable ad.a_2 instance.
 */
package app.koin.scope

interface ScopeListener {
    fun onScopeCreated(scope: ad.a_2?)
}
