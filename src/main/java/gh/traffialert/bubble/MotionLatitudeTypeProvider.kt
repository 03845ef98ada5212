package gh.traffialert.bubble

import kotlin.reflect.KType
import kotlin.reflect.typeOf

/**
 * A single shared object that supplies the reflected Double type.
 */
object MotionLatitudeTypeProvider : () -> KType {
  override fun invoke(): KType {
    return typeOf<Double>()
  }
}
