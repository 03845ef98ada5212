/*
 * Stand-in for Expo modules core, which no registry reachable here serves: the base class of a
 * native module, its definition builder and the definition that the host reads. Only the members
 * this project calls.
 */
package expo.modules.kotlin.modules

import android.content.Intent
import expo.modules.kotlin.AppContext
import kotlin.reflect.KType

abstract class Module {
  lateinit var appContext: AppContext

  abstract fun definition(): ModuleDefinitionData

  fun sendEvent(name: String, body: Map<String, Any?> = emptyMap()) = appContext.emit(name, body)

  /** Builds this module's definition. */
  fun ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit): ModuleDefinitionData =
    ModuleDefinitionBuilder().apply(block).build()
}

class FunctionDefinition(
  val argTypes: List<() -> KType>,
  val async: Boolean,
  val body: (Array<Any?>) -> Any?,
)

class ModuleDefinitionData(
  val name: String,
  val events: Set<String>,
  val functions: Map<String, FunctionDefinition>,
  val onCreate: (() -> Unit)?,
  val onNewIntent: ((Intent) -> Unit)?,
)

class ModuleDefinitionBuilder {
  private var name = ""
  private val events = LinkedHashSet<String>()
  private val functions = LinkedHashMap<String, FunctionDefinition>()
  private var onCreate: (() -> Unit)? = null
  private var onNewIntent: ((Intent) -> Unit)? = null

  fun Name(name: String) { this.name = name }

  fun Events(vararg names: String) { events.addAll(names) }

  fun OnCreate(body: () -> Unit) { onCreate = body }

  /** Hears each new intent that the host's activity gets. */
  fun OnNewIntent(body: (Intent) -> Unit) { onNewIntent = body }

  /** A sync function: [body] gets the arguments in the order of [argTypes]. */
  fun Function(name: String, vararg argTypes: () -> KType, body: (Array<Any?>) -> Any?) {
    functions[name] = FunctionDefinition(argTypes.toList(), false, body)
  }

  /** An async function: the last of [argTypes] is the Promise, handed in last. */
  fun AsyncFunction(name: String, vararg argTypes: () -> KType, body: (Array<Any?>) -> Any?) {
    functions[name] = FunctionDefinition(argTypes.toList(), true, body)
  }

  fun build() = ModuleDefinitionData(name, events, functions, onCreate, onNewIntent)
}
