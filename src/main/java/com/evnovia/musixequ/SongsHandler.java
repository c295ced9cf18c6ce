/*
 * Builds the app's song list from the device's external MediaStore audio, marking a song as
 * favourite when its title matches one stored in the database. The constructor loads the favourite
 * titles once, so getPlayList reflects the database as it was when the handler was made. The list
 * is de-duplicated by title, sorted by title and numbered with default positions matching its
 * final order.
 */
package com.evnovia.musixequ;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import database.DatabaseHandler;

import helper.Song;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SongsHandler {
    DatabaseHandler dbs;
    /**
     * Favourite titles read from the database at construction, matched case-insensitively after
     * trimming.
     */
    ArrayList<String> favouriteTitles;
    Context mContext;

    public SongsHandler(Context context) {
        this.mContext = context;
        dbs = new DatabaseHandler(mContext);
        this.favouriteTitles = new ArrayList<String>();
        // titles stored as favourites
        Cursor cur = dbs.getTitles();
        if (cur.getCount() != 0) {
            if (cur.moveToFirst()) {
                do {
                    favouriteTitles.add(cur.getString(0));
                } while (cur.moveToNext());
            }
        }
        cur.close();
    }

    public ArrayList<Song> getPlayList() {

        ArrayList<Song> songsList = new ArrayList<Song>();
        ContentResolver musicResolver = mContext.getContentResolver();
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Queries every column of all external audio rows; a null cursor or no rows yields an
        // empty list.
        Cursor musicCursor = musicResolver.query(musicUri, null, null, null, null);
        {
            if (musicCursor != null && musicCursor.moveToFirst()) {
                //get columns
                int titleColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                int idColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media._ID);
                int artistColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                int pathColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                //add songs to list, skipping duplicate titles
                do {
                    long thisId = musicCursor.getLong(idColumn);
                    String thisTitle = musicCursor.getString(titleColumn);
                    String thisArtist = musicCursor.getString(artistColumn);
                    String path = musicCursor.getString(pathColumn);
                    boolean exsist = false;
                    int fav = 0;

                    if (favouriteTitles != null) {
                        int size = favouriteTitles.size();
                        if (size > 0) {
                            for (int i = 0; i < size; i++) {
                                // Stored titles are trimmed, but the MediaStore title is compared
                                // as read.
                                if (favouriteTitles.get(i).trim().equalsIgnoreCase(thisTitle)) {
                                    fav = 1;
                                    break;
                                }
                            }
                        }
                    }

                    // Only the first row with a given title, compared case-insensitively, is kept;
                    // later rows with that title are dropped even if their path differs. The sixth
                    // argument is the insertion index, replaced after sorting.
                    if (songsList.size() != 0) {
                        for (int i = 0; i < songsList.size(); i++) {
                            if (songsList.get(i).getTitle().equalsIgnoreCase(thisTitle)) {
                                exsist = true;
                                break;
                            }
                        }
                        if (fav == 1) {
                            if (!exsist) {
                                songsList.add(new Song(thisId, thisTitle, thisArtist, path, true, songsList.size()));
                            }
                        } else {
                            if (!exsist) {
                                songsList.add(new Song(thisId, thisTitle, thisArtist, path, false, songsList.size()));
                            }

                        }
                    } else {
                        if (fav == 1) {
                            songsList.add(new Song(thisId, thisTitle, thisArtist, path, true, songsList.size()));
                        } else {
                            songsList.add(new Song(thisId, thisTitle, thisArtist, path, false, songsList.size()));

                        }

                    }

                }
                while (musicCursor.moveToNext());
            }
            if (musicCursor != null) musicCursor.close();


            // Sorting uses case-sensitive compareTo, so uppercase titles come before lowercase
            // ones. Example: rows b, A, a keep b and A (a duplicates A), sort to A, b, and get
            // positions 0 and 1.
            Collections.sort(songsList, new Comparator<Song>() {
                public int compare(Song a, Song b) {
                    return a.getTitle().compareTo(b.getTitle());
                }

            });
            // Rewriting positions after the sort makes each song's default position equal its
            // index in the returned list.
            for (int i = 0; i < songsList.size(); i++) {
                songsList.get(i).setDefaultSongPosition(i);
            }
        }
        return songsList;
    }


}
