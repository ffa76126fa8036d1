package com.evnovan.phonerental;

import N3.g_2;

import android.content.Context;
import android.content.Intent;

/**
 * Both callbacks only call g_2.e on their arguments and keep no state.
 */
public final class DeviceAdminReceiver extends android.app.admin.DeviceAdminReceiver {

    @Override
    public final void onEnabled(Context context, Intent intent) {
        g_2.e(context, "context");
        g_2.e(intent, "intent");
    }

    @Override
    public final void onDisabled(Context context, Intent intent) {
        g_2.e(context, "context");
        g_2.e(intent, "intent");
    }
}
