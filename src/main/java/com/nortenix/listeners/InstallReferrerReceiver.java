/*
 * Broadcast receiver whose onReceive takes no action on the intent it gets.
 */
package com.nortenix.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
