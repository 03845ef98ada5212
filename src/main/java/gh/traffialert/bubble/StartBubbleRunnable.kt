/*
 * Starts screen watching for the current activity, then refreshes the alert feed; separate
 * runCatching blocks swallow either failure, so the refresh still runs.
 */
package gh.traffialert.bubble

import android.app.Activity
import android.app.Application
import expo.modules.kotlin.modules.ModuleDefinitionBuilder

internal class StartBubbleRunnable(
  private val builder: ModuleDefinitionBuilder,
  private val application: Application,
  private val current: Activity
) : Runnable {
  override fun run() {
    runCatching { BubbleController.watchScreens(application, current) }
    runCatching { AlertFeed.refresh(application) }
  }
}
