/*
 * Reacts to headset-plug broadcasts. When the headset is reported removed while a song plays, it
 * pauses the service and sets the player screen's button back to the play icon.
 */
package com.evnovia.musixequ;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by ServiceMusic for HEADSET_PLUG: unplugging (state 0) pauses a playing song.
 */
public class HeadPhoneReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing state extra reads as -1, so only an explicit 0 acts; plugging a headset in
        // (state 1) does nothing.
        if (intent.getIntExtra("state", -1) == 0 && PlayerActivities.musicSrv != null && PlayerActivities.musicSrv.isPng()) {
            PlayerActivities.musicSrv.pausePlayer();
            PlayerActivities.playbtn.setImageResource(R.drawable.play);
        }
    }
}
