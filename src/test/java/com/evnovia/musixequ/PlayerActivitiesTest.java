/*
 * Robolectric tests of the player screen against the faked device. They cover loading songs and
 * favourites after the permission grant, the play, next, previous, repeat and shuffle buttons, and
 * the progress bar. They also cover the notification and its buttons, unplugging headphones,
 * opening a file from another app, the update notice and shutting down. Each test launches the
 * player, then acts through views, broadcasts or notification intents. It advances the looper with
 * idle and checks the service's index and playing state or the views.
 */
package com.evnovia.musixequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivitiesTest extends Device {

    /**
     * Resource id that the play button's current drawable was created from.
     */
    private int playIcon() {
        return shadowOf(PlayerActivities.playbtn.getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherAsksForStorageThenLoadsSongsBindsServiceAndShowsCurrentSong() {
        favourites("My Song");
        // Built directly rather than through launch, so the permission is still missing and the
        // request is made.
        player = Robolectric.buildActivity(PlayerActivities.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE};
        assertEquals(storage[0], shadowOf(player).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(storage);
        player.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        idle(0);

        // Four MediaStore rows, one a case-only duplicate, give three songs; index 1 is My Song in
        // sorted order.
        assertEquals(3, PlayerActivities.songsList.size());
        assertTrue(PlayerActivities.songsList.get(1).getFav());
        assertEquals("My Song", PlayerActivities.listfav_song.get(0).getTitle());
        assertSame(service, PlayerActivities.musicSrv);
        // The service starts at index 0, so Alpha is shown without anything playing.
        assertEquals("Alpha", text(R.id.songtitle));
    }

    @Test
    public void playButtonPlaysPausesAndResumes() {
        launch();
        // The first press starts the current song because no song title is set yet.
        click(R.id.playbtn);
        assertTrue(service.isPng());
        assertEquals(R.drawable.pause, playIcon());
        click(R.id.playbtn);
        assertFalse(service.isPng());
        assertEquals(R.drawable.play, playIcon());
        click(R.id.playbtn);
        assertTrue(service.isPng());
    }

    @Test
    public void nextPreviousAndShuffleButtons() {
        launch();
        click(R.id.nextbtn);
        assertEquals(1, service.getSongIndex());
        assertEquals("My Song", text(R.id.songtitle));
        click(R.id.previousbtn);
        assertEquals(0, service.getSongIndex());
        click(R.id.shufflebtn);
        assertTrue(PlayerActivities.isShuffle);
        click(R.id.nextbtn);
        // Only leaving index 0 is checked; the exact index after shuffle is not fixed by this
        // test.
        assertTrue(service.getSongIndex() != 0);
    }

    @Test
    public void trackEndRepeatsWithRepeatOnAndOtherwiseMovesOn() {
        launch();
        click(R.id.playbtn);
        click(R.id.repeatbtn);
        // 61 s runs past the one-minute media, so the song completes once; with repeat on, the
        // same index plays again.
        idle(61000);
        assertEquals(0, service.getSongIndex());
        assertTrue(service.isPng());
        click(R.id.repeatbtn);
        // With repeat off, completion moves on to index 1 and playback continues.
        idle(61000);
        assertEquals(1, service.getSongIndex());
        assertTrue(service.isPng());
    }

    @Test
    public void progressFollowsPlaybackAndDraggingTheBarSeeks() {
        launch();
        click(R.id.playbtn);
        // At 5 s into a 60 s song, the labels read 0:05 and 1:00 and the bar reads 8 (8.33
        // percent).
        idle(5000);
        assertEquals("0:05", text(R.id.currenttime));
        assertEquals("1:00", text(R.id.totaltime));
        assertEquals(8, player.songProgressBar.getProgress());
        SeekBar bar = player.songProgressBar;
        bar.setProgress(50);
        // Calls the listener directly because setProgress does not end a touch. 50 percent of
        // 60000 ms should seek to 30000.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle(0);
        assertEquals(30000, service.getPosn());
    }

    @Test
    public void notificationShowsTheSongAndItsButtonsDriveThePlayer() {
        launch();
        click(R.id.playbtn);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("CHANEL1", notification.getChannelId());
        assertEquals("CHANEL1", manager.getNotificationChannel("CHANEL1").getId());
        // Inflates the notification's RemoteViews so the title can be read.
        View bar = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals("Alpha", ((TextView) bar.findViewById(R.id.title)).getText().toString());

        // Request codes pair with actions as the notification builds them: 1 play/pause, 2
        // previous, 3 next, 4 ACTION_RESUME1, 5 close.
        press(1, ServiceMusic.ACTION_PLAY_PAUSE);
        assertFalse(service.isPng());
        press(3, ServiceMusic.ACTION_NEXT);
        assertEquals(1, service.getSongIndex());
        press(2, ServiceMusic.ACTION_PREVIOUS);
        assertEquals(0, service.getSongIndex());
        press(4, ServiceMusic.ACTION_RESUME1);
        assertEquals(PlayerActivities.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unpluggingHeadphonesPauses() {
        launch();
        click(R.id.playbtn);
        // State 0 means unplugged; idle delivers the broadcast to the receiver the service
        // registered.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        idle(0);
        assertFalse(service.isPng());
        assertEquals(R.drawable.play, playIcon());
    }

    @Test
    public void audioFileOpenedFromAnotherAppPlays() {
        // The %20 in the URI is decoded to a space before it is compared with the stored path.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file:///sdcard/Music/My%20Song.mp3"), "audio/mpeg");
        assertEquals(SplashScreen.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, view).setup().get();
        // SplashScreen forwards to the player and finishes; its started intent is then launched as
        // the player's intent.
        assertTrue(splash.isFinishing());
        launch(shadowOf(splash).getNextStartedActivity());
        idle(100);
        assertEquals(1, service.getSongIndex());
        assertTrue(service.isPng());
    }

    @Test
    public void newVersionNoticeOffersTheStorePage() {
        launch();
        // Called directly, because nothing in this test checks versions.
        player.findDifferentVersion(true);
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("https://play.google.com/store/apps/details?id=com.evnovia.musixequ", shadowOf(player).getNextStartedActivity().getDataString());
    }

    @Test
    public void closeFromNotificationStopsTheServiceAndFinishes() {
        launch();
        click(R.id.playbtn);
        press(5, ServiceMusic.ACTION_CLOSE);
        // Close from the notification reaches closeApp, so the activity finishes, the static
        // service is cleared and a stop is requested.
        assertTrue(player.isFinishing());
        assertNull(PlayerActivities.musicSrv);
        assertEquals(ServiceMusic.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The shadow only records the stop, so destroy is run by hand to check that the
        // notification is removed.
        serviceController.destroy();
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void removingTheTaskClosesTheApp() {
        launch();
        // A null intent is enough to simulate the app's task being removed.
        service.onTaskRemoved(null);
        assertTrue(player.isFinishing());
    }
}
