package gh.traffialert.bubble

/**
 * `running()`: synchronous read of whether [AlertFeed] is running.
 */
class AlertFeedRunningFunction : Function1<Array<Any?>, Any?>
{
	override fun invoke(args: Array<Any?>): Any?
	{
        // Arguments are ignored; reflects AlertFeed.running at call time, nothing cached.
        return AlertFeed.running
	}
}
