package gh.traffialert.bubble

/**
 * `maker()`: synchronous accessor for [KeepAlive.maker].
 */
class KeepAliveMakerFunction : Function1<Array<Any?>, Any?>
{
	override fun invoke(args: Array<Any?>): Any?
	{
        // Arguments are ignored; returns KeepAlive.maker()'s value unchanged.
        return KeepAlive.maker()
	}
}
