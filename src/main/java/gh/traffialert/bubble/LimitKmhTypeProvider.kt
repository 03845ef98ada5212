package gh.traffialert.bubble

import kotlin.reflect.KType

/**
 * Supplies the [KType] of a Double argument of the module definition.
 */
object LimitKmhTypeProvider : () -> KType
{
	// Non-nullable Double captured at compile time through reified typeOf.
	override fun invoke(): KType = kotlin.reflect.typeOf<Double>()
}
