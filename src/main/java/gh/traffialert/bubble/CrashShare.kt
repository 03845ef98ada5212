/*
 * Builds SOS messages for emergency contacts and opens an app to send them. Contacts come from
 * JSON through parseContacts, which normalizes their phone numbers. chatMessage and smsMessage
 * wrap a link from buildLink, which carries the coordinates, the UTC time, an optional first name
 * and the alert kind. openMessage tries WhatsApp, then an sms: URI, then a share chooser, and
 * returns false only when every attempt fails.
 */
package gh.traffialert.bubble

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.absoluteValue
import org.json.JSONArray

object CrashShare {
    const val PAGE = "https://sos.example/sos/"

    data class Contact(val id: String, val name: String, val phone: String)
    data class Location(val latitude: Double, val longitude: Double)

    /**
     * Malformed JSON yields an empty list. Non-object rows and rows whose phone normalizes to
     * empty are skipped, a missing id falls back to the array index, and the cap of five is
     * applied after filtering.
     */
    fun parseContacts(json: String): List<Contact> = runCatching {
        val rows = JSONArray(json)
        (0 until rows.length()).mapNotNull { index ->
            val row = rows.optJSONObject(index) ?: return@mapNotNull null
            val phone = normalizePhone(row.optString("phone"))
            if (phone.isEmpty()) return@mapNotNull null
            Contact(
                id = row.optString("id").ifEmpty { index.toString() },
                name = row.optString("name"),
                phone = phone,
            )
        }.take(5)
    }.getOrDefault(emptyList())

    fun firstNameOf(value: String): String {
        // Control characters are stripped and whitespace collapsed before the first word is taken.
        val clean = value.replace(Regex("[\\u0000-\\u001F\\u007F]"), "").replace(Regex("\\s+"), " ").trim()
        if (clean.isEmpty()) return ""
        val first = clean.split(" ").firstOrNull().orEmpty()
        // A first word shaped like a phone number, e.g. "+233-555-1234", is dropped so a number
        // never appears as a name.
        if (Regex("^\\+?\\d[\\d-]{5,}$").matches(first)) return ""
        return first.take(24)
    }

    fun isLocation(lat: Double, lng: Double): Boolean =
        lat.isFinite() && lng.isFinite() && lat.absoluteValue <= 90 && lng.absoluteValue <= 180

    /**
     * Locale.US keeps the decimal point a '.', e.g. 5.6037168 becomes "5.60372".
     */
    fun formatCoord(value: Double): String = "%.5f".format(Locale.US, value)

