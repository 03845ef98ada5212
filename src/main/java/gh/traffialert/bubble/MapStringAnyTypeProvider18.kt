/*
 * Returns the KType of a String-keyed map whose values may be null.
 */
package gh.traffialert.bubble

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object MapStringAnyTypeProvider18 : () -> KType {
  override fun invoke(): KType {
    return typeOf<Map<String, Any?>>()
  }
}
