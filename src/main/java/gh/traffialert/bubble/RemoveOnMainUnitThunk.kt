/*
 * Deferred call to the module's removeOnMain that returns nothing to its caller.
 */
package gh.traffialert.bubble

internal class RemoveOnMainUnitThunk(private val module: SpeedBubbleModule) : () -> Unit {
  override fun invoke() {
    module.removeOnMain()
  }
}
