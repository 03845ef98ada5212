package gh.traffialert.bubble

import kotlin.reflect.KType
import kotlin.reflect.typeOf

/**
 * A single shared object that supplies the reflected Boolean type.
 */
object DrivePromptEnabledTypeProvider : () -> KType {
  override fun invoke(): KType {
    return typeOf<Boolean>()
  }
}
