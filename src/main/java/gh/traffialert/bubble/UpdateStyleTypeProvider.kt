package gh.traffialert.bubble

import kotlin.reflect.KType

/**
 * Supplies the [KType] of a String argument of the module definition.
 */
object UpdateStyleTypeProvider : () -> KType
{
    // Compile-time String type from reified typeOf; takes no runtime input.
    override fun invoke(): KType = kotlin.reflect.typeOf<String>()
}
