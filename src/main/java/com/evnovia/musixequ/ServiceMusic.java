/*
 * A bound Android service that plays songs from a list handed in by the player activity through a
 * single MediaPlayer. It moves through that list in order, at random, or within the favourites
 * subset. Track changes come from three places: direct calls, the player's completion and error
 * callbacks, and taps on the notification buttons, which come back as intents to onStartCommand.
 * Each change ends in playSong, which also updates the activity's title, button and progress bar.
 * setList must run before any playback, because songsList and context stay null until then. A
 * background task compares the installed version name with text read from the store listing.
 */
package com.evnovia.musixequ;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import helper.Song;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.jsoup.Jsoup;

/**
 * Registers itself as the prepared, completion and error listener, so moving to the next track and
 * refreshing the notification are driven by MediaPlayer callbacks.
 */
public class ServiceMusic extends Service implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener {

    /**
     * The same player is reused for every track; playSong resets it before each new data source,
     * and onUnbind stops and releases it.
     */
    private MediaPlayer player;

    /**
     * Set by setList and held by reference; songPosn and each favourite's default position index
     * into this list.
     */
    private ArrayList<Song> songsList;

    /**
     * Index of the current track in songsList; playNext and playPrev wrap it, while setSong stores
     * it unchecked.
     */
    private int songPosn;

    /**
     * Returned from onBind, so a client bound in the same process can reach this instance through
     * getService.
     */
    private final IBinder musicBind = new MusicBinder();

    String songTitle;

    /**
     * Cast to PlayerActivities wherever the screen is updated, so the activity passed to setList
     * must be that class.
     */
    Activity context;

    /**
     * Toggled by setShuffle and read only by playNext; track completion consults
     * PlayerActivities.isShuffle instead.
     */
    boolean shuffle = false;

    private Random rand;

    private SongsHandler songManager;

    /**
     * Actions carried by the notification buttons' pending intents and matched with equals in
     * onStartCommand, so the strings must match exactly.
     */
    public static final String ACTION_PLAY_PAUSE = "com.evnovia.musixequ.ACTION_PLAY_PAUSE";
    public static final String ACTION_NEXT = "com.evnovia.musixequ.ACTION_NEXT";
    public static final String ACTION_PREVIOUS = "com.evnovia.musixequ.ACTION_PREVIOUS";
    public static final String ACTION_RESUME1 = "com.evnovia.musixequ.ACTION_RESUME1";
    public static final String ACTION_CLOSE = "com.evnovia.musixequ.ACTION_CLOSE";

    public void onCreate() {
        // create the service
        super.onCreate();
        // initialize position
        songPosn = 0;
        // create player
        player = new MediaPlayer();
        rand = new Random();
        // Listeners are attached here, before any track is prepared, so the prepared and
        // completion callbacks reach this service.
        initMusicPlayer();

        songManager = new SongsHandler(this);
        myReceiver = new HeadPhoneReceiver();
        IntentFilter filter = new IntentFilter("android.intent.action.HEADSET_PLUG");
        // The receiver instance is kept in myReceiver so onDestroy can unregister the same object.
        registerReceiver(myReceiver, filter);

    }

