/*
 * Runs the player screen. Once storage permission is held, it loads the songs, collects the
 * favourites, creates the notification channel and binds ServiceMusic. The connection callback
 * gives the service the list, plays any file passed in from another app and shows the current
 * song. Buttons forward to the service and swap their icons, while the seek bar and a 100 ms
 * repeating task keep the time labels and progress in step with playback. State shared with the
 * service, the receiver and the list screens lives in public static fields, and closing unbinds
 * and stops the service before finishing.
 */
package com.evnovia.musixequ;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import helper.Song;

import java.util.ArrayList;

/**
 * The player screen and the start of the app. It loads the songs, binds ServiceMusic and hands it
 * the list; the service and the list screens read and write the static state below.
 */
public class PlayerActivities extends AppCompatActivity implements View.OnClickListener {

    /**
     * loadSongs replaces this list rather than clearing it, so anyone holding the old reference
     * keeps the old list.
     */
    public static ArrayList<Song> songsList = new ArrayList<Song>();
    /**
     * Holds the same Song objects as songsList, so a flag or position changed through one list is
     * seen through the other.
     */
    public static ArrayList<Song> listfav_song = new ArrayList<Song>();
    /**
     * Set in onServiceConnected and cleared on disconnect or close. Code that may run without a
     * bound service checks it for null.
     */
    public static ServiceMusic musicSrv;
    public static boolean isPlay_favourate, isRepeat, isShuffle;
    /**
     * Static so HeadPhoneReceiver can reset the icon; it points at the button of the player
     * created most recently.
     */
    public static ImageButton playbtn;

