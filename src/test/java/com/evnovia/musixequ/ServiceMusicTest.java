/*
 * Checks how the music service moves between songs in the three-song list the tests share, in
 * normal and favourites mode, with shuffle and repeat. The tests set those modes as static flags
 * on PlayerActivities before they call the service.
 */
package com.evnovia.musixequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceMusicTest extends Device {

    @Test
    public void nextAndPreviousWrapInListAndFavouriteOrder() {
        // The list is Alpha 0, My Song 1, beta 2, so these favourites are indices 1 and 2.
        favourites("My Song", "beta");
        launch();
        service.setSong(2);
        service.playNext();
        assertEquals(0, service.getSongIndex());
        service.playPrev();
        assertEquals(2, service.getSongIndex());
        // In favourites mode, next from 2 wraps to the first favourite, 1, and skips Alpha.
        PlayerActivities.isPlay_favourate = true;
        service.playNext();
        assertEquals(1, service.getSongIndex());
        service.playPrev();
        assertEquals(2, service.getSongIndex());
    }

    @Test
    public void shuffledNextReplaysTheOnlyFavourite() throws InterruptedException {
        favourites("beta");
        launch();
        PlayerActivities.isPlay_favourate = true;
        service.setSong(2);
        service.setShuffle();
        // On its own thread, so a draw that never ends fails the test instead of hanging it.
        Thread next = new Thread(service::playNext);
        next.setDaemon(true);
        next.start();
        next.join(5000);
        assertFalse(next.isAlive());
        // With one favourite, shuffle can only pick index 2 again.
        assertEquals(2, service.getSongIndex());
    }

    @Test
    public void trackEndRepeatsWrapsToFirstAndPausesOnASingleFavourite() {
        favourites("beta");
        launch();
        PlayerActivities.isRepeat = true;
        service.setSong(1);
        service.onCompletion(service.getPlayer());
        assertEquals(1, service.getSongIndex());
        PlayerActivities.isRepeat = false;
        service.setSong(2);
        service.onCompletion(service.getPlayer());
        assertEquals(0, service.getSongIndex());
        PlayerActivities.isPlay_favourate = true;
        service.setSong(2);
        // The song is started first, so the pause checked below comes from the completion and not
        // from a song that never played.
        service.playSong();
        idle(100);
        service.onCompletion(service.getPlayer());
        assertEquals(2, service.getSongIndex());
        assertFalse(service.isPng());
    }
}
