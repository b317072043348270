/*
 * Tests of DatabaseHandler against the database shipped with the app, opened through
 * AppState.database(). They read books by category, search by title and author, and read chapters.
 * They also set a book's flag and watch it appear in favourites, then update a setting. A second
 * test shows that a new handler keeps writes made through an earlier one.
 */
package dradezo.english.story.model;

import static dradezo.english.story.AppState.database;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    private static String titles(ArrayList<BookContent> books) {
        StringBuilder titles = new StringBuilder();
        for (BookContent book : books) {
            titles.append(book.getTitle()).append(';');
        }
        return titles.toString();
    }

    @Test
    public void readsAndWritesTheShippedDatabase() throws Exception {
        DatabaseHandler db = database();
        assertEquals("The Lantern Keeper;A Garden in Winter;", titles(db.getBook("1")));
        // The search ignores case, so "salt" finds The Salt Road.
        assertEquals("The Salt Road;", titles(db.searchBook("salt")));
        // The search also matches the author.
        assertEquals("The Lantern Keeper;", titles(db.searchBook("Hollis")));

        ArrayList<DetailBookContent> chapters = db.getChapter("1");
        assertEquals(3, chapters.size());
        // Chapter names are stored wrapped in double quotes.
        assertEquals("\"Chapter 1: The Last Oil\"", chapters.get(0).getChapter_name());
        assertEquals("\"Chapter 3: Morning\"", chapters.get(2).getChapter_name());

        assertEquals("", titles(db.getAllFavorite()));
        assertEquals("", titles(db.getAllDownload()));
        // Setting book 2's flag to "1" makes it appear in the favourites, and getLike then returns
        // "1".
        db.update(2, "1");
        assertEquals("A Garden in Winter;", titles(db.getAllFavorite()));
        assertEquals("1", db.getLike("2").get(0).getLike());

        // Only the time is given here; afterwards onoff still reads "0".
        db.updateSetting(1, null, "45", null, null, null, 1);
        assertEquals("45", db.getSetting().get(0).getTime());
        assertEquals("0", db.getSetting().get(0).getOnoff());
        db.close();
    }

    @Test
    public void aSecondCreateKeepsTheCopy() throws Exception {
        DatabaseHandler db = database();
        db.update(3, "1");
        db.close();

        // The second handler must reuse the copy written above; a fresh copy would lose book 3's
        // flag.
        db = database();
        assertEquals("1", db.getLike("3").get(0).getLike());
        db.close();
    }
}
