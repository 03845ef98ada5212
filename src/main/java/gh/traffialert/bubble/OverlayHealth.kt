package gh.traffialert.bubble

import android.os.Build

/** Device facts that decide how overlay permission is explained. */
object OverlayHealth {
    private val XIAOMI_FAMILY = setOf("xiaomi", "redmi", "poco")

    /** Xiaomi, Redmi and POCO phones guard overlays with an extra permission of their own. */
    fun isXiaomiFamily(): Boolean =
        listOf(Build.MANUFACTURER, Build.BRAND).any { it.orEmpty().lowercase() in XIAOMI_FAMILY }
}
