package gh.traffialert.bubble

/**
 * `running()`: synchronous read of whether [AlertService] is running.
 */
class AlertServiceRunningFunction : Function1<Array<Any?>, Any?>
{
	override fun invoke(args: Array<Any?>): Any?
	{
        // Arguments are ignored; reflects AlertService.running at call time, nothing cached.
        return AlertService.running
	}
}