    /**
     * The partial wake lock keeps the CPU running during playback while the screen is off; onError
     * and onPrepared call this again to reapply the settings and listeners.
     */
    public void initMusicPlayer() {
        player.setWakeMode(getApplicationContext(),
                PowerManager.PARTIAL_WAKE_LOCK);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);

        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
    }

    /**
     * Must be called before playSong, playNext, playPrev or onCompletion, all of which index
     * songsList and cast context.
     */
    public void setList(Activity context, ArrayList<Song> songList) {
        this.songsList = songList;
        this.context = context;
    }

    /**
     * Local binder: getService returns the service object itself rather than a proxy.
     */
    public class MusicBinder extends Binder {
        ServiceMusic getService() {
            return ServiceMusic.this;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        player.stop();
        player.release();
        // Returning false means the system will not call onRebind when a client binds again later.
        return false;
    }

    /**
     * Loads songsList[songPosn] from the start: reset puts the player back in the idle state so a
     * new path can be set, prepare blocks until it is ready, and start begins playback. The
     * activity is then shown the title, a pause icon and a progress bar of 0 out of 100.
     */
    public void playSong() {
        Song playSong = songsList.get(songPosn);
        songTitle = playSong.getTitle();

        player.reset();

        if (songsList.size() > 0) {
            try {
                player.setDataSource(playSong.getPath());
                player.prepare();
                player.start();
                ((PlayerActivities) context).songTitleLabel.setText(songTitle);
                PlayerActivities.playbtn.setImageResource(R.drawable.pause);
                ((PlayerActivities) context).songProgressBar.setProgress(0);
                ((PlayerActivities) context).songProgressBar.setMax(100);
                ((PlayerActivities) context).updateProgressBar();

                player.prepareAsync();

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes effect only when playSong next runs; no bounds check is made here.
     */
    public void setSong(int songIndex) {
        songPosn = songIndex;
    }

    public int getSongIndex() {
        return songPosn;
    }

    /**
     * Milliseconds from the start of the current track, as MediaPlayer reports it.
     */
    public int getPosn() {
        return player.getCurrentPosition();
    }

    public int getDur() {
        return player.getDuration();
    }

    public boolean isPng() {
        return player.isPlaying();
    }

    public void pausePlayer() {
        player.pause();
    }

    /**
     * The position is in milliseconds, like getPosn and getDur.
     */
    public void seek(int posn) {
        player.seekTo(posn);
    }

    /**
     * Resumes from the paused position without reloading the track, unlike playSong.
     */
    public void go() {
        player.start();
    }

    public MediaPlayer getPlayer() {
        return this.player;
    }

    /**
     * In favourites mode track_no holds each favourite's index in the full list, in favourites
     * order. If the current title differs from the first favourite's, the position steps back one
     * favourite; otherwise it wraps to the last. Example: with track_no {3,7,9}, songPosn 7
     * becomes 3 and songPosn 3 becomes 9. In normal mode it steps back with wrap, so 0 with 5
     * songs becomes 4.
     */
    public void playPrev() {
        int[] track_no = new int[PlayerActivities.listfav_song.size()];
        for (int k = 0; k < PlayerActivities.listfav_song.size(); k++) {
            track_no[k] = PlayerActivities.listfav_song.get(k).getDefaultSongPosition();
        }
        if (PlayerActivities.isPlay_favourate) {
            // Titles are compared, ignoring case, rather than indices, so a song that shares the
            // first favourite's title also counts as being at the start.
            if (!songsList.get(track_no[0]).getTitle().equalsIgnoreCase(songsList.get(songPosn).getTitle())) {
                for (int i = 1; i < track_no.length; i++) {
                    // If songPosn is not among the favourites, nothing matches and the same song
                    // plays again.
                    if (songPosn == track_no[i]) {
                        songPosn = track_no[i - 1];
                        break;
                    }
                }
            } else {
                songPosn = track_no[track_no.length - 1];
            }
            playSong();
        } else {
            songPosn--;
            if (songPosn < 0)
                songPosn = songsList.size() - 1;
            playSong();
        }
    }

    // skip to next
    public void playNext() {
        // Any exception during selection or playback is caught at the end and only logged.
        try {
            int[] track_no = new int[PlayerActivities.listfav_song.size()];
            for (int k = 0; k < PlayerActivities.listfav_song.size(); k++) {
                track_no[k] = PlayerActivities.listfav_song.get(k).getDefaultSongPosition();
            }
            // if shuffle is true then play random song else next song in row
            if (shuffle) {
                int newSong = songPosn;

                // Draws until the pick differs from the current position. With one song, or one
                // favourite equal to songPosn, there is nothing else to draw and the song replays.
                boolean onlyCandidate = PlayerActivities.isPlay_favourate
                        ? track_no.length == 1 && track_no[0] == songPosn
                        : songsList.size() == 1;
                // Example: with 4 songs and songPosn 2, numbers are drawn until 0, 1 or 3 comes
                // up.
                while (newSong == songPosn && !onlyCandidate) {
                    if (PlayerActivities.isPlay_favourate) {
                        newSong = track_no[rand.nextInt(track_no.length)];
                    } else {
                        newSong = rand.nextInt(songsList.size());
                    }
                }
                songPosn = newSong;
            } else {
                if (PlayerActivities.isPlay_favourate) {
                    // Mirrors playPrev: it steps forward one favourite unless the current title
                    // matches the last favourite's, then wraps to the first. With {3,7,9}, 7
                    // becomes 9 and 9 becomes 3.
                    if (!songsList.get(track_no[track_no.length - 1]).getTitle().equalsIgnoreCase(songsList.get(songPosn).getTitle())) {
                        for (int i = 0; i < track_no.length; i++) {
                            if (songPosn == track_no[i]) {
                                songPosn = track_no[i + 1];
                                break;
                            }
                        }
                    } else {
                        songPosn = track_no[0];
                    }

                } else {
                    songPosn++;

                    // With 5 songs, position 4 advances to 5 and wraps to 0.
                    if (songPosn >= songsList.size())
                        songPosn = 0;
                }
            }

            playSong();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks what follows a finished track. Repeat is checked first and replays the same index.
     * Shuffle picks any song or favourite at random, including the current one. Otherwise the
     * position advances in order, except that a lone favourite pauses instead of looping. The
     * activity background is set to the new index in each case.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        try {
            // check if playback has reached the end of a track

            int[] track_no = new int[PlayerActivities.listfav_song.size()];
            for (int k = 0; k < PlayerActivities.listfav_song.size(); k++) {
                track_no[k] = PlayerActivities.listfav_song.get(k).getDefaultSongPosition();
            }

            // Repeat wins over shuffle when both flags are set.
            if (PlayerActivities.isRepeat) {
                playSong();
            } else if (PlayerActivities.isShuffle) {
                if (PlayerActivities.isPlay_favourate) {
                    // Unlike playNext, this draw can return the song that just finished.
                    songPosn = track_no[rand.nextInt(track_no.length)];

                } else {
                    songPosn = rand.nextInt(songsList.size());

                }
                ((PlayerActivities) context).setImageAsBackground(songPosn);
                playSong();

            } else {
                if (PlayerActivities.isPlay_favourate) {
                    // With a single favourite, playback stops and the activity shows the play icon
                    // instead of replaying.
                    if (track_no.length == 1) {
                        pausePlayer();
                        PlayerActivities.playbtn.setImageResource(R.drawable.play);
                    } else {
                        if (!songsList.get(track_no[track_no.length - 1]).getTitle().equalsIgnoreCase(songsList.get(songPosn).getTitle())) {
                            for (int i = 0; i < track_no.length; i++) {
                                if (songPosn == track_no[i]) {
                                    songPosn = track_no[i + 1];
                                    break;
                                }
                            }
                        } else {
                            songPosn = track_no[0];
                        }
                        ((PlayerActivities) context).setImageAsBackground(songPosn);
                        playSong();
                    }

                } else {
                    // At the last index the position wraps to 0, so the list loops without
                    // stopping.
                    if (songPosn < (songsList.size() - 1)) {
                        songPosn++;
                        ((PlayerActivities) context).setImageAsBackground(songPosn);
                        playSong();
                    } else {
                        songPosn = 0;
                        playSong();
                        ((PlayerActivities) context).setImageAsBackground(songPosn);
                    }
                }

            }
            // The adapter is a static field on SongListShow and is null until that screen has
            // built it; refreshing it lets the list redraw for the new track.
            if (SongListShow.adapter != null) {
                SongListShow.adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returning false tells MediaPlayer to also call onCompletion, so an error moves on to the
     * next track by the usual rules.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        initMusicPlayer();
        return false;
    }

    /**
     * Starts the prepared track and rebuilds the notification 100 ms later on a Handler created on
     * the thread that delivered this callback.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        initMusicPlayer();
        mp.start();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showControllerInNotification();
            }
        }, 100);
    }

    /**
     * Static, so it is shared across service instances; it is created once in
     * showControllerInNotification and also edited by onStartCommand to swap the play/pause icon.
     */
    public static RemoteViews mRemoteViews;
    public static final String NOTIFICATION_CHANNEL_ID = "10001";
    /**
     * On API 26 and later notificationManagerCompat posts the notification, and below that
     * mNotifiManager does; mNotification is built once and posted again after each change.
     */
    NotificationManager mNotifiManager;
    Notification mNotification;
    NotificationManagerCompat notificationManagerCompat;
    HeadPhoneReceiver myReceiver;

    @Override
    public IBinder onBind(Intent arg0) {
        return musicBind;
    }

    /**
     * Flips the flag that playNext reads.
     */
    public void setShuffle() {
        if (shuffle) shuffle = false;
        else shuffle = true;
    }

    /**
     * Cancels notification id 1 through whichever manager matches the API level, then unregisters
     * the headset receiver; the catch logs the IllegalArgumentException unregisterReceiver throws
     * for a receiver that is not registered.
     */
    @Override
    public void onDestroy() {
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                if (notificationManagerCompat != null)
                    notificationManagerCompat.cancel(1);
            } else {
                if (mNotifiManager != null)
                    mNotifiManager.cancel(1);

            }
            if (myReceiver != null)
                unregisterReceiver(myReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles taps from the notification buttons, which arrive as start intents; an intent that is
     * null or has no action is passed straight to the default handling.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if (!TextUtils.isEmpty(action)) {

                if (action.equals(ACTION_PLAY_PAUSE)) {
                    try {

                        if (getPlayer() != null) {
                            // Toggles playback and keeps the notification icon and the activity
                            // button showing the opposite action.
                            if (isPng()) {
                                pausePlayer();

                                mRemoteViews.setImageViewResource(R.id.playbtn, R.drawable.playnot);

                                PlayerActivities.playbtn.setImageResource(R.drawable.play);
                            } else {
                                go();

                                mRemoteViews.setImageViewResource(R.id.playbtn, R.drawable.pausenot);

                                PlayerActivities.playbtn.setImageResource(R.drawable.pause);
                            }
                        }
                        // Edits to the RemoteViews reach the notification shade only when the
                        // notification is posted again.
                        if (Build.VERSION.SDK_INT >= 26) {
                            notificationManagerCompat.notify(1, mNotification);
                        } else {
                            mNotifiManager.notify(1, mNotification);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (action.equals(ACTION_NEXT)) {
                    try {


                        // Background is set after playNext so it uses the index just chosen.
                        playNext();
                        ((PlayerActivities) context).setImageAsBackground(getSongIndex());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (action.equals(ACTION_PREVIOUS)) {
                    try {

                        playPrev();
                        ((PlayerActivities) context).setImageAsBackground(getSongIndex());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (action.equals(ACTION_RESUME1)) {
                    try {

                        // CLEAR_TOP brings an existing PlayerActivities to the front and finishes
                        // the activities above it; NEW_TASK allows the launch from outside an
                        // activity task.
                        Intent playerIntent = new Intent(this, PlayerActivities.class);
                        playerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        playerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(playerIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (action.equals(ACTION_CLOSE)) {
                    try {
                        ((PlayerActivities) context).closeApp();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);

    }

    /**
     * Gives each button a PendingIntent that starts this service with its action, using request
     * codes 1 to 5, and FLAG_UPDATE_CURRENT reuses any matching intent. All paths post under id 1,
     * the same id onStartCommand reposts and onDestroy cancels.
     */
    private void showControllerInNotification() {

        // Created only once; later calls just change the title and rebind the buttons.
        if (mRemoteViews == null)
            mRemoteViews = new RemoteViews(getPackageName(), R.layout.notification_control_bar);


        mRemoteViews.setTextViewText(R.id.title, songTitle);


        final Intent playintent = new Intent(ACTION_PLAY_PAUSE);
        PendingIntent playpendingintent = PendingIntent.getService(this.getApplicationContext(), 1, playintent, PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteViews.setOnClickPendingIntent(R.id.playbtn, playpendingintent);

        final Intent previous = new Intent(ACTION_PREVIOUS);
        PendingIntent prevpendingintent = PendingIntent.getService(this.getApplicationContext(), 2, previous, PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteViews.setOnClickPendingIntent(R.id.previousbtn, prevpendingintent);

        Intent next = new Intent(ACTION_NEXT);
        PendingIntent nextpendingintent = PendingIntent.getService(this.getApplicationContext(), 3, next, PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteViews.setOnClickPendingIntent(R.id.nextbtn, nextpendingintent);

        Intent resume1 = new Intent(ACTION_RESUME1);
        PendingIntent resumependingintent = PendingIntent.getService(this.getApplicationContext(), 4, resume1, PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteViews.setOnClickPendingIntent(R.id.iconsm, resumependingintent);

        Intent close = new Intent(ACTION_CLOSE);
        PendingIntent closependingintent = PendingIntent.getService(this.getApplicationContext(), 5, close, PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteViews.setOnClickPendingIntent(R.id.close, closependingintent);


        if (Build.VERSION.SDK_INT >= 26) {

            // Built only once; later calls repost the same Notification, whose content view is the
            // shared mRemoteViews with the new title.
            if (mNotification == null) {
                notificationManagerCompat = NotificationManagerCompat.from(context);
                mNotification = new NotificationCompat.Builder(getApplicationContext(), "CHANEL1")
                        .setSmallIcon(R.drawable.ic_equalizer_black_24dp)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setContent(mRemoteViews).build();
                notificationManagerCompat.notify(1, mNotification);
            } else {
                notificationManagerCompat.notify(1, mNotification);
            }
        } else {
            // Below API 26 the notification is ongoing, so the user cannot swipe it away.
            if (mNotification == null) {
                mNotifiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotification = new Notification.Builder(context)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setOngoing(true).setWhen(System.currentTimeMillis())
                        .setContent(mRemoteViews).build();
                mNotifiManager.notify(1, mNotification);
            } else {
                mNotifiManager.notify(1, mNotification);
            }
        }

    }

    public void play() {
        getPlayer().start();
    }

    /**
     * Runs when the app's task is removed from recents; the activity is asked to close before the
     * default handling.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        try {
            ((PlayerActivities) context).closeApp();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Starts the version check in the background; its result is handled on the main thread in
     * onPostExecute.
     */
    public void isVersionDiffernt(Context ctx) {

        new GetVersionCode().execute();
    }

    /**
     * The background step fetches the store listing with Jsoup, waiting up to 30 seconds, and
     * returns the own text of the first element the CSS path matches. Any exception returns null,
     * including the NullPointerException when first() finds no match.
     */
    private class GetVersionCode extends AsyncTask<Void, String, String> {

        @Override
        protected String doInBackground(Void... voids) {

            String newVersion = null;
            try {
                newVersion = Jsoup.connect("https://play.google.com/store/apps/details?id=" + "com.evnovia.musixequ" + "&hl=en&hl=en")
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get()
                        .select("div.hAyfc:nth-child(4) > span:nth-child(2) > div:nth-child(1) > span:nth-child(1)")
                        .first()
                        .ownText();
                Log.d("xxx", "online version =" + newVersion);
                return newVersion;

            } catch (Exception e) {
                return newVersion;
            }
        }

        @Override
        protected void onPostExecute(String onlineVersion) {
            super.onPostExecute(onlineVersion);

            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                String currentVersion = pInfo.versionName;
                Log.i("xxx", "current version =" + currentVersion);
                // The two strings must be exactly equal; any difference makes the activity show
                // its different-version handling, while null means the fetch failed and nothing
                // happens.
                if (onlineVersion != null && !currentVersion.equals(onlineVersion)) {
                    ((PlayerActivities) context).findDifferentVersion(true);

                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }

    }
}
