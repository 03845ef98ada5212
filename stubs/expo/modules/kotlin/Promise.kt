/*
 * Stand-in for Expo modules core, which no registry reachable here serves: the promise that an
 * async module function settles. Only the member this project calls.
 */
package expo.modules.kotlin

interface Promise {
  fun resolve(value: Any?)
}
