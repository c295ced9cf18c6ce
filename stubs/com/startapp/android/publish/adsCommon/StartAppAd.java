/*
 * Stand-in for the StartApp ads SDK's StartAppAd (an ad service, not rebuilt here): it keeps the
 * calls SongListShow makes and shows no ad.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {

    public StartAppAd(Context context) {
    }

    public static void onBackPressed(Context context) {
    }
}
