package gh.traffialert.bubble

import kotlin.reflect.KType

/**
 * Supplies the [KType] of a String argument of the module definition.
 */
object UpdateSpeedTypeProvider : () -> KType
{
    // typeOf is reified, so this non-nullable String type is fixed at compile time.
    override fun invoke(): KType = kotlin.reflect.typeOf<String>()
}
