/*
 * Drives the song list screen under Robolectric against the three-song list the tests share
 * (Alpha, My Song, beta at positions 0 to 2). It checks that row taps, the search box, each song's
 * popup and the top button's context menu reach the music service, the static favourites flag and
 * the intents they start. Helpers tap a row, pick a menu entry by position, or type a search and
 * wait for suggestions. Each helper calls idle so that queued work finishes before the assertions.
 */
package com.evnovia.musixequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import adapters.DelayAutoCompleteTextView;

import androidx.fragment.app.DialogFragment;

import com.yalantis.contextmenu.lib.ContextMenuDialogFragment;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SongListShowTest extends Device {
    /**
     * Store page link that menu entry 4 must open and entry 5 must put in the shared text.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=com.evnovia.musixequ";

    private void tap(SongListShow list, int position) {
        // Fires the list's item click without a row view, with position and id both set to the row
        // index.
        list.lv.performItemClick(null, position, position);
        idle(100);
    }

    /** A tap on the item of the context menu that the list's top button opens. */
    private void menu(SongListShow list, int position) {
        list.findViewById(R.id.favplaylist_id).performClick();
        idle(0);
        // The stub's root view is a vertical LinearLayout whose children are the entries in order,
        // so a child index equals the position reported to the list.
        DialogFragment menu = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag(ContextMenuDialogFragment.TAG);
        ((ViewGroup) menu.getView()).getChildAt(position).performClick();
        idle(100);
    }

    /** Types into the search box and waits for its suggestions. */
    private ListView search(SongListShow list, String text) throws InterruptedException {
        DelayAutoCompleteTextView box = list.findViewById(R.id.account_title);
        box.requestFocus();
        box.setText(text);
        // The loading indicator must show as soon as the text changes and be gone once suggestions
        // arrive.
        assertEquals(View.VISIBLE, list.findViewById(R.id.pb_loading_indicator).getVisibility());
        // After 600 ms of idling, the loop polls up to 300 times at 10 ms each, about 3 s, until
        // the adapter holds results.
        idle(600);
        for (int i = 0; i < 300 && box.getAdapter().getCount() == 0; i++) {
            Thread.sleep(10);
            idle(0);
        }
        assertEquals(View.GONE, list.findViewById(R.id.pb_loading_indicator).getVisibility());
        // Robolectric's windows report no visibility, so the results cannot open the popup themselves.
        box.showDropDown();
        // mPopup is AutoCompleteTextView's private ListPopupWindow; its ListView exists only after
        // showDropDown, so the order of these two steps matters.
        return ((ListPopupWindow) ReflectionHelpers.getField(box, "mPopup")).getListView();
    }

    @Test
    public void tappingASongPlaysPausesResumesAndBackReturnsItsIndex() {
        SongListShow list = openList();
        tap(list, 1);
        assertEquals(1, service.getSongIndex());
        assertTrue(service.isPng());
        // A non-zero background colour on row 1 marks it as the playing song.
        assertNotEquals(0, ((ColorDrawable) SongListShow.adapter.getView(1, null, list.lv).getBackground()).getColor());
        // A second tap on the playing row pauses it and a third resumes it, while the index stays
        // 1.
        tap(list, 1);
        assertFalse(service.isPng());
        tap(list, 1);
        assertTrue(service.isPng());
        list.onBackPressed();
        // Back gives result code 100; delivering that result to the player, as the reply to a
        // request for SongListShow, sets its title label to song 1.
        assertEquals(100, shadowOf(list).getResultCode());
        shadowOf(player).receiveResult(new Intent(player, SongListShow.class), 100, shadowOf(list).getResultIntent());
        assertEquals("My Song", player.songTitleLabel.getText().toString());
    }

    @Test
    public void searchOffersATitleWhosePickPlaysItAndCloseClears() throws InterruptedException {
        SongListShow list = openList();
        // Only My Song contains "so", so the single suggestion leads to index 1.
        ListView suggestions = search(list, "so");
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
        idle(100);
        assertEquals(1, service.getSongIndex());
        assertTrue(service.isPng());
        View close = list.findViewById(R.id.close);
        assertEquals(View.VISIBLE, close.getVisibility());
        // Close empties the box and hides itself.
        close.performClick();
        assertEquals("", list.<DelayAutoCompleteTextView>findViewById(R.id.account_title).getText().toString());
        assertEquals(View.GONE, close.getVisibility());
    }

    @Test
    public void searchMatchesTitlesIgnoringCaseWithTheirListPositions() throws InterruptedException {
        // Ignoring case, "A" matches Alpha and beta but not My Song; song_position holds each
        // match's list index as a string.
        ListView suggestions = search(openList(), "A");
        assertEquals(2, suggestions.getAdapter().getCount());
        HashMap<?, ?> first = (HashMap<?, ?>) suggestions.getAdapter().getItem(0);
        HashMap<?, ?> second = (HashMap<?, ?>) suggestions.getAdapter().getItem(1);
        assertEquals("Alpha", first.get("title"));
        assertEquals("0", first.get("song_position"));
        assertEquals("beta", second.get("title"));
        assertEquals("2", second.get("song_position"));
    }

    @Test
    public void popupSetsTheSongAsRingtone() {
        SongListShow list = openList();
        popup(list, 0).findViewById(R.id.ringtone_id).performClick();
        // The first values inserted into the media store carry Alpha's title and the ringtone
        // flag.
        ContentValues stored = MediaProvider.inserted.get(0);
        assertEquals("Alpha", stored.getAsString(MediaStore.MediaColumns.TITLE));
        assertTrue(stored.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        assertEquals("101", ringtone.getLastPathSegment());
        assertEquals("RingTone saved.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void popupSharesTheSongThroughTheFileProvider() {
        SongListShow list = openList();
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "com.example.share";
        target.activityInfo.name = "Receive";
        // Robolectric finds no activity for a send intent unless one is registered, so an
        // audio/mp3 target is added before sharing.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("audio/mp3"), target);
        popup(list, 0).findViewById(R.id.share_id).performClick();
        // The share starts a chooser whose EXTRA_INTENT is the send intent; its stream is a
        // content URI made of the package authority, a root segment and the file's absolute path.
        Intent send = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.evnovia.musixequ/root/sdcard/Music/Alpha.mp3",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void menuShowsTheFavouriteListWhereATapPlays() {
        favourites("My Song", "beta");
        SongListShow list = openList();
        menu(list, 1);
        // Entry 1 starts FavourateList, and the captured intent is then used to open that
        // activity.
        Intent shown = shadowOf(list).getNextStartedActivity();
        assertEquals(FavourateList.class.getName(), shown.getComponent().getClassName());
        FavourateList favourites = open(FavourateList.class, shown).get();
        ListView rows = favourites.findViewById(R.id.favlist);
        assertEquals(2, rows.getAdapter().getCount());
        // Row 1 is beta, the second favourite, and it plays playlist index 2, so a row position is
        // mapped to the song's own index.
        rows.performItemClick(null, 1, 1);
        idle(100);
        assertEquals(2, service.getSongIndex());
        assertTrue(service.isPng());
    }

    @Test
    public void menuPlaysFavouritesOnlyOrAll() {
        SongListShow list = openList();
        menu(list, 2);
        // With no favourites, entry 2 only shows a toast; after the popup marks song 2, the same
        // entry turns favourites mode on and plays that song.
        assertEquals("No favorite song yet", ShadowToast.getTextOfLatestToast());
        popup(list, 2).findViewById(R.id.addFavourate_id).performClick();
        menu(list, 2);
        assertTrue(PlayerActivities.isPlay_favourate);
        assertEquals(2, service.getSongIndex());
        assertTrue(service.isPng());
        // Entry 3 turns favourites mode off again.
        menu(list, 3);
        assertFalse(PlayerActivities.isPlay_favourate);
        assertEquals("Default play list on", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuRatesAndSharesTheApp() {
        SongListShow list = openList();
        menu(list, 4);
        // Entry 4 opens the store link directly, while entry 5 wraps a text share in a chooser.
        assertEquals(STORE, shadowOf(list).getNextStartedActivity().getDataString());
        menu(list, 5);
        Intent share = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(STORE));
    }

    @Test
    public void pickingASongThatIsNoFavouriteLeavesFavouritesMode() {
        favourites("beta");
        SongListShow list = openList();
        // Favourites mode is on and only beta is marked; tapping beta keeps the mode, and tapping
        // Alpha, which is no favourite, turns it off.
        PlayerActivities.isPlay_favourate = true;
        tap(list, 2);
        assertTrue(PlayerActivities.isPlay_favourate);
        tap(list, 0);
        assertFalse(PlayerActivities.isPlay_favourate);
    }
}
