/*
 * Checks two helpers with plain unit tests. AdHelper places ads among songs or playlists and maps
 * a position in the mixed list back to its content index. FormatNumber shortens counts with a unit
 * letter.
 */
package com.zendafen.saphira.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.utils.AdHelper;
import com.zendafen.saphira.musicplayer.utils.FormatNumber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The rules the lists rest on: ads mixed into content, positions mapped back, counts shortened. */
public class RulesTest {

    @Test
    @SuppressWarnings("unchecked")
    public void adsGoBeforeEveryTenthItemInTurnAndPositionsMapBackToTheContent() {
        List<Object> songs = new ArrayList<>();
        for (int i = 0; i < 25; i++) songs.add(new Song());
        List ads = Arrays.asList("ad0", "ad1");
        // 25 songs with ads before items 0, 10 and 20 give 25 + 3 = 28 entries. The two ads
        // alternate, so the third is ad0 again.
        List<Object> mixed = AdHelper.getMixedData(songs, ads);
        assertEquals(28, mixed.size());
        assertEquals(Arrays.asList("ad0", "ad1", "ad0"), Arrays.asList(mixed.get(0), mixed.get(11), mixed.get(22)));
        // Song 10 comes after the ad at 11, at index 12.
        assertSame(songs.get(10), mixed.get(12));
        // Subtracts the ads before a position: 12 has two, giving 10; 27 has three, giving 24.
        assertEquals(10, AdHelper.reCalculateCurrentIndex(12, mixed));
        assertEquals(24, AdHelper.reCalculateCurrentIndex(27, mixed));
        // With no ads, the content comes back unchanged.
        assertEquals(songs, AdHelper.getMixedData(songs, new ArrayList<>()));

        // Playlists count as content too.
        List<Object> playlists = AdHelper.getMixedData(Arrays.asList(new Playlist(), new Playlist()), ads);
        // Two playlists get one ad at 0, so mixed index 2 is playlist 1.
        assertEquals(1, AdHelper.reCalculateCurrentIndex(2, playlists));
    }

    @Test
    public void countsShortenToOneTruncatedDecimalBelowTenUnits() {
        assertEquals("999", FormatNumber.format(999));
        assertEquals("1k", FormatNumber.format(1000));
        // 1999 gives 1.9k, not 2.0k: the decimal is truncated.
        assertEquals("1.9k", FormatNumber.format(1999));
        // From ten units up, no decimal is shown.
        assertEquals("15k", FormatNumber.format(15000));
        assertEquals("1.2M", FormatNumber.format(1234567));
        assertEquals("-1.5k", FormatNumber.format(-1500));
        // Long.MIN_VALUE, whose magnitude has no positive long, still formats with its sign.
        assertEquals("-9.2E", FormatNumber.format(Long.MIN_VALUE));
    }
}
