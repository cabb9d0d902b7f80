/*
 * Registers a new b_2 globally first, so a repeated call throws before the declaration runs; d()
 * comes last.
 */
package koin.global

import rc.b_2

fun startKoin(appDeclaration: (b_2) -> Unit): b_2 {
    val koinApplication = b_2.c.a()
    GlobalKoin.setApplication(koinApplication)
    appDeclaration(koinApplication)
    koinApplication.d()
    return koinApplication
}
