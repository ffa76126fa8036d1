package com.evnovan.phonerental;

import app.logging.ErrorLog;

import kotlin.jvm.internal.Intrinsics;

import app.kiosk.OverlayTimerStore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class BootReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Only boot-completed broadcasts act; any other action or a null intent does nothing.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent != null ? intent.getAction() : null)) {
            try {
                OverlayTimerStore store = OverlayTimerStore.INSTANCE;
                long expiryTime = OverlayTimerStore.getExpiryTime(context);
                // Writing the stored expiry back re-arms the timer after a reboot. Zero or less
                // means no session is running.
                if (expiryTime > 0L) {
                    store.setExpiryTime(context, expiryTime);
                    Log.d("Kiosk", "BootReceiver: re-armed expiry alarm (" + OverlayTimerStore.getRemainingSeconds(context) + "s left)");
                    return;
                }
            } catch (Exception e) {
                ErrorLog.log("BootReceiver failed: ", e.getMessage(), "Kiosk");
                return;
            }
        }
    }
}
