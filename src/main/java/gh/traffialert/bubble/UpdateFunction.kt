package gh.traffialert.bubble

import expo.modules.kotlin.modules.ModuleDefinitionBuilder

/**
 * Hands the three string arguments to a main-thread action of
 * [SpeedBubbleModule] and returns its Boolean result, or `false` if it throws.
 */
class UpdateFunction(
	private val builder: ModuleDefinitionBuilder,
	private val module: SpeedBubbleModule
) : Function1<Array<Any?>, Any?>
{
	override fun invoke(args: Array<Any?>): Any?
	{
		// Destructuring needs at least three elements; a shorter array throws here, before
		// runCatching.
		val (speed, warning, style) = args
		// Any failure yields false instead of propagating.
		return kotlin.runCatching {
			module.onMainSync(
				UpdateOnMainThunk(
					module,
					speed as String,
					warning as String,
					style as String
				)
			)
		}.getOrDefault(false)
	}
}
