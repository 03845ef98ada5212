package gh.traffialert.bubble

import kotlin.reflect.KType

/**
 * Supplies the [KType] of a String argument of the module definition.
 */
object UpdateWarningTypeProvider : () -> KType
{
    // Reified typeOf; reports the non-nullable String type, not String?.
    override fun invoke(): KType = kotlin.reflect.typeOf<String>()
}
