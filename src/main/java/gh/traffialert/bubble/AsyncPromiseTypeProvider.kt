/*
 * Supplies the KType of Expo's Promise each time this function object is invoked.
 */
package gh.traffialert.bubble

import expo.modules.kotlin.Promise
import kotlin.reflect.KType
import kotlin.reflect.typeOf

object AsyncPromiseTypeProvider : () -> KType {
  override fun invoke(): KType {
    return typeOf<Promise>()
  }
}
