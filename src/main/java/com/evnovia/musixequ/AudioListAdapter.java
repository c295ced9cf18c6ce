/*
 * Turns a list of songs into rows showing title and artist. The favourite mark is shown only for
 * flagged songs. A row is highlighted when its song's default position equals the bound service's
 * current index. Each row's menu button forwards that row's position to the ButtonClick registered
 * last, if there is one. Rows are recycled, so getView sets every piece of view state on each
 * call.
 */
package com.evnovia.musixequ;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import helper.Song;

import java.util.ArrayList;

/**
 * Rows of songs with title and artist, a favourite mark, the current song highlighted and a
 * button that hands its position to the ButtonClick listener.
 */
public class AudioListAdapter extends BaseAdapter {

    public interface ButtonClick {
        void buttonClick(int position);
    }

    private final ArrayList<Song> songs;
    private final Context context;
    /**
     * Null until buttonClickListener is called; button clicks before then are ignored.
     */
    private ButtonClick buttonClick;

    public AudioListAdapter(ArrayList<Song> songs, Context context) {
        this.songs = songs;
        this.context = context;
    }

    public void buttonClickListener(ButtonClick buttonClick) {
        this.buttonClick = buttonClick;
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public Object getItem(int position) {
        return songs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.song_row, parent, false);
        }
        Song song = songs.get(position);
        ((TextView) convertView.findViewById(R.id.song_title)).setText(song.getTitle());
        ((TextView) convertView.findViewById(R.id.song_artist)).setText(song.getArtist());
        // INVISIBLE rather than GONE keeps the row layout the same for marked and unmarked songs.
        convertView.findViewById(R.id.fav_mark).setVisibility(song.getFav() ? View.VISIBLE : View.INVISIBLE);
        // The default position is the song's index in songsList, in this list and the favourites.
        boolean current = PlayerActivities.musicSrv != null && song.getDefaultSongPosition() == PlayerActivities.musicSrv.getSongIndex();
        // The colour is reset to 0 (transparent) for other songs, because a recycled row may still
        // carry the highlight from a previous song.
        convertView.setBackgroundColor(current ? 0xFFBBDEFB : 0);
        // A new listener is attached on each call so it captures this row's current position; an
        // old listener on a recycled view would report the wrong row.
        convertView.findViewById(R.id.song_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonClick != null) buttonClick.buttonClick(position);
            }
        });
        return convertView;
    }
}
