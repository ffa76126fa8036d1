package app.kiosk

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.evnovan.phonerental.OverlayService
import com.evnovan.phonerental.TimeExpiryReceiver
import app.logging.ErrorLog

/**
 * Expiry is stored as wall-clock epoch milliseconds under "kiosk_overlay". A value of 0 means no
 * expiry is set.
 */
object OverlayTimerStore {
    @JvmStatic
    fun getExpiryTime(context: Context): Long {
        return context.getSharedPreferences("kiosk_overlay", Context.MODE_PRIVATE)
            .getLong("overlay_expiry_ms", 0L)
    }

    @JvmStatic
    fun getRemainingSeconds(context: Context): Int {
        val exp = getExpiryTime(context)
        if (exp <= 0L) return 0
        // Integer division truncates. An expiry 90,500 ms ahead gives 90, and anything under 1,000
        // ms ahead gives 0.
        val remaining = ((exp - System.currentTimeMillis()) / 1000L).toInt()
        return if (remaining > 0) remaining else 0
    }

    fun scheduleAlarm(context: Context, expiryMs: Long) {
        try {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val pi = PendingIntent.getBroadcast(
                context, 7788,
                Intent(context, TimeExpiryReceiver::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            // Every call builds the same request code and intent, so this reschedules or cancels
            // one single alarm. An expiry at or before now, including 0, cancels it.
            if (expiryMs > System.currentTimeMillis()) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, expiryMs, pi)
            } else {
                alarmManager.cancel(pi)
            }
        } catch (e: Exception) {
            ErrorLog.log("TimerStore.scheduleAlarm failed: ", e.message, "Kiosk")
        }
    }

    /**
     * Synchronized so that concurrent callers apply the pref write, service update and alarm as
     * one ordered step.
     */
    @Synchronized
    fun setExpiryTime(context: Context, expiryMs: Long) {
        context.getSharedPreferences("kiosk_overlay", Context.MODE_PRIVATE).edit()
            .putLong("overlay_expiry_ms", expiryMs).apply()

        // Failures here are swallowed so the alarm below is still scheduled.
        try {
            val service = OverlayService.instance
            if (service != null) {
                service.setExpiryMs(expiryMs)
            }
        } catch (e: Exception) {}

        scheduleAlarm(context, expiryMs)
    }
}
