/*
 * Stand-in for Expo modules core, which no registry reachable here serves: the host's side of a
 * native module. It loads a module with the application and the current activity, runs its
 * OnCreate, calls its functions by name with JS-like arguments (checked against the declared
 * argument types), hands a promise to an async function, passes on the events it sends, and
 * hands it each new intent of the activity.
 */
package expo.modules.kotlin

import android.app.Activity
import android.app.Application
import android.content.Intent
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinitionData
import kotlin.reflect.KClass
import kotlin.reflect.KType

class AppContext(val reactContext: Application, var currentActivity: Activity?) {

  /** Hears every declared event that the loaded module sends. */
  var onEvent: (String, Map<String, Any?>) -> Unit = { _, _ -> }

  private var definition: ModuleDefinitionData? = null

  /** Loads [module] and runs its OnCreate. */
  fun load(module: Module): ModuleDefinitionData {
    module.appContext = this
    val loaded = module.definition()
    definition = loaded
    loaded.onCreate?.invoke()
    return loaded
  }

  /** Hands a new intent of the host's activity to the loaded module, as its onNewIntent does. */
  fun onNewIntent(intent: Intent) {
    definition?.onNewIntent?.invoke(intent)
  }

  /**
   * Calls the function [name] with JS-like arguments (numbers for Double, lists for arrays). A
   * sync function returns its value; an async one returns the [HostPromise] that it settles.
   */
  fun call(name: String, vararg args: Any?): Any? {
    val function = definition?.functions?.get(name) ?: throw IllegalArgumentException("No function $name")
    val types = function.argTypes.map { it() }
    val declared = if (function.async) types.dropLast(1) else types
    require(args.size == declared.size) { "$name takes ${declared.size} arguments, got ${args.size}" }
    val converted = args.zip(declared) { value, type -> convert(name, value, type) }
    if (!function.async) return function.body(converted.toTypedArray())
    val promise = HostPromise()
    function.body((converted + promise).toTypedArray())
    return promise
  }

  internal fun emit(event: String, body: Map<String, Any?>) {
    if (definition?.events?.contains(event) == true) onEvent(event, body)
  }

  private fun convert(name: String, value: Any?, type: KType): Any? {
    if (value == null && type.isMarkedNullable) return null
    val converted = when (type.classifier) {
      Double::class -> (value as? Number)?.toDouble()
      else -> value?.takeIf { (type.classifier as KClass<*>).isInstance(it) }
    }
    return converted ?: throw IllegalArgumentException("$name: $value is not a $type")
  }
}

/** The promise that the host hands to an async function; it records how it was settled. */
class HostPromise : Promise {
  @Volatile var settled = false
    private set
  @Volatile var value: Any? = null
    private set

  override fun resolve(value: Any?) {
    this.value = value
    settled = true
  }
}
