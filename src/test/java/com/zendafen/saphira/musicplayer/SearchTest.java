/*
 * Robolectric tests of the search tab. Each test stores the config, opens MainActivity, switches
 * to the search tab and waits for its SearchFragment. searchFor starts a search with the Enter key
 * and treats the loading view going from shown to hidden as the end of the request, whether it
 * succeeded or failed. Results, recent searches and the empty-state picture are then read from the
 * fragment's views. The request dialog is checked against ids the server hands out.
 */
package com.zendafen.saphira.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.zendafen.saphira.musicplayer.models.entities.RecentSearch;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.MainActivityViewModel;
import com.zendafen.saphira.musicplayer.ui.search.SearchFragment;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Catalogue search from a keyword, recent searches (search again, remove one, clear all),
 * the empty and error states, and the request-a-song dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private static SearchFragment search(MainActivity main) {
        TabUi.tab(main, R.id.navigation_search);
        return TabUi.await(main, R.id.nav_host_search, SearchFragment.class);
    }

    private static View view(SearchFragment search, int id) {
        return search.getView().findViewById(id);
    }

    /** Types the keyword and presses Enter; waits for the answer. */
    private static void searchFor(SearchFragment search, String keyword) {
        EditText input = (EditText) view(search, R.id.search_input);
        input.setText(keyword);
        // A single key-down event is sent, and the search is expected to start on it, as the next
        // line checks.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Checked straight after the key event, so the spinner must appear before any answer is
        // handled.
        assertTrue(view(search, R.id.loading).isShown());
        assertTrue(Host.waitFor(() -> !view(search, R.id.loading).isShown()));
    }

    private static String keyword(RecyclerView list, int position) {
        return ((TextView) TabUi.row(list, position).findViewById(R.id.keyword)).getText().toString();
    }

    /** The empty-state picture shows the drawable (drawables from resources share their state). */
    private static void assertPicture(SearchFragment search, int drawable) {
        assertTrue(Host.waitFor(() -> view(search, R.id.search_info).isShown()));
        assertEquals(search.getResources().getDrawable(drawable, null).getConstantState(),
                ((ImageView) view(search, R.id.empty_img)).getDrawable().getConstantState());
    }

    @Test
    public void keywordListsCatalogueResultsPlaysOneAndIsKept() {
        TabUi.prepare(1);
        MainActivity main = TabUi.open();
        SearchFragment search = search(main);
        searchFor(search, "light");
        // For "light" three results are expected: Morning Light, then Light Rain at position 1
        // (tapped below), then City Lights.
        RecyclerView results = TabUi.rows((RecyclerView) view(search, R.id.search_list), 3);
        assertTrue(results.isShown());
        assertEquals("Morning Light", TabUi.title(results, 0));
        assertEquals("City Lights", TabUi.title(results, 2));

        TabUi.row(results, 1).performClick();
        assertTrue(TabUi.playing(main, "Light Rain"));
        // The tapped result, by its catalogue id, must now head the recent songs.
        assertEquals("1003", SharedPrefHelper.getInstance(main).getRecentSongs().get(0).getId());

        main.onBackPressed(); // clears the search, back to the recent searches
        RecyclerView recent = TabUi.rows((RecyclerView) view(search, R.id.recent_search_list), 1);
        assertTrue(recent.isShown());
        assertEquals("light", keyword(recent, 0));
        // Ads that come again bring no cleared results back.
        new ViewModelProvider(main).get(MainActivityViewModel.class).getNativeAdsLiveData().setValue(new ArrayList<>());
        // Posting an empty ad list wakes the fragment's observers; the recent list must still be
        // shown rather than the cleared results.
        assertTrue(recent.isShown());
    }

    @Test
    public void recentSearchesSearchAgainRemoveOneAndClearAll() throws Exception {
        TabUi.prepare(1);
        // TabUi.db runs the inserts on a new thread and joins it, since Room rejects main-thread
        // queries. Three keywords go in: rain, song, drive.
        TabUi.db(db -> {
            for (String word : new String[]{"rain", "song", "drive"}) {
                RecentSearch recent = new RecentSearch();
                recent.setKeyword(word);
                db.recentSearchDao().insert(recent);
            }
        });
        MainActivity main = TabUi.open();
        SearchFragment search = search(main);
        RecyclerView recent = TabUi.rows((RecyclerView) view(search, R.id.recent_search_list), 3);
        assertTrue(recent.isShown());
        assertEquals("song", keyword(recent, 1));

        // Tapping a recent keyword fills the input with it and runs the search, which for "song"
        // yields 2 results.
        TabUi.row(recent, 1).performClick();
        assertTrue(Host.waitFor(() -> view(search, R.id.search_list).isShown()));
        assertEquals("song", ((EditText) view(search, R.id.search_input)).getText().toString());
        RecyclerView results = TabUi.rows((RecyclerView) view(search, R.id.search_list), 2);
        assertEquals("Summer Song", TabUi.title(results, 0));

        main.onBackPressed();
        // The remove button inside row 0 deletes that entry; the list must drop to 2 rows, with
        // "song" moving to position 0.
        TabUi.row(recent, 0).findViewById(R.id.remove).performClick();
        TabUi.rows(recent, 2);
        assertEquals("song", keyword(recent, 0));

        // Clear removes every recent search; with none left, the no-searches picture is shown, the
        // same as at start.
        view(search, R.id.clear).performClick();
        TabUi.rows(recent, 0);
        assertPicture(search, R.drawable.empty_search);
    }

    @Test
    public void noResultAndFailedSearchShowTheEmptyState() {
        TabUi.prepare(1);
        MainActivity main = TabUi.open();
        SearchFragment search = search(main);
        // Before any search, with no recent searches, the picture is empty_search; a search that
        // matches nothing switches it to empty_list, and a later search with results shows the
        // list again.
        assertPicture(search, R.drawable.empty_search);

        searchFor(search, "zzz");
        assertPicture(search, R.drawable.empty_list);
        searchFor(search, "light");
        assertTrue(view(search, R.id.search_list).isShown());

        // The catalogue refuses an unknown client id: the search fails.
        TabUi.saveConfig(1, "unknown");
        // This search must pick up the new client id and fail: the list hides and the same
        // empty_list picture shows as for no match.
        searchFor(search, "light");
        assertFalse(view(search, R.id.search_list).isShown());
        assertPicture(search, R.drawable.empty_list);
    }

    @Test
    public void requestSongDialogSendsATitleButNotABlankOne() throws Exception {
        TabUi.prepare(1);
        MainActivity main = TabUi.open();
        view(search(main), R.id.request).performClick();
        // Waits until the dialog opened by the request button shows its title field; that dialog
        // is then taken as the latest one.
        EditText title = (EditText) TabUi.dialogView(R.id.song_title);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Ids from the request endpoint must rise by 1 per request: if this probe gets 10, the
        // dialog's send gets 11 and the closing probe 12, hence before + 2.
        int before = TabUi.post("api/v1/songs/request", "{\"title\":\"TB probe\"}", null).get("id").getAsInt();

        title.setText("   ");
        dialog.findViewById(R.id.btn_submit).performClick();
        // Nothing is under way (sending shows the spinner) and the dialog stays.
        assertEquals(View.GONE, dialog.findViewById(R.id.loading).getVisibility());
        // The result is ignored; the wait only lets pending work run, so a dismissal caused by the
        // click would show before isShowing is checked.
        Host.waitFor(() -> true);
        assertTrue(dialog.isShowing());

        title.setText("Rainy Morning");
        dialog.findViewById(R.id.btn_submit).performClick();
        // A real title closes the dialog once sent and shows the success toast from the string
        // resource.
        assertTrue(Host.waitFor(() -> !dialog.isShowing()));
        assertEquals(main.getString(R.string.dialog_request_song_success), ShadowToast.getTextOfLatestToast());
        // Exactly one request reached the server between the two probes.
        int after = TabUi.post("api/v1/songs/request", "{\"title\":\"TB probe\"}", null).get("id").getAsInt();
        assertEquals(before + 2, after);
    }
}
