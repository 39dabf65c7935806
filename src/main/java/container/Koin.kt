/*
 * Keeps the current container and logger in one global object and builds containers from modules
 * and properties. startKoin fills the properties, declares the Context, loads each module and
 * publishes the container in Koin.context. Only then does it create eager definitions, so their
 * construction can already reach the container.
 */
package container

import android.content.Context
import app.inject.bean.BeanDefinition
import app.inject.bean.Kind
import app.module.Module
import logger.Logger
import logging.AndroidLogger
import platform.InjectionDefaults

object Koin {
    var logger: Logger = AndroidLogger()

    /** The container started last by [startKoin]. */
    lateinit var context: KoinContext
}

/**
 * Starts a new container with [modules] and [properties]; the application [context] is its
 * Context definition. Eager definitions are created here.
 */
fun startKoin(context: Context, modules: List<Module>, properties: Map<String, Any> = emptyMap()): KoinContext {
    val koinContext = KoinContext()
    val registry = koinContext.instanceRegistry
    koinContext.propertyResolver.putAll(properties)
    // Declared before any module loads, so definitions can resolve Context.
    registry.declare(BeanDefinition("", Context::class, Kind.Single) { context })
    modules.forEach { registry.load(it(koinContext)) }
    Koin.context = koinContext
    registry.definitions.filter { it.isEager }.forEach { registry.create(it, InjectionDefaults.parameters(), null) }
    Koin.logger.info("[init] ${registry.definitions.size} definitions")
    return koinContext
}
