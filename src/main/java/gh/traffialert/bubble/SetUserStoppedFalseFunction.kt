package gh.traffialert.bubble

/**
 * Clears the user-stopped flag of [BubbleController] and returns `true`.
 */
class SetUserStoppedFalseFunction : Function1<Array<Any?>, Any?>
{
	override fun invoke(args: Array<Any?>): Any?
	{
        // Always returns true; an exception from the write propagates to the caller.
        BubbleController.userStopped = false
		return true
	}
}
