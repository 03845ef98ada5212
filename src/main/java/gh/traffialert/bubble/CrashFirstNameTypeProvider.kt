package gh.traffialert.bubble

import kotlin.reflect.KType
import kotlin.reflect.typeOf

/**
 * A single shared object that supplies the reflected String type.
 */
object CrashFirstNameTypeProvider : () -> KType {
  override fun invoke(): KType {
    return typeOf<String>()
  }
}
