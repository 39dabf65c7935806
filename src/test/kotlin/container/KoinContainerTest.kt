/*
 * Exercises the injection container: singles are shared, factories are rebuilt, the application
 * context is provided, and a definition can read a startup property. Failures surface as typed
 * exceptions for a missing definition, a scope that is not open, and a property that was never
 * supplied. A scoped definition bound to an activity's lifecycle keeps one instance per scope,
 * built from the first request's parameters, until the activity is destroyed.
 */
package container

import android.app.Activity
import android.content.Context
import androidx.activity.ComponentActivity
import app.inject.bean.BeanDefinition
import app.inject.bean.Kind
import app.inject.error.InstanceCreationException
import app.inject.error.NoDefinitionFoundException
import app.inject.error.NoScopeFoundException
import app.module.module
import component.inject
import injection.request.InstanceRequest
import lifecycle.bindScope
import lifecycle.getOrCreateScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import platform.InjectionDefaults
import platform.parametersOf

@RunWith(RobolectricTestRunner::class)
class KoinContainerTest {

    class Holder(val activity: Activity, val label: String)

    private val app: Context = RuntimeEnvironment.getApplication()
    private lateinit var koin: KoinContext

    private val testModule = module {
        // The module receiver is kept so the definition lambdas can reach koinContext when they
        // run at resolution time, not while the module is being built.
        val context = this
        definitions.add(BeanDefinition("", StringBuilder::class, Kind.Single) { StringBuilder() })
        definitions.add(BeanDefinition("", Any::class, Kind.Factory) { Any() })
        definitions.add(BeanDefinition("label", String::class, Kind.Single) {
            // This is evaluated on first resolution; without the property it fails, which
            // missingDefinitionScopeAndPropertyFail sees as an InstanceCreationException.
            context.koinContext.propertyResolver.getRequired("sky_model_path") as String
        })
        val holder = BeanDefinition("", Holder::class, Kind.Scope) { parameters ->
            val (activity: Activity) = parameters
            Holder(activity, context.koinContext.instanceRegistry.resolve(InstanceRequest("label", String::class, null, InjectionDefaults.parameters())) as String)
        }
        definitions.add(holder)
        // Set after add: the list holds this same object, so the scope id still applies to the
        // registered definition.
        holder.scopeId = "camera"
    }

    @Before
    fun start() {
        // Runs before each test, so every test starts with a fresh container with the
        // sky_model_path property set.
        koin = startKoin(app, listOf(testModule), mapOf("sky_model_path" to "sky_model.tflite"))
    }

    private inline fun <reified T : Any> get(name: String = "") =
        koin.instanceRegistry.resolve<T>(InstanceRequest(name, T::class, null, InjectionDefaults.parameters()))

    @Test
    fun singleIsSharedFactoryIsNewContextIsTheApp() {
        assertSame(get<StringBuilder>(), get<StringBuilder>())
        assertNotSame(get<Any>(), get<Any>())
        // Context is never declared in testModule; startKoin supplies the application.
        assertSame(app, get<Context>())
        assertEquals("sky_model.tflite", get<String>("label"))
    }

    @Test
    fun missingDefinitionScopeAndPropertyFail() {
        assertThrows(NoDefinitionFoundException::class.java) { get<Thread>() }
        // Holder is defined for scope camera, which has not been opened yet.
        assertThrows(NoScopeFoundException::class.java) { get<Holder>() }
        // Restarted without properties, so building label has no value to read.
        koin = startKoin(app, listOf(testModule))
        assertThrows(InstanceCreationException::class.java) { get<String>("label") }
    }

    @Test
    fun scopeBoundToLifecycleKeepsOneInstanceWithItsParametersUntilDestroy() {
        val controller = Robolectric.buildActivity(ComponentActivity::class.java).create()
        val activity = controller.get()
        activity.bindScope(activity.getOrCreateScope("camera"))
        // These are lazy delegates: nothing resolves until first is read below, and the parameters
        // are only evaluated then.
        val first by activity.inject<Holder> { parametersOf(activity) }
        val second by activity.inject<Holder> { parametersOf(activity) }
        assertSame(activity, first.activity)
        assertEquals("sky_model.tflite", first.label)
        // Both delegates resolve within the same bound scope, so the first instance is reused.
        assertSame(first, second)

        controller.destroy()
        // Destroying the activity closed the bound scope.
        assertThrows(NoScopeFoundException::class.java) { get<Holder>() }
        koin.createScope("camera")
        // A new scope with the same id builds a new Holder rather than returning the one from the
        // destroyed scope.
        assertNotSame(first, koin.instanceRegistry.resolve<Holder>(InstanceRequest("", Holder::class, null) { parametersOf(activity) }))
    }
}
