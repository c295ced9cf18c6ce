/*
 * Shows the shared song list held by PlayerActivities and drives its bound music service from this
 * screen. Tapping a row or a search suggestion plays, pauses or resumes a song, and each row's
 * button opens a popup to toggle a favourite, set a ringtone or share the file. Favourite toggles
 * update the in-memory songsList, the listfav_song list and the database together, and the adapter
 * is refreshed after each change so row state follows. A top context menu switches between
 * favourites mode and the full list, opens the favourites screen, or sends rate and share intents.
 * Leaving the screen returns result code 100 with the current song index.
 */
package com.evnovia.musixequ;

import adapters.AccountAutoCompleteAdapter;
import adapters.DelayAutoCompleteTextView;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.startapp.android.publish.adsCommon.StartAppAd;
import com.yalantis.contextmenu.lib.ContextMenuDialogFragment;
import com.yalantis.contextmenu.lib.MenuObject;
import com.yalantis.contextmenu.lib.MenuParams;
import com.yalantis.contextmenu.lib.interfaces.OnMenuItemClickListener;
import com.yalantis.contextmenu.lib.interfaces.OnMenuItemLongClickListener;

import database.DatabaseHandler;

import helper.Song;
import helper.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Receives row-button clicks from AudioListAdapter through buttonClick, and both tap kinds from
 * the context menu; the long-click callback does nothing.
 */
public class SongListShow extends AppCompatActivity implements AudioListAdapter.ButtonClick, OnMenuItemClickListener, OnMenuItemLongClickListener {

