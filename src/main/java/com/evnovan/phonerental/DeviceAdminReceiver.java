package com.evnovan.phonerental;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.Intent;

/**
 * Both callbacks only call Intrinsics.checkNotNullParameter on their arguments and keep no state.
 */
public final class DeviceAdminReceiver extends android.app.admin.DeviceAdminReceiver {

    @Override
    public final void onEnabled(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
    }

    @Override
    public final void onDisabled(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
    }
}
