package gh.traffialert.bubble

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinitionData
import java.util.concurrent.FutureTask

/**
 * The Expo module "SpeedBubble": a floating speed card over other apps, plus the switches of the
 * off-screen feed, the alert service, the drive prompt, crash detection, voice and the intro.
 */
class SpeedBubbleModule : Module() {

  @Volatile var alive = false
  var bubble: View? = null
  var speedView: TextView? = null
  internal var motion: BubbleMotion? = null
  internal var dismissTarget: DismissTarget? = null
  var limitKmh = 0.0
  var bufferKmh = 10.0
  var lastLimitForBounce = -1.0

  private var warningView: TextView? = null
  private var limitView: TextView? = null
  private var speedBox: View? = null
  private var feed: BubbleSpeedFeed? = null
  private val main = Handler(Looper.getMainLooper())

  private val context: Context get() = appContext.reactContext

  override fun definition(): ModuleDefinitionData = ModuleDefinition {
    Name("SpeedBubble")
    Events("onBubbleStop", "onDriving", AlertFeed.EVENT, "onCrash")

    OnCreate {
      val app = appContext.reactContext
      alive = true
      BubbleController.emitter = { name, body ->
        @Suppress("UNCHECKED_CAST")
        sendEvent(name, body as? Map<String, Any?> ?: emptyMap())
        true
      }
      CrashWatch.emitter = { sendEvent("onCrash", it) }
      BubbleController.hideOverlay = RemoveOnMainUnitThunk(this@SpeedBubbleModule)
      BubbleController.screenListeners.add { onScreen ->
        AlertFeed.refresh(app)
        if (onScreen) {
          BubbleController.clearTaskHeld(app)
          BubbleController.setDragDismissed(app, false)
        }
      }
      appContext.currentActivity?.let { main.post(StartBubbleRunnable(this, app, it)) }
      DrivingWatch.start(app)
    }

    // A Start tap while the activity is alive arrives as a new intent; consumeDriveStart reads it.
    OnNewIntent { intent ->
      if (intent.action == DrivePrompt.ACTION_START) DrivePrompt.pendingStart = true
    }

    Function(
      "show", ShowSpeedTypeProvider, ShowWarningTypeProvider, ShowStyleTypeProvider,
      body = ShowFunction(this, this@SpeedBubbleModule),
    )
    Function(
      "update", UpdateSpeedTypeProvider, UpdateWarningTypeProvider, UpdateStyleTypeProvider,
      body = UpdateFunction(this, this@SpeedBubbleModule),
    )
    Function("hide") { onMainSync(RemoveOnMainThunk(this@SpeedBubbleModule)) }
    Function("setLimit", LimitKmhTypeProvider, BufferKmhTypeProvider) { args ->
      main.post(LimitUpdateRunnable(this@SpeedBubbleModule, args[0] as Double, args[1] as Double))
    }
    Function("clearUserStopped", body = SetUserStoppedFalseFunction())
    Function("isXiaomiFamily", body = IsXiaomiFamilyFunction())
    Function("keepAliveMaker", body = KeepAliveMakerFunction())

    Function("setAlertFeedWanted", AlertFeedWantedTypeProvider) { args ->
      AlertFeed.setWanted(context, args[0] as Boolean)
    }
    Function("alertFeedRunning", body = AlertFeedRunningFunction())
    Function("setAlertServiceWanted", AlertServiceWantedTypeProvider) { args ->
      val wanted = args[0] as Boolean
      AlertService.setWanted(context, wanted)
      wanted && AlertService.start(context, fromForeground = true)
    }
    Function("alertServiceRunning", body = AlertServiceRunningFunction())
    Function("setDrivePrompt", DrivePromptEnabledTypeProvider) { args ->
      val enabled = args[0] as Boolean
      DrivePrompt.setEnabled(context, enabled)
      if (enabled) DrivingWatch.start(context)
      else if (!AlertService.isWanted(context)) DrivingWatch.stop(context)
      enabled
    }
    Function("consumeDriveStart") { DrivePrompt.consumeStart(appContext.currentActivity?.intent) }
    Function("endCurrentDrive") { DrivePrompt.endCurrentDrive(context) }

    Function(
      "setCrashConfig", CrashEnabledTypeProvider, CrashFirstNameTypeProvider, CrashContactsTypeProvider,
    ) { args ->
      CrashWatch.setConfig(context, args[0] as Boolean, args[1] as String, args[2] as String)
    }
    Function(
      "updateMotion", MotionDrivingTypeProvider, MotionSpeedTypeProvider, MotionLatitudeTypeProvider,
      MotionLongitudeTypeProvider, MotionAtTypeProvider,
    ) { args ->
      CrashWatch.updateMotion(
        context, args[0] as Boolean, args[1] as Double, args[2] as Double, args[3] as Double,
        (args[4] as Double).toLong(),
      )
    }
    Function("claimCrash", body = ClaimCrashWatchFunction())
    Function("cancelCrash") { CrashWatch.cancel(context) }
    Function("crashSent") { CrashWatch.sendNow(context) }

    AsyncFunction("speak", SpeakClipsTypeProvider, AsyncPromiseTypeProvider) { args ->
      @Suppress("UNCHECKED_CAST")
      AlertVoice.speak(context, args[0] as List<String>, SpeakPromiseResolver(args[1] as Promise))
    }
    Function("stopVoice", body = StopVoiceFunction())
    AsyncFunction("playIntro", AsyncPromiseTypeProvider) { args ->
      IntroVideoActivity.onDone = IntroPromiseResolver(args[0] as Promise)
      context.startActivity(Intent(context, IntroVideoActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
  }

  /** Runs [block] on the main thread and waits for its result. */
  fun <T> onMainSync(block: () -> T): T {
    if (Looper.myLooper() == Looper.getMainLooper()) return block()
    val task = FutureTask(block)
    main.post(task)
    return task.get()
  }

  fun normalizeStyle(style: String): String =
    if (style.trim().equals("small", ignoreCase = true)) "small" else "big"

  fun showOnMain(speed: String, warning: String, style: String): Boolean {
    val context = context
    if (!Settings.canDrawOverlays(context) || BubbleController.isDragDismissed(context) ||
      BubbleController.taskHeld(context)
    ) return false
    removeOnMain()
    val manager = context.getSystemService(WindowManager::class.java) ?: return false
    val layout = if (style == "small") R.layout.alert_card_small else R.layout.alert_card_big
    val card = LayoutInflater.from(context).inflate(layout, null) as LinearLayout
    val density = context.resources.displayMetrics.density
    val params = WindowManager.LayoutParams(
      WindowManager.LayoutParams.WRAP_CONTENT,
      WindowManager.LayoutParams.WRAP_CONTENT,
      WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
      WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
      PixelFormat.TRANSLUCENT,
    ).apply {
      gravity = Gravity.TOP or Gravity.START
      x = (16 * density).toInt()
      y = (120 * density).toInt()
    }
    card.setOnTouchListener(BubbleTouchListener(this, params, card, context, manager, density))
    manager.addView(card, params)
    bubble = card
    val speedText = card.findViewById<TextView>(R.id.alert_speed)!!
    speedView = speedText
    speedBox = card.findViewById(R.id.alert_speed_box)
    limitView = card.findViewById(R.id.alert_limit)
    warningView = card.findViewById(R.id.alert_title)
    motion = BubbleMotion(
      card, card.findViewById(R.id.alert_avatar), speedText,
      card.background?.mutate() as? GradientDrawable, CARD_STROKE, density,
    ).also { it.entrance() }
    updateOnMain(speed, warning, style)
    feed = BubbleSpeedFeed { kph ->
      val label = BubbleSpeedRules.label(kph)
      if (speedView?.text?.toString() != label) {
        speedView?.text = label
        motion?.speedChanged()
      }
      colourSpeed(kph)
    }.also { it.start(context) }
    return true
  }

  /** Sets the card's texts; the speed only while the live feed has no fresh speed. */
  fun updateOnMain(speed: String, warning: String, style: String): Boolean {
    val speedText = speedView ?: return false
    if (feed?.isFresh() != true) speedText.text = speed
    warningView?.text = warning
    colourSpeed(speedText.text.toString().trim().toDoubleOrNull())
    return true
  }

  fun colourSpeed(kmh: Double?) {
    val zone = BubbleSpeedRules.zone(kmh, limitKmh, bufferKmh)
    speedBox?.setBackgroundResource(
      when (zone) {
        BubbleSpeedRules.ZONE_OVER -> R.drawable.alert_box_over
        BubbleSpeedRules.ZONE_BUFFER -> R.drawable.alert_box_buffer
        else -> R.drawable.alert_box_ok
      }
    )
    limitView?.let {
      it.visibility = if (limitKmh > 0) View.VISIBLE else View.GONE
      it.text = BubbleSpeedRules.label(limitKmh)
    }
    motion?.zoneChanged(zone)
  }

  fun removeOnMain() {
    motion?.release()
    motion = null
    feed?.stop(context)
    feed = null
    bubble?.let { card ->
      runCatching { context.getSystemService(WindowManager::class.java)?.removeView(card) }
    }
    bubble = null
    speedView = null
    speedBox = null
    limitView = null
    warningView = null
    dismissTarget?.hide()
  }

  /** Whether the touch falls on the card's stop control, in the card's own layout. */
  fun hitStop(event: MotionEvent): Boolean {
    val card = bubble as? ViewGroup ?: return false
    val stop = card.findViewById<View>(R.id.alert_label) ?: return false
    val area = Rect().also { stop.getDrawingRect(it); card.offsetDescendantRectToMyCoords(stop, it) }
    return area.contains(event.x.toInt(), event.y.toInt())
  }

  fun stopFromTap() {
    BubbleController.userStopped = true
    removeOnMain()
    AlertFeed.refresh(context)
    sendEvent("onBubbleStop")
  }

  fun openAppFromTap() {
    val launch = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
    runCatching { context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
  }

  fun dismissFromDrag() {
    BubbleController.setDragDismissed(context, true)
    removeOnMain()
  }

  private companion object {
    val CARD_STROKE = Color.parseColor("#FFFFFF")
  }
}
