package component

import android.content.ComponentCallbacks
import app.inject.provider.ParametersProvider
import app.inject.scope.Scope
import container.Koin
import container.KoinContext
import injection.request.InstanceRequest
import platform.InjectionDefaults

/** The container of an Activity, Fragment or Service: the one the app started. */
fun getKoinContext(component: ComponentCallbacks): KoinContext = Koin.context

/** Resolves [T] from the container on first use, with the given name, scope and parameters. */
inline fun <reified T : Any> ComponentCallbacks.inject(
    name: String = "",
    scope: Scope? = null,
    noinline parameters: ParametersProvider = InjectionDefaults.parameters()
) = lazy { getKoinContext(this).instanceRegistry.resolve<T>(InstanceRequest(name, T::class, scope, parameters)) }
