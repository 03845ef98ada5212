package gh.traffialert.bubble

import kotlin.reflect.KType
import kotlin.reflect.typeOf

/**
 * typeOf keeps the String element type, not just a raw List.
 */
object SpeakClipsTypeProvider : () -> KType {
  override fun invoke(): KType {
    return typeOf<List<String>>()
  }
}
