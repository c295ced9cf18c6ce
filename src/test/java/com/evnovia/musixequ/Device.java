/*
 * Fakes the device around the app for tests. A MediaStore provider returns fixed audio rows, each
 * file path gets one minute of media so the shadow player can play it, and a ServiceMusic instance
 * is created before each test and offered for binding. Helpers launch the player with permission
 * granted, click views, and advance the main looper's clock. They also press notification buttons
 * by recovering their PendingIntents and open the song list or a row's popup. The helpers set the
 * fields player and service, which subclasses use.
 */
package com.evnovia.musixequ;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.app.Dialog;
import android.app.PendingIntent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import database.DatabaseHandler;

import helper.Song;

import static org.junit.Assert.assertEquals;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * What a device gives the app: MediaStore audio rows (with a duplicate title), a minute of media
 * for each file, the storage permission and the bound ServiceMusic. Sorted, the songs are
 * Alpha (0), My Song (1), beta (2).
 */
public class Device {
    /**
     * Rows come back in this order with ids 1 to 4. The tests expect the two titles that differ
     * only in case to leave three songs after loading.
     */
    static final String[][] AUDIO = {
            {"beta", "Ann", "/sdcard/Music/beta.mp3"},
            {"Alpha", "Bob", "/sdcard/Music/Alpha.mp3"},
            {"My Song", "Cy", "/sdcard/Music/My Song.mp3"},
            {"alpha", "Dup", "/sdcard/Music/alpha2.mp3"}};

    Application app = RuntimeEnvironment.getApplication();
    ServiceController<ServiceMusic> serviceController;
    ServiceMusic service;
    PlayerActivities player;

    /** MediaStore as the device has it; inserts (a ringtone) are kept. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static so tests can read what the app inserted; it is cleared before each test.
         */
        static final List<ContentValues> inserted = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA});
            // Ignores projection, selection and sort, so any ordering of songs comes from the app
            // itself.
            for (int i = 0; i < AUDIO.length; i++) cursor.addRow(new Object[]{i + 1, AUDIO[i][0], AUDIO[i][1], AUDIO[i][2]});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            // Returned ids start at 101 and increase with each insert.
            return ContentUris.withAppendedId(uri, 100 + inserted.size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return "audio/mp3";
        }
    }

    @Before
    public void setUpDevice() {
        MediaProvider.inserted.clear();
        // Registers under the "media" authority that MediaStore URIs use, so the app's queries
        // reach this provider.
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        for (String[] audio : AUDIO) {
            // A duration of 60000 ms with no preparation delay, so each song ends after one minute
            // of idle time.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio[2]), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        // Clears the static service left over from an earlier test.
        PlayerActivities.musicSrv = null;
        serviceController = Robolectric.buildService(ServiceMusic.class).create();
        service = serviceController.get();
        // Any bindService call for ServiceMusic receives this instance's binder, so the activity
        // connects to the same service the test holds.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ServiceMusic.class), service.onBind(null));
    }

    void favourites(String... titles) {
        // addData stores only the title, so the other constructor arguments have no effect.
        for (String title : titles) new DatabaseHandler(app).addData(new Song(0, title, "", "", true, 0));
    }

    /** Starts the player as the launcher does, with the storage permission granted. */
    PlayerActivities launch(Intent intent) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // setup takes the activity through create, start, resume and visible.
        player = Robolectric.buildActivity(PlayerActivities.class, intent).setup().get();
        // Runs the queued bind callback so musicSrv is set before the test acts.
        idle(0);
        return player;
    }

    PlayerActivities launch() {
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    void click(int id) {
        player.findViewById(id).performClick();
        // 100 ms is enough for one progress update and any other posted work.
        idle(100);
    }

    /** A notification button: its PendingIntent's intent, routed by the manifest to the service. */
    void press(int requestCode, String action) {
        // FLAG_NO_CREATE returns only an existing PendingIntent, so this finds the one the
        // notification built with the same request code and action.
        PendingIntent button = PendingIntent.getService(app, requestCode, new Intent(action), PendingIntent.FLAG_NO_CREATE);
        Intent intent = shadowOf(button).getSavedIntent();
        // Checks that the manifest routes the action to ServiceMusic before delivering the intent
        // to the test's service instance.
        assertEquals(ServiceMusic.class.getName(), app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        service.onStartCommand(intent, 0, 1);
        idle(100);
    }

    /** The song list as the player's list button opens it. */
    SongListShow openList() {
        launch();
        click(R.id.listbtn);
        // Builds the list activity from the intent the list button started.
        return open(SongListShow.class, shadowOf(player).getNextStartedActivityForResult().intent).get();
    }

    /** The popup of a song row's button. */
    Dialog popup(SongListShow list, int position) {
        // Renders the row with no recycled view and clicks its menu button, then returns the
        // dialog that click showed.
        SongListShow.adapter.getView(position, null, list.lv).findViewById(R.id.song_menu).performClick();
        return ShadowDialog.getLatestDialog();
    }

    static void idle(long millis) {
        // Advances the main looper's clock, running everything that falls due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static <T extends android.app.Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup();
    }
}
