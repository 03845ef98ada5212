package gh.traffialert.bubble

/**
 * `claim()`: returns the result of [CrashWatch.claim].
 */
class ClaimCrashWatchFunction : Function1<Array<Any?>, Any?>
{
	override fun invoke(args: Array<Any?>): Any?
	{
        // Arguments are ignored; passes the claim result through, exceptions included.
        return CrashWatch.claim()
	}
}
