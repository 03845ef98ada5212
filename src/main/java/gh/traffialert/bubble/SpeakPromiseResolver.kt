package gh.traffialert.bubble

import expo.modules.kotlin.Promise

/**
 * Adapts a string callback so the value resolves this promise.
 */
internal class SpeakPromiseResolver(private val promise: Promise) : (String) -> Unit {
  override fun invoke(outcome: String) {
    return promise.resolve(outcome)
  }
}
