package gh.traffialert.bubble

import kotlin.reflect.KType
import kotlin.reflect.typeOf

/**
 * A single shared object that supplies the reflected Double type.
 */
object BufferKmhTypeProvider : () -> KType {
  override fun invoke(): KType {
    return typeOf<Double>()
  }
}
