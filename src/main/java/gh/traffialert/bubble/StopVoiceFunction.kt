package gh.traffialert.bubble

/**
 * `stop()`: stops [AlertVoice] and returns `true`.
 */
class StopVoiceFunction : Function1<Array<Any?>, Any?>
{
	override fun invoke(args: Array<Any?>): Any?
	{
        // The true result only means stop() returned without throwing.
        AlertVoice.stop()
		return true
	}
}
