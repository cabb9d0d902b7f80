/*
 * Extension functions that configure an InjectionApplication at startup. setLogLevel replaces the
 * shared logger with a LogcatLogger at the given level. declareContext registers the given Context
 * as a single root-scope instance, and also as an Application when it is one. declareContext logs
 * through that shared logger, so calling setLogLevel first decides whether its info line appears.
 */
package app.di

import android.app.Application
import android.content.Context
import koin.definition.DefinitionKind
import definition.InstanceDefinition
import inject.InjectionApplication
import logcat.LogcatLogger
import logging.LogLevel

fun InjectionApplication.setLogLevel(level: LogLevel = LogLevel.INFO): InjectionApplication = apply {
    InjectionApplication.logger = LogcatLogger(level)
}

fun InjectionApplication.declareContext(context: Context) = apply {
    if (InjectionApplication.logger.isAt(LogLevel.INFO)) {
        InjectionApplication.logger.info("[init] declare Android Context")
    }
    injector.rootScope.instanceRegistry.registerDefinition(
        InstanceDefinition<Context>(null, null, Context::class).apply {
            factory = { _, _ -> context }
            kind = DefinitionKind.Single
        })
    if (context is Application) {
        injector.rootScope.instanceRegistry.registerDefinition(
            InstanceDefinition<Application>(null, null, Application::class).apply {
                factory = { _, _ -> context }
                kind = DefinitionKind.Single
            })
    }
}