    /**
     * A new formatter is built on each call and pinned to UTC, so the output does not depend on
     * the device time zone.
     */
    fun isoTime(atMs: Long): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }.format(Date(atMs))

    /**
     * Drops separators and seconds to keep the SMS link short.
     */
    fun compactTime(atMs: Long): String =
        SimpleDateFormat("yyyyMMdd'T'HHmm'Z'", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }.format(Date(atMs))

    /**
     * Compact mode uses the short time and never adds the name. Any kind other than "crash" is
     * sent as "manual".
     */
    fun buildLink(location: Location, atMs: Long, firstName: String, kind: String, compact: Boolean): String {
        val t = if (compact) compactTime(atMs) else isoTime(atMs)
        return buildString {
            append(PAGE).append('?')
            append("l=").append(formatCoord(location.latitude)).append(',').append(formatCoord(location.longitude))
            append("&t=").append(t)
            val name = firstNameOf(firstName)
            if (name.isNotEmpty() && !compact) append("&n=").append(Uri.encode(name))
            append("&k=").append(if (kind == "crash") "crash" else "manual")
        }
    }

    fun chatMessage(location: Location, atMs: Long, firstName: String, kind: String): String {
        val link = buildLink(location, atMs, firstName, kind, compact = false)
        return if (kind == "crash") {
            "TraffiAlert sent this after a possible crash, and I didn't cancel the alert.\n\n" +
                "I made you my emergency contact because I trust you with my location. Please come to my rescue.\n\n" +
                "I'm here: $link"
        } else {
            "I made you my emergency contact because I trust you with my location. " +
                "If you get this, please come to my rescue.\n\nI'm here: $link"
        }
    }

    fun smsMessage(location: Location, atMs: Long, firstName: String, kind: String): String {
        val link = buildLink(location, atMs, firstName, kind, compact = true)
        val name = firstNameOf(firstName)
        val prefix = if (name.isNotEmpty()) "SOS from $name:" else "SOS:"
        return "$prefix I need help. Please come to my rescue. $link"
    }

    /**
     * Falls back from the trimmed name to the phone, then to "Contact".
     */
    fun contactLabel(contact: Contact): String =
        contact.name.trim().ifEmpty { contact.phone.ifEmpty { "Contact" } }

    /**
     * Three labels A, B and C become "A, B and C".
     */
    fun contactNames(contacts: List<Contact>): String {
        val names = contacts.map(::contactLabel)
        return when (names.size) {
            0 -> ""
            1 -> names.first()
            2 -> "${names[0]} and ${names[1]}"
            else -> "${names.dropLast(1).joinToString(", ")} and ${names.last()}"
        }
    }

    /**
     * "+1 (555) 12+3" first becomes "+155512+3", then "+1555123" once the non-leading plus is
     * removed.
     */
    fun normalizePhone(phone: String): String =
        phone.replace(Regex("[^\\d+]"), "").replace(Regex("(?!^)\\+"), "")

    /**
     * "024 123 4567" normalizes to "0241234567", which has 10 digits and a leading 0, so it
     * becomes "233241234567".
     */
    fun whatsappNumber(phone: String): String? {
        var digits = normalizePhone(phone)
        if (digits.isEmpty()) return null
        if (digits.startsWith("00")) digits = digits.drop(2)
        if (digits.startsWith("+")) digits = digits.drop(1)
        // Local numbers with a leading 0 get the 233 country code
        if (digits.startsWith("0") && digits.length in 9..11) digits = "233" + digits.drop(1)
        // Only digits remain, and the result is null unless it has 8 to 15 of them.
        digits = digits.replace(Regex("\\D"), "")
        return digits.takeIf { it.length in 8..15 }
    }

    /**
     * Either package counts. A lookup that throws, as it does for a missing package, counts as not
     * installed.
     */
    fun whatsappInstalled(context: Context): Boolean = listOf("com.whatsapp", "com.whatsapp.w4b").any { pkg ->
        runCatching {
            // API 33 and later use the PackageInfoFlags overload.
            if (Build.VERSION.SDK_INT >= 33) {
                context.packageManager.getPackageInfo(pkg, PackageManager.PackageInfoFlags.of(0))
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getPackageInfo(pkg, 0)
            }
            true
        }.getOrDefault(false)
    }

    /**
     * Returns false when starting the activity throws, e.g. when no app handles the URL. NEW_TASK
     * is added because the context may not be an activity.
     */
    private fun startView(context: Context, url: String): Boolean = runCatching {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        true
    }.getOrDefault(false)

    fun openMessage(context: Context, contact: Contact?, message: String): Boolean {
        if (contact != null && whatsappInstalled(context)) {
            val number = whatsappNumber(contact.phone)
            if (number != null && startView(context, "https://wa.me/$number?text=${Uri.encode(message)}")) return true
        }
        if (contact != null && startView(context, "sms:${contact.phone}?body=${Uri.encode(message)}")) return true
        // Last resort, also used when contact is null: a share sheet with no recipient.
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, message)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        return runCatching {
            // The chooser is the intent actually started, so it needs its own NEW_TASK flag.
            context.startActivity(Intent.createChooser(intent, "Send SOS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            true
        }.getOrDefault(false)
    }
}
