/*
 * Lists the favourite songs through AudioListAdapter over the static listfav_song. Tapping a row
 * converts the favourite's position to its songsList index and has the shared service play it. A
 * tap expects PlayerActivities.musicSrv to be set.
 */
package com.evnovia.musixequ;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Lists PlayerActivities.listfav_song; a tap plays that song at its place in songsList.
 */
public class FavourateList extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favourite_list);
        ListView lv = (ListView) findViewById(R.id.favlist);
        final AudioListAdapter adapter = new AudioListAdapter(PlayerActivities.listfav_song, this);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes the favourites list, not songsList, so it is translated
                // through getDefaultSongPosition.
                PlayerActivities.musicSrv.setSong(PlayerActivities.listfav_song.get(position).getDefaultSongPosition());
                PlayerActivities.musicSrv.playSong();
                // Redraws the rows so the highlight moves to the song now playing.
                adapter.notifyDataSetChanged();
            }
        });
    }
}
