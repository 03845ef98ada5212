package gh.traffialert.bubble

import expo.modules.kotlin.Promise

/**
 * Adapts a string callback so the value resolves this promise.
 */
internal class IntroPromiseResolver(private val promise: Promise) : (String) -> Unit {
  override fun invoke(result: String) {
    return promise.resolve(result)
  }
}
