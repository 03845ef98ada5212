package gh.traffialert.bubble

import expo.modules.kotlin.modules.ModuleDefinitionBuilder

/**
 * Hands the three string arguments to a main-thread action of
 * [SpeedBubbleModule] and returns its Boolean result, or `false` if it throws.
 */
class UpdateFunction
constructor(
	private val builder: ModuleDefinitionBuilder,
	private val module: SpeedBubbleModule
) : Function1<Array<Any?>, Any?>
{
	override fun invoke(os: Array<Any?>): Any?
	{
		// Destructuring needs at least three elements; a shorter array throws here, before
		// runCatching.
		val (first, second, third) = os
		// Any failure, including a non-Boolean result, yields false instead of propagating.
		return kotlin.runCatching {
			module.onMainSync(
				UpdateOnMainThunk(
					module,
					first as String,
					second as String,
					third as String
				)
			) as Boolean
		}.getOrDefault(false)
	}
}
