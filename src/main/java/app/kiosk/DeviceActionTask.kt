package app.kiosk

import app.results.ErrorCallbackRunnable
import app.logging.ErrorLog
import app.ui.UiRunnable
import kotlin.jvm.internal.Ref.BooleanRef
import app.channel.ResultCallback
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import com.evnovan.phonerental.MainActivity
import java.net.InetAddress
import java.net.UnknownHostException

/**
 * Runs one of three actions chosen by action and posts its result to callback on the UI thread. It
 * blocks on processes, sleeps and DNS lookups, so it must not run on the UI thread.
 */
class DeviceActionTask(
        val activity: MainActivity,
        val callback: ResultCallback,
        val action: Int
    ) : Runnable {

        override fun run() {
            when (action) {
                0 -> { // powerOffDevice
                    val success = BooleanRef()
                    // Tries every command under every su location in order. A missing binary makes
                    // exec throw, and that pair is skipped. The first exit status of 0 leaves both
                    // loops.
                    val suPaths = listOf("su", "/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su", "/magisk/.core/bin/su", "/data/adb/magisk/busybox", "/debug_ramdisk/su")
                    val shutdownCmds = listOf("reboot -p", "svc power shutdown", "setprop sys.powerctl shutdown")
                    
                    suLoop@ for (su in suPaths) {
                        for (cmd in shutdownCmds) {
                            try {
                                val process = Runtime.getRuntime().exec(arrayOf(su, "-c", cmd))
                                if (process.waitFor() == 0) {
                                    success.element = true
                                    break@suLoop
                                }
                            } catch (e: Exception) {
                                // This su path or command is not available, try next
                            }
                        }
                    }
                    // Reached only when no su command exited with 0. The shutdown intent needs a
                    // system permission. Success here means startActivity did not throw, not that
                    // the device powered off.
                    if (!success.element) {
                        try {
                            val intent = Intent("android.intent.action.ACTION_REQUEST_SHUTDOWN").apply {
                                putExtra("android.intent.extra.KEY_CONFIRM", false)
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            }
                            activity.startActivity(intent)
                            success.element = true
                        } catch (e: Exception) {
                            ErrorLog.log("powerOffDevice failed (no root / no SHUTDOWN perm): ", e.message, "Kiosk")
                        }
                    }
                    activity.runOnUiThread(UiRunnable(25, callback, success))
                }

                1 -> { // scanNetworks
                        try {
                            val wifiManager = activity.getApplicationContext()
                                .getSystemService(Context.WIFI_SERVICE) as WifiManager

                            // Ensure WiFi is enabled
                            if (!wifiManager.isWifiEnabled) {
                                wifiManager.setWifiEnabled(true)
                                // Both sleeps are fixed delays, not waits for a state change.
                                // getScanResults returns whatever the last completed scan
                                // produced.
                                Thread.sleep(1500) // Wait for WiFi to stabilize
                            }

                            // Force a fresh scan
                            wifiManager.startScan()
                            Thread.sleep(2000) // Give it time to complete

                            val results = wifiManager.getScanResults()
                            // The connected SSID comes back wrapped in quotes, and they are
                            // stripped so it can equal ScanResult.SSID. When not connected,
                            // Android reports a placeholder that matches no scan entry.
                            val currentSsid = wifiManager.connectionInfo?.ssid?.replace("\"", "") ?: ""

                            // Entries with an empty SSID are dropped. distinctBy keeps the first
                            // entry per SSID in scan order, because it runs before sorting.
                            val formattedResults = results
                                .filter { it.SSID.isNotEmpty() }
                                .distinctBy { it.SSID }
                                .sortedByDescending { it.level }
                                .map { result ->
                                    mapOf(
                                        Pair(
                                            "ssid",
                                            result.SSID
                                        ),
                                        Pair(
                                            "level",
                                            result.level
                                        ),
                                        Pair(
                                            "secure",
                                            result.capabilities.contains("WPA") || result.capabilities.contains(
                                                "WEP"
                                            )
                                        ),
                                        Pair(
                                            "connected",
                                            result.SSID == currentSsid
                                        )
                                    )
                                }

                            activity.runOnUiThread(UiRunnable(24, callback, formattedResults))
                        } catch (e: Exception) {
                            // Any failure, including permission errors, is reported as error code
                            // 2.
                            activity.runOnUiThread(
                                ErrorCallbackRunnable(
                                    callback,
                                    2
                                )
                            )
                        }
                }

                else -> { // checkIsolationStatus
                        // Yields one of "no_internet", "blocked", "open" or "error".
                        val statusStr: String = try {
                            val ip1 = try {
                                InetAddress.getByName("google.com").hostAddress ?: ""
                            } catch (e: Exception) { "" }

                            if (ip1.isEmpty()) {
                                // google.com does not resolve
                                "no_internet"
                            } else {
                                var ip2 = ""
                                try {
                                    val resolved = InetAddress.getByName("doubleclick.net").hostAddress
                                    if (resolved != null) ip2 = resolved
                                } catch (e: UnknownHostException) {
                                    // A name that does not resolve is treated as sinkholed. Any
                                    // other lookup failure leaves ip2 empty, which is also counted
                                    // as blocked.
                                    ip2 = "0.0.0.0"
                                } catch (e: Exception) {
                                }
                                // Ad domain empty, sinkholed or pointing at loopback = blocked
                                if (ip2.isEmpty() || ip2 == "0.0.0.0" || ip2 == "::" || ip2 == "::1" ||
                                    ip2.startsWith("127.")
                                ) "blocked" else "open"
                            }
                        } catch (e: Exception) {
                            "error"
                        }
                        activity.runOnUiThread(UiRunnable(23, callback, statusStr))
                }
            }
        }
    }
