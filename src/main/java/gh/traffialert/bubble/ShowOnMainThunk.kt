/*
 * Captures speed, warning and style; on invoke it normalizes the style through the module and
 * returns showOnMain's result.
 */
package gh.traffialert.bubble

internal class ShowOnMainThunk(
  private val module: SpeedBubbleModule,
  private val speed: String,
  private val warning: String,
  private val style: String
) : () -> Boolean {
  override fun invoke(): Boolean {
    return module.showOnMain(speed, warning, module.normalizeStyle(style))
  }
}
