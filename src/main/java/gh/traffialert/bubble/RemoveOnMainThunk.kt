package gh.traffialert.bubble

internal class RemoveOnMainThunk(private val module: SpeedBubbleModule) : () -> Boolean {
  /**
   * Always reports true; the removal's outcome is not checked.
   */
  override fun invoke(): Boolean {
    module.removeOnMain()
    return true
  }
}
