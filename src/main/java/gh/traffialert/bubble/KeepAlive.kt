package gh.traffialert.bubble

import android.os.Build

/** Which maker's battery settings the app should explain. */
object KeepAlive {
    fun maker(): String = Build.MANUFACTURER.orEmpty().lowercase()
}
