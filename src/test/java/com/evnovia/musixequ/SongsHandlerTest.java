/*
 * Checks the playlist that SongsHandler builds from the media library and the stored favourites.
 * Each check uses a new handler, so the results come from stored state rather than from one
 * object's memory.
 */
package com.evnovia.musixequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import helper.Song;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SongsHandlerTest extends Device {

    @Test
    public void favouriteSetInThePopupIsMarkedAfterRestartUntilRemoved() {
        SongListShow list = openList();
        popup(list, 2).findViewById(R.id.addFavourate_id).performClick();
        // The popup button toggles: the first tap marks song 2 and the second tap clears it.
        assertTrue(new SongsHandler(app).getPlayList().get(2).getFav());
        popup(list, 2).findViewById(R.id.addFavourate_id).performClick();
        assertFalse(new SongsHandler(app).getPlayList().get(2).getFav());
    }

    @Test
    public void playListDropsDuplicateTitlesSortsByTitleAndMatchesTrimmedFavourites() {
        // Spaces around the stored name still match beta.
        favourites("  beta ");
        ArrayList<Song> songs = new SongsHandler(app).getPlayList();
        assertEquals(3, songs.size());
        assertEquals("/sdcard/Music/Alpha.mp3", songs.get(0).getPath());
        // The order Alpha, My Song, beta is case-sensitive: capitals sort before lower case, while
        // ignoring case would put beta second.
        assertEquals("My Song", songs.get(1).getTitle());
        assertEquals("beta", songs.get(2).getTitle());
        for (int i = 0; i < songs.size(); i++) assertEquals(i, songs.get(i).getDefaultSongPosition());
        assertTrue(songs.get(2).getFav());
        assertFalse(songs.get(0).getFav());
    }
}
