package com.cyveria.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class CyveriaInstallReferrerReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Reading the extras unparcels them, so a malformed bundle ends here
            Bundle extras = intent.getExtras();
            if (extras != null) {
                extras.containsKey(null);
            }
        } catch (Exception ex) {
            return;
        }

        // Only handle install referrer broadcasts
        if (!"com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            return;
        }

        // Set the Broadcast Referrer String
        String sReferrer = intent.getStringExtra("referrer");
        CyveriaAPI.setBroadcastReferrerString(context, sReferrer);
    }
}
