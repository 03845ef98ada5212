package gh.traffialert.bubble

import expo.modules.kotlin.modules.ModuleDefinitionBuilder

class ShowFunction(
  private val builder: ModuleDefinitionBuilder,
  private val module: SpeedBubbleModule
) : (Array<Any?>) -> Boolean {
  override fun invoke(args: Array<Any?>): Boolean {
      // The first three args must be Strings; these casts throw outside runCatching.
      val speed = args[0] as String
      val warning = args[1] as String
      val style = args[2] as String
    // Any failure yields false.
    return runCatching {
      module.onMainSync(ShowOnMainThunk(module, speed, warning, style))
    }.getOrDefault(false)
  }
}
