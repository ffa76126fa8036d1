package com.evnovan.phonerental

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Fires at the rental's expiry and brings MainActivity to the front in a new task. */
class TimeExpiryReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        context.startActivity(Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
