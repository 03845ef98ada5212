/*
 * Holds speed, warning and style, passes them unchanged to updateOnMain and returns its result.
 */
package gh.traffialert.bubble

internal class UpdateOnMainThunk(
  private val module: SpeedBubbleModule,
  private val speed: String,
  private val warning: String,
  private val style: String
) : () -> Boolean {
  override fun invoke(): Boolean {
    return module.updateOnMain(speed, warning, style)
  }
}