    TextView songTitleLabel, songCurrentDurationLabel, songTotalDurationLabel;
    SeekBar songProgressBar;
    ImageView songImage;
    ImageButton btnRepeat, btnShuffle;
    private Intent playIntent;
    /**
     * Created on the main thread, so mUpdateTimeTask runs there and may touch views.
     */
    private final Handler mHandler = new Handler();
    private final Utilities utils = new Utilities();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player);
        // A new service starts with shuffle off at the first song.
        isPlay_favourate = isRepeat = isShuffle = false;

        songTitleLabel = (TextView) findViewById(R.id.songtitle);
        songCurrentDurationLabel = (TextView) findViewById(R.id.currenttime);
        songTotalDurationLabel = (TextView) findViewById(R.id.totaltime);
        songProgressBar = (SeekBar) findViewById(R.id.songprogressbar);
        songImage = (ImageView) findViewById(R.id.songimage);
        playbtn = (ImageButton) findViewById(R.id.playbtn);
        btnRepeat = (ImageButton) findViewById(R.id.repeatbtn);
        btnShuffle = (ImageButton) findViewById(R.id.shufflebtn);
        playbtn.setOnClickListener(this);
        btnRepeat.setOnClickListener(this);
        btnShuffle.setOnClickListener(this);
        findViewById(R.id.nextbtn).setOnClickListener(this);
        findViewById(R.id.previousbtn).setOnClickListener(this);
        findViewById(R.id.listbtn).setOnClickListener(this);

        songProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the periodic updates while the user drags, so the task does not move the
                // thumb under the finger.
                mHandler.removeCallbacks(mUpdateTimeTask);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only a loaded song can seek; playSong sets songTitle.
                if (musicSrv != null && musicSrv.songTitle != null) {
                    // progressToTimer turns the bar's percentage into milliseconds of the song's
                    // duration. For example, 50 on a 60000 ms song seeks to 30000.
                    musicSrv.seek(utils.progressToTimer(seekBar.getProgress(), musicSrv.getDur()));
                    // Restarts the updates that were removed when the drag began.
                    updateProgressBar();
                }
            }
        });

        // Without the permission, nothing loads until onRequestPermissionsResult. That method does
        // not check the request code 1.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadSongs();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If the user refuses, nothing is loaded and no service is bound.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadSongs();
        }
    }

    private void loadSongs() {
        songsList = new SongsHandler(this).getPlayList();
        // songsList is sorted by title, so its favourites come out in the order SongListShow keeps.
        listfav_song = new ArrayList<Song>();
        for (Song song : songsList) {
            if (song.getFav()) listfav_song.add(song);
        }
        // ServiceMusic posts its controller to this channel.
        if (Build.VERSION.SDK_INT >= 26) {
            // Notification channels exist only from API 26, so older devices skip this step.
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel("CHANEL1", "Player", NotificationManager.IMPORTANCE_LOW));
        }
        playIntent = new Intent(this, ServiceMusic.class);
        // BIND_AUTO_CREATE creates the service if needed. musicSrv stays null until
        // onServiceConnected runs.
        bindService(playIntent, musicConnection, Context.BIND_AUTO_CREATE);
    }

    private final ServiceConnection musicConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            musicSrv = ((ServiceMusic.MusicBinder) service).getService();
            // The service must receive the list before the setSong, playSong and getSongIndex
            // calls below.
            musicSrv.setList(PlayerActivities.this, songsList);
            // A file opened from another app comes from SplashScreen as a uri in "path".
            String path = getIntent().getStringExtra("path");
            if (path != null) {
                path = Uri.parse(path).getPath();
                // The loop does not stop at a match, so if several songs share the path, each is
                // played in turn and the last one remains.
                for (int i = 0; i < songsList.size(); i++) {
                    if (path.equals(songsList.get(i).getPath())) {
                        musicSrv.setSong(i);
                        musicSrv.playSong();
                    }
                }
            }
            // Shows the service's current index, which is either the file just opened or the song
            // it already had.
            showSong(musicSrv.getSongIndex());
            musicSrv.isVersionDiffernt(PlayerActivities.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called only when the service's process is lost; unbindService does not trigger it.
            musicSrv = null;
        }
    };

    @Override
    public void onClick(View v) {
        try {
            // Any exception from these service calls, including a press before the service is
            // bound, is printed and the press is dropped.
            switch (v.getId()) {
                case R.id.playbtn:
                    // The first press starts the current song; later presses pause and resume it.
                    if (musicSrv.songTitle == null) {
                        musicSrv.playSong();
                    } else if (musicSrv.isPng()) {
                        musicSrv.pausePlayer();
                        playbtn.setImageResource(R.drawable.play);
                    } else {
                        musicSrv.go();
                        playbtn.setImageResource(R.drawable.pause);
                    }
                    break;
                case R.id.nextbtn:
                    musicSrv.playNext();
                    // Refreshes the album art for whichever index the service moved to.
                    setImageAsBackground(musicSrv.getSongIndex());
                    break;
                case R.id.previousbtn:
                    musicSrv.playPrev();
                    setImageAsBackground(musicSrv.getSongIndex());
                    break;
                case R.id.repeatbtn:
                    isRepeat = !isRepeat;
                    btnRepeat.setImageResource(isRepeat ? R.drawable.repeat_on : R.drawable.repeat);
                    break;
                case R.id.shufflebtn:
                    // The service's own flag drives playNext, the static one onCompletion.
                    musicSrv.setShuffle();
                    // The static flag is flipped separately from the service's flag. Both start
                    // false, and they must be toggled together to stay equal.
                    isShuffle = !isShuffle;
                    btnShuffle.setImageResource(isShuffle ? R.drawable.shuffle_on : R.drawable.shuffle);
                    break;
                case R.id.listbtn:
                    // Sends request code 100, but onActivityResult checks only the result code.
                    startActivityForResult(new Intent(this, SongListShow.class), 100);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * SongListShow answers 100 with the index of the current song, or -1 without a service.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 100 && data != null) {
            showSong(data.getIntExtra("songIndex", -1));
        }
    }

    private void showSong(int index) {
        // An out-of-range index, such as -1 from a missing extra or any index on an empty list,
        // leaves the screen unchanged.
        if (index >= 0 && index < songsList.size()) {
            songTitleLabel.setText(songsList.get(index).getTitle());
            setImageAsBackground(index);
        }
    }

    /**
     * Shows the song's embedded album art, or the app icon when it has none.
     */
    public void setImageAsBackground(int index) {
        try {
            MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
            // Any failure here, such as an unreadable file or no embedded picture (a null art
            // makes art.length throw), falls through to the app icon.
            metaRetriver.setDataSource(songsList.get(index).getPath());
            byte[] art = metaRetriver.getEmbeddedPicture();
            // Released before decoding, because only the byte array is needed from here on.
            metaRetriver.release();
            songImage.setImageBitmap(BitmapFactory.decodeByteArray(art, 0, art.length));
        } catch (Exception e) {
            songImage.setImageResource(R.drawable.icon_equ);
        }
    }

    /**
     * Shows elapsed and total time and the bar's percentage every 100 ms from now on.
     */
    public void updateProgressBar() {
        // Removing first keeps a single update chain however often this is called.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    private final Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            // Uses musicSrv without a check, so the task must be removed before musicSrv is
            // cleared; closeApp does this in that order.
            long totalDuration = musicSrv.getDur();
            long currentDuration = musicSrv.getPosn();
            songTotalDurationLabel.setText(utils.milliSecondsToTimer(totalDuration));
            songCurrentDurationLabel.setText(utils.milliSecondsToTimer(currentDuration));
            // For example, 5000 ms of 60000 shows 8, from 8.33 percent.
            songProgressBar.setProgress(utils.getProgressPercentage(currentDuration, totalDuration));
            // Re-posts itself, so the chain runs until removeCallbacks is called from the seek
            // bar, updateProgressBar or closeApp.
            mHandler.postDelayed(this, 100);
        }
    };

    /**
     * Unbinding stops the player (ServiceMusic.onUnbind); stopping the service removes its
     * notification and headphone receiver (ServiceMusic.onDestroy).
     */
    public void closeApp() {
        mHandler.removeCallbacks(mUpdateTimeTask);
        // The guard makes a second call, as onDestroy after closeApp, skip unbindService, which
        // throws for a connection that is not bound.
        if (musicSrv != null) {
            unbindService(musicConnection);
            stopService(playIntent);
            musicSrv = null;
        }
        // Finishing leads to onDestroy, which calls closeApp again; the cleared musicSrv makes
        // that second call only remove callbacks.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Every destruction, including a configuration change, unbinds and stops the service
        // through closeApp.
        closeApp();
        super.onDestroy();
    }

    public void findDifferentVersion(boolean isDifferent) {
        // Nothing is shown when no update is reported.
        if (isDifferent) {
            new AlertDialog.Builder(this)
                    .setTitle("Update available")
                    .setMessage("A newer version of this app is on the store.")
                    .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the store page with whatever app handles the link.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.evnovia.musixequ")));
                        }
                    })
                    .setNegativeButton("Later", null)
                    .show();
        }
    }
}