    ListView lv;
    /**
     * Embedded picture bytes read for the most recently opened popup.
     */
    byte[] art;
    /**
     * Song object built when a favourite is toggled in the popup.
     */
    Song objsong;
    ImageButton back;
    ImageButton close, playlist_id;
    StartAppAd startAppAd = new StartAppAd(this);
    private DatabaseHandler dbhandler;
    /**
     * Shared by every popup: buttonClick points it at the chosen song's path, the ringtone action
     * later reads duration from it, and onDestroy releases it.
     */
    MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
    /**
     * Last position passed to playSelectedItem.
     */
    int songIndex;
    private ContextMenuDialogFragment mMenuDialogFragment;
    /**
     * Static, so it can be reached without an instance of this screen; playSelectedItem,
     * playFromFavlist and the favourite toggle refresh it after changing shared state.
     */
    public static AudioListAdapter adapter;
    /**
     * Search box fed by AccountAutoCompleteAdapter; each picked suggestion maps back to a
     * songsList index.
     */
    private DelayAutoCompleteTextView account_title;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.playlist);

        // The menu is built once here. The order from getMenuObjects fixes the positions handled
        // in onMenuItemClick, and the menu stays open on taps outside it.
        MenuParams menuParams = new MenuParams();
        menuParams.setActionBarSize((int) getResources().getDimension(R.dimen.height));
        menuParams.setMenuObjects(getMenuObjects());
        menuParams.setClosableOutside(false);
        mMenuDialogFragment = ContextMenuDialogFragment.newInstance(menuParams);
        mMenuDialogFragment.setItemClickListener(this);
        mMenuDialogFragment.setItemLongClickListener(this);

        lv = (ListView) findViewById(R.id.list);

        playlist_id = (ImageButton)  findViewById(R.id.favplaylist_id);

        close = (ImageButton)  findViewById(R.id.close);
        back = (ImageButton)  findViewById(R.id.backimage);

        // database handler
        dbhandler = new DatabaseHandler(this);

        account_title = (DelayAutoCompleteTextView) findViewById(R.id.account_title);
        account_title.setThreshold(0);
        account_title.setAdapter(new AccountAutoCompleteAdapter(this));
        account_title.setLoadingIndicator((ProgressBar) findViewById(R.id.pb_loading_indicator));
        account_title.setOnItemClickListener(new OnItemClickListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Each suggestion is a map holding a title to show and song_position, the index
                // into PlayerActivities.songsList. That index plays the song and scrolls the list
                // to it, and the close button appears so the search can be cleared.
                HashMap<String, String> hm = (HashMap<String, String>) parent.getItemAtPosition(position);
                account_title.setText(hm.get("title"));
                int i = Integer.parseInt(hm.get("song_position"));
                playSelectedItem(i);
                lv.setSelection(i);
                close.setVisibility(View.VISIBLE);
                closeKeyboard();

            }
        });

        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing empties the search and brings the keyboard back so a new query can be
                // typed at once.
                account_title.setText("");
                close.setVisibility(View.GONE);
                account_title.requestFocus();
                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.showSoftInput(account_title, InputMethodManager.SHOW_FORCED);

            }
        });

        playlist_id.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checking the tag first keeps a second tap from showing the menu fragment twice.
                if (getSupportFragmentManager().findFragmentByTag(ContextMenuDialogFragment.TAG) == null) {
                    mMenuDialogFragment.show(getSupportFragmentManager(), ContextMenuDialogFragment.TAG);
                }
            }
        });

        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Returns result code 100 with the service's current index so the caller can sync;
                // -1 tells it no service is bound.
                Intent in = new Intent(getApplicationContext(), PlayerActivities.class);
                if (PlayerActivities.musicSrv != null) in.putExtra("songIndex", PlayerActivities.musicSrv.getSongIndex());
                else in.putExtra("songIndex", -1);
                setResult(100, in);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                closeKeyboard();

                finish();
            }
        });

        try {

            // The adapter wraps the same list object the player uses, so changes made here show in
            // both. If musicSrv is null, setSelection throws after the adapter is already set, and
            // the catch lets the screen open unscrolled.
            adapter = new AudioListAdapter(PlayerActivities.songsList, this);
            lv.setAdapter(adapter);
            adapter.buttonClickListener(this);
            lv.setSelection(PlayerActivities.musicSrv.getSongIndex());
        } catch (Exception e) {
            e.printStackTrace();
        }

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,

                                    long id) {

                playSelectedItem(position);

            }
        });

    }

    /**
     * Tapping the current song's row toggles pause and resume and swaps the player's play button
     * icon. Tapping a different row switches the service to that index and starts it. For example,
     * with song 3 current and playing, tapping row 3 pauses it and tapping row 5 plays song 5.
     * Errors, including a null service, are caught, so a failed tap is dropped.
     */
    public void playSelectedItem(int position) {

        try {
            // Picking a song that is not a favourite leaves favourites mode, so playback follows
            // the full list again.
            if (!PlayerActivities.songsList.get(position).getFav()) {
                PlayerActivities.isPlay_favourate = false;
            }
            this.songIndex = position;
            if (PlayerActivities.musicSrv.getSongIndex() != position) {
                PlayerActivities.musicSrv.setSong(songIndex);
                PlayerActivities.musicSrv.playSong();
                adapter.notifyDataSetChanged();
            } else if (PlayerActivities.musicSrv.getPlayer().isPlaying()) {
                PlayerActivities.musicSrv.getPlayer().pause();
                PlayerActivities.playbtn.setImageResource(R.drawable.play);
                adapter.notifyDataSetChanged();


            } else {
                PlayerActivities.musicSrv.getPlayer().start();
                PlayerActivities.playbtn.setImageResource(R.drawable.pause);

                adapter.notifyDataSetChanged();

            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();

        } catch (NullPointerException e) {
            e.printStackTrace();

        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
        }
    }

    public void onBackPressed() {
        try {
            // If musicSrv is null this call throws, the catch skips setResult, and the screen
            // still closes below.
            Intent in = new Intent(getApplicationContext(), PlayerActivities.class);
            in.putExtra("songIndex", PlayerActivities.musicSrv.getSongIndex());
            setResult(100, in);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

        } catch (Exception e) {
            e.printStackTrace();
        }
        closeKeyboard();
        // Gives the ad SDK its back-press hook before the activity finishes.
        StartAppAd.onBackPressed(this);

        finish();

    }

    /**
     * Opens the per-song popup for the row at position. It fills in the title, artist, favourite
     * label and album art before wiring its three actions, and every action reads the song again
     * from songsList by the same position.
     */
    public void buttonClick(final int position) {
        final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.popup);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.TOP);
        // Pushes the top-anchored popup down by 0.15 of the screen height.
        window.getAttributes().verticalMargin = 0.15F;

        LinearLayout rington = (LinearLayout) dialog.findViewById(R.id.ringtone_id);
        LinearLayout addTofavourate = (LinearLayout) dialog.findViewById(R.id.addFavourate_id);
        LinearLayout share = (LinearLayout) dialog.findViewById(R.id.share_id);
        ImageView songimg = (ImageView) dialog.findViewById(R.id.songimg);
        TextView song_name = (TextView) dialog.findViewById(R.id.song_name);
        TextView artist = (TextView) dialog.findViewById(R.id.artist);
        TextView favourate_text = (TextView) dialog.findViewById(R.id.favourite_text);

        song_name.setText(PlayerActivities.songsList.get(position).getTitle());
        artist.setText(PlayerActivities.songsList.get(position).getArtist());

        // The label names the action a tap will perform, chosen from the song's current favourite
        // flag.
        if (!PlayerActivities.songsList.get(position).getFav()) {
            favourate_text.setText("Add as Favorite");
        } else {
            favourate_text.setText("Remove from Favorite");
        }
        // embedded album art, falling back to the app icon
        try {
            // When the file has no embedded picture, art is null and art.length throws. That case
            // falls to the catch and shows the app icon, the same as a decode or memory failure.
            metaRetriver.setDataSource(PlayerActivities.songsList.get(position).getPath());
            art = metaRetriver.getEmbeddedPicture();
            Bitmap songImage = BitmapFactory.decodeByteArray(art, 0, art.length);
            songimg.setBackgroundDrawable(new BitmapDrawable(getResources(), songImage));
        } catch (java.lang.OutOfMemoryError e) {
            songimg.setBackgroundDrawable(null);
            songimg.setBackgroundResource(R.drawable.icon_equ);

        } catch (java.lang.NoSuchMethodError e) {
            songimg.setBackgroundDrawable(null);
            songimg.setBackgroundResource(R.drawable.icon_equ);

        } catch (Exception e) {
            songimg.setBackgroundDrawable(null);
            songimg.setBackgroundResource(R.drawable.icon_equ);

        }

        addTofavourate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Removing a favourite swaps in a new Song with the flag false at the same index.
                // It then deletes the first favourite whose title matches case-insensitively, from
                // both the list and the database, keyed by title.
                if (PlayerActivities.songsList.get(position).getFav()) {
                    objsong = new Song(PlayerActivities.songsList.get(position).getID(), PlayerActivities.songsList.get(position).getTitle(), PlayerActivities.songsList.get(position).getArtist(), PlayerActivities.songsList.get(position).getPath(), false, position);
                    PlayerActivities.songsList.remove(position);
                    PlayerActivities.songsList.add(position, objsong);

                    adapter.notifyDataSetChanged();

                    for (int i = 0; i < PlayerActivities.listfav_song.size(); i++) {
                        if (PlayerActivities.songsList.get(position).getTitle().equalsIgnoreCase(PlayerActivities.listfav_song.get(i).getTitle())) {
                            PlayerActivities.listfav_song.remove(i);
                            dbhandler.delete(SongListShow.this, PlayerActivities.songsList.get(position).getTitle());

                            break;
                        }
                    }

                } else {
                    // Adding sets the flag in place and appends a copy to the favourites list and
                    // the database. It then re-sorts the favourites by title with case-sensitive
                    // compareTo, so index 0 is the song playFromFavlist starts.
                    PlayerActivities.songsList.get(position).setFav(true);
                    adapter.notifyDataSetChanged();
                    objsong = new Song(PlayerActivities.songsList.get(position).getID(), PlayerActivities.songsList.get(position).getTitle(), PlayerActivities.songsList.get(position).getArtist(), PlayerActivities.songsList.get(position).getPath(), true, position);
                    PlayerActivities.listfav_song.add(objsong);
                    dbhandler.addData(objsong);
                    Collections.sort(PlayerActivities.listfav_song, new Comparator<Song>() {
                        public int compare(Song a, Song b) {
                            return a.getTitle().compareTo(b.getTitle());
                        }

                    });

                }

            }
        });
        // ring tone
        rington.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registers the file in MediaStore as a ringtone and makes it the default
                // ringtone.
                String path = PlayerActivities.songsList.get(position).getPath();
                File k = new File(path);
                if (path != null) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.TITLE, PlayerActivities.songsList.get(position).getTitle());
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                    values.put(MediaStore.MediaColumns.SIZE, k.length());
                    values.put(MediaStore.Audio.Media.ARTIST, PlayerActivities.songsList.get(position).getArtist());
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    // Duration comes from the shared retriever, which buttonClick pointed at this
                    // song's path when the popup opened.
                    values.put(MediaStore.Audio.Media.DURATION, metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                    Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
                    // Any existing MediaStore row for the same file path is deleted first, so the
                    // insert creates a single fresh row with the ringtone flags.
                    getContentResolver().delete(contentUri, MediaStore.MediaColumns.DATA + "=?", new String[]{k.getAbsolutePath()});
                    Uri uri = getContentResolver().insert(contentUri, values);
                    try {
                        // Failures here are swallowed, leaving the popup open with no toast shown.
                        RingtoneManager.setActualDefaultRingtoneUri(SongListShow.this, RingtoneManager.TYPE_RINGTONE, uri);
                        dialog.dismiss();
                        ToastHelper.showSuccessToast(SongListShow.this, "RingTone saved.");

                    } catch (Throwable e) {

                    }

                }
            }

        });
        // share
        share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                // Apps targeting below Android 7.0 can pass a raw file Uri. Newer targets need a
                // content Uri from FileProvider, whose authority here must match the provider the
                // app declares.
                if (getApplicationContext().getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.N) {
                    String strSharePath = PlayerActivities.songsList.get(position).getPath();
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("audio/*");
                    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + strSharePath));
                    startActivity(Intent.createChooser(sendIntent, "Share Sound File"));
                    dialog.dismiss();

                } else {
                    try {

                        String strSharePath = PlayerActivities.songsList.get(position).getPath();
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        // The grant flags let the chosen receiver open the content Uri without
                        // holding storage permission itself.
                        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        File newFile = new File(strSharePath);
                        Uri contentUri = FileProvider.getUriForFile(SongListShow.this, "com.evnovia.musixequ", newFile);

                        {
                            shareIntent.setType("audio/mp3");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri); // Uri of the file  you are going to share
                            // The chooser starts only when some activity can handle the send; the
                            // popup is dismissed either way.
                            if (shareIntent.resolveActivity(getPackageManager()) != null) {
                                startActivity(Intent.createChooser(shareIntent, "Share Sound File"));
                            }
                        }

                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        dialog.dismiss();
                    }

                }


            }
        });
        dialog.show();
    }

    public void onResume() {
        super.onResume();
        try {
            // Re-scrolls to the service's current song, which may have changed while this screen
            // was hidden.
            lv.setSelection(PlayerActivities.musicSrv.getSongIndex());
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onDestroy() {
        try {
            // Releases the shared retriever; the popup and ringtone actions must not use it
            // afterward.
            metaRetriver.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


    /**
     * Positions follow getMenuObjects. Position 0 is the close entry and has no case; 1 opens the
     * favourites screen, 2 plays favourites, 3 returns to the full list, 4 opens the app's store
     * page and 5 shares a text message about the app.
     */
    public void onMenuItemClick(View clickedView, int position) {
         switch (position) {
            case 1: {
                Intent intent = new Intent(getApplicationContext(), FavourateList.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }

            break;

            case 2: {
                // Favourites mode starts only when there is at least one favourite and the mode is
                // not already on; the flag is set before the first favourite plays.
                if (PlayerActivities.listfav_song.size() > 0) {
                    if (!PlayerActivities.isPlay_favourate) {
                        PlayerActivities.isPlay_favourate = true;
                        playFromFavlist();
                    } else {
                        ToastHelper.showSuccessToast(SongListShow.this, "Favorite Songs are already plying:");

                    }
                } else {
                    ToastHelper.showSuccessToast(SongListShow.this, "No favorite song yet");
                }

            }

            break;

            case 3: {
                // Turning favourites mode off only changes the flag; the current song keeps
                // playing.
                if (PlayerActivities.isPlay_favourate) {
                    PlayerActivities.isPlay_favourate = false;
                    ToastHelper.showSuccessToast(SongListShow.this, "Default play list on");
                }

            }
            break;

            case 4: {
                Intent playFromMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.evnovia.musixequ"));
                startActivity(playFromMarket);
                break;
            }

            case 5: {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "See This Cool Android App");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "Hi,\n I found this really cool app on android market Music player " + " with five band equilizer and awesome presets and more much features. Download this app for free at: https://play.google.com/store/apps/details?id=com.evnovia.musixequ");
                startActivity(Intent.createChooser(emailIntent, "Share Via"));
            }
            break;

        }

    }

    public void onMenuItemLongClick(View clickedView, int position) {
    }

    /**
     * Starts the first favourite by its default position in the full list, which is the index the
     * service uses. Errors are caught the same way as in playSelectedItem.
     */
    public void playFromFavlist() {
        try {

            PlayerActivities.musicSrv.setSong(PlayerActivities.listfav_song.get(0).getDefaultSongPosition());
            PlayerActivities.musicSrv.playSong();
            adapter.notifyDataSetChanged();


        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();

        } catch (NullPointerException e) {
            e.printStackTrace();

        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
        }
    }

    /**
     * This order is the click-position contract for onMenuItemClick, so reordering entries changes
     * what each case does. Icons are set three ways: by resource, by decoded bitmap or by
     * drawable.
     */
    private List<MenuObject> getMenuObjects() {
        List<MenuObject> menuObjects = new ArrayList<>();

        MenuObject close = new MenuObject();
        close.setResource(R.drawable.close);

        MenuObject favouriteList = new MenuObject("Show Favorite List");
        favouriteList.setResource(R.drawable.favouratlst);

        MenuObject Favourates = new MenuObject("Play Favorites");
        Favourates.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.playfav));

        MenuObject default_list = new MenuObject("Play all");
        BitmapDrawable bd = new BitmapDrawable(this.getResources(), BitmapFactory.decodeResource(this.getResources(), R.drawable.defaultlist));
        default_list.setDrawable(bd);

        MenuObject rate = new MenuObject("Rate");
        rate.setResource(R.drawable.rate);

        MenuObject share = new MenuObject("Share");
        share.setResource(R.drawable.share);

        menuObjects.add(close);
        menuObjects.add(favouriteList);
        menuObjects.add(Favourates);
        menuObjects.add(default_list);
        menuObjects.add(rate);
        menuObjects.add(share);

        return menuObjects;
    }

    public void closeKeyboard() {
        // this will give us the view
        // which is currently focus
        // in this layout
        View view = this.getCurrentFocus();

        // if nothing is currently
        // focus then this will protect
        // the app from crash
        if (view != null) {

            // now assign the system
            // service to InputMethodManager
            InputMethodManager manager
                    = (InputMethodManager)
                    getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            manager
                    .hideSoftInputFromWindow(
                            view.getWindowToken(), 0);
        }
    }

}
