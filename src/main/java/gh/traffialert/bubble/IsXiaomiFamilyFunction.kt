package gh.traffialert.bubble

/**
 * `isXiaomiFamily()`: synchronous read against [OverlayHealth].
 */
class IsXiaomiFamilyFunction : Function1<Array<Any?>, Any?>
{
	override fun invoke(args: Array<Any?>): Any?
	{
        // Arguments are ignored; the result comes straight from OverlayHealth.
        return OverlayHealth.isXiaomiFamily()
	}
}
