package gh.traffialert.bubble

internal class LimitUpdateRunnable(
  private val module: SpeedBubbleModule,
  private val limit: Double,
  private val buffer: Double
) : Runnable {
  override fun run() {
    // Bounce only when a bubble is shown, a previous limit exists and it changed by at least 1.
    val bounce = module.bubble != null &&
      module.lastLimitForBounce >= 0 &&
      Math.abs(limit - module.lastLimitForBounce) >= 1.0
    module.limitKmh = limit
    // A negative buffer falls back to 10.0.
    module.bufferKmh = if (buffer >= 0) buffer else 10.0
    // Missing or non-numeric speed text gives null.
    module.colourSpeed(module.speedView?.text?.toString()?.trim()?.toDoubleOrNull())
    if (bounce) module.motion?.limitChanged()
    // Stored after the bounce check, so the next update compares against this limit.
    module.lastLimitForBounce = limit
  }
}
