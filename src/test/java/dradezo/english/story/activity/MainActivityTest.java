/*
 * Robolectric tests of the book list screen, each starting from AppState.reset(). The row and
 * titles helpers build rows through the adapter's getView, so they see every row the adapter
 * holds, not only those laid out on screen. The tests cover several paths: the first category on
 * launch, switching category, and the downloaded list, including its empty case. They also cover
 * search, the intent extras and chapter list a book tap prepares, and the description popup. A
 * last test downloads a book's chapters and then removes them, watching the like flag and the row
 * icon change.
 */
package dradezo.english.story.activity;

import static dradezo.english.story.AppState.books;
import static dradezo.english.story.AppState.database;
import static dradezo.english.story.AppState.idle;
import static dradezo.english.story.AppState.openMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import dradezo.english.story.AppState;
import dradezo.english.story.R;
import dradezo.english.story.model.BookContent;
import dradezo.english.story.model.DatabaseHandler;
import dradezo.english.story.util.BookConstants;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void freshStart() {
        AppState.reset();
    }

    /**
     * Passing null as the convertView makes the adapter inflate a fresh row, so the row is read
     * even if it was never attached.
     */
    private static String row(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String titles(ListView list) {
        StringBuilder titles = new StringBuilder();
        // A list with no adapter counts as empty. Every title ends in ';', so two books give
        // "A;B;" and none gives "".
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            titles.append(row(list, i, R.id.title)).append(';');
        }
        return titles.toString();
    }

    @Test
    public void opensOnTheFirstCategory() {
        ListView list = books(openMain());
        assertEquals("The Lantern Keeper;A Garden in Winter;", titles(list));
        assertEquals("Author: Mara Hollis", row(list, 0, R.id.author));
        assertEquals("3 Chapters", row(list, 0, R.id.chapter));
    }

    @Test
    public void categoriesAndDownloaded() throws Exception {
        MainActivity activity = openMain();
        // Menu item 2 picks the second category, which is stored zero-based as navItemIndex 1.
        shadowOf(activity).clickMenuItem(2);
        idle();
        assertEquals(1, BookConstants.navItemIndex);
        assertEquals("The Salt Road;Beyond the Pine Ridge;", titles(books(activity)));
        assertEquals("Author: Unknown", row(books(activity), 1, R.id.author));

        shadowOf(activity).clickMenuItem(BookConstants.NAV_DOWNLOADED);
        idle();
        // With no book flagged as downloaded, the list is empty and a toast says so.
        assertEquals("", titles(books(activity)));
        assertEquals("Don't have Audiobook downloaded!", ShadowToast.getTextOfLatestToast());

        // update sets book 3's flag to "1". The downloaded list reads that same flag, so The Salt
        // Road now appears.
        database().update(3, "1");
        shadowOf(activity).clickMenuItem(BookConstants.NAV_DOWNLOADED);
        idle();
        assertEquals("The Salt Road;", titles(books(activity)));
    }

    @Test
    public void searchesAndOpensAHit() {
        MainActivity activity = openMain();
        Toolbar bar = (Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        // The SearchView is the action view of the toolbar menu item NAV_SEARCH.
        SearchView search = (SearchView) bar.getMenu().findItem(BookConstants.NAV_SEARCH).getActionView();

        // A submit of true fires the query listener, the same as pressing search on the keyboard.
        search.setQuery("nothing like this", true);
        idle();
        assertEquals("", titles(books(activity)));

        search.setQuery("Road", true);
        idle();
        ListView list = books(activity);
        assertEquals("The Salt Road;", titles(list));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("The Salt Road", opened.getStringExtra(DetailBookActivity.TITLE_BOOK));
        // POS_BOOK is the position within the search results, 0 here, not within a category.
        assertEquals(0, BookConstants.POS_BOOK);
        assertEquals(2, BookConstants.CHAPTER_LIST.size());
    }

    @Test
    public void aBookTapOpensItsChapters() {
        MainActivity activity = openMain();
        ListView list = books(activity);
        // The second book in the first category is tapped; its id, title, author and download flag
        // travel as string extras.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailBookActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2", opened.getStringExtra(DetailBookActivity.ID_AUDIOBOOK));
        assertEquals("A Garden in Winter", opened.getStringExtra(DetailBookActivity.TITLE_BOOK));
        assertEquals("Tom Reed", opened.getStringExtra(DetailBookActivity.AUTHOR_BOOK));
        assertEquals("0", opened.getStringExtra(DetailBookActivity.DOWN_BOOK));
        assertTrue(opened.getBooleanExtra(DetailBookActivity.CHECK_OPEN_FROM_NOTI, false));
        // CHAPTER_LIST is filled before the activity starts. The names arrive here without the
        // double quotes that getChapter returns.
        assertEquals("Chapter 2: Soup", BookConstants.CHAPTER_LIST.get(1).getChapter_name());

        // A book without chapters opens nothing.
        BookContent empty = new BookContent();
        // Book id 99 has no chapters in the database. Putting it at position 0 of BOOK_LIST makes
        // the click handler read it instead of the real book.
        empty.setId_book("99");
        BookConstants.BOOK_LIST.set(0, empty);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // No intent was fired, so nothing was opened for a book without chapters.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void showsTheDescription() {
        MainActivity activity = openMain();
        // The row's dropDownMenu shows a PopupMenu; its listener is then called directly with the
        // description item, as a tap on it would be.
        books(activity).getChildAt(0).findViewById(R.id.dropDownMenu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.description));

        // The popup window is recorded on the application's shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View view = popup.getContentView();
        assertEquals("The Lantern Keeper", ((TextView) view.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Mara Hollis", ((TextView) view.findViewById(R.id.tv_author)).getText().toString());
        // The WebView loads a page named after the book id, 1.html for book 1.
        assertEquals("http://books-host.example/list/des/1.html",
                shadowOf((WebView) view.findViewById(R.id.tv_description)).getLastLoadedUrl());
        // The btnLater button closes the popup.
        view.findViewById(R.id.btnLater).performClick();
        assertFalse(popup.isShowing());
    }

    /**
     * Reads which drawable resource the like icon was created from, which tells the download icon
     * from the delete icon.
     */
    private static int icon(MainActivity activity) {
        ImageView like = (ImageView) books(activity).getChildAt(0).findViewById(R.id.like);
        return shadowOf(like.getDrawable()).getCreatedFromResId();
    }

    /**
     * Presses the positive button of the latest dialog, then lets the queued work run.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void downloadsAndRemovesABook() throws Exception {
        // The permissions are granted first, so the download is not held up by a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = openMain();
        books(activity).getChildAt(0).findViewById(R.id.like).performClick();
        confirm();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        // One request is made per chapter, and the book has 3 chapters. URLs number chapters from
        // 1 while saved files number them from 0, as SongServiceTest's 1_0.mp3 for chapter 0
        // shows. So one request fetches a file ending in 1_2 while another is saved as 1_2.
        assertEquals(3, downloads.getRequestCount());
        assertEquals("http://books-host.example/list/audio/1_2.mp3", shadowOf(downloads.getRequest(1)).getUri().toString());
        assertTrue(new File(shadowOf(downloads.getRequest(2)).getDestination().getPath()).getPath()
                .endsWith("/" + Environment.DIRECTORY_DOWNLOADS + "/Audiobooks Player Free/1_2.mp3"));
        DatabaseHandler db = database();
        // After the download, the book's like flag reads "1" and its row shows the delete icon.
        assertEquals("1", db.getLike("1").get(0).getLike());
        assertEquals(R.drawable.ico_delete, icon(activity));

        // As after a restart: the chapters in memory are not this book's.
        BookConstants.CHAPTER_LIST.clear();
        // The download manager shadow wrote no files, so the three chapter files are created by
        // hand for the removal to delete.
        File folder = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS + "/Audiobooks Player Free");
        for (int i = 0; i < 3; i++) {
            new File(folder, "1_" + i + ".mp3").createNewFile();
        }
        books(activity).getChildAt(0).findViewById(R.id.like).performClick();
        confirm();
        // The folder ends up empty even though CHAPTER_LIST was cleared, so removal does not rely
        // on the chapters held in memory.
        assertEquals(0, folder.list().length);
        assertEquals("0", db.getLike("1").get(0).getLike());
        // The flag goes back to "0" and the row shows the download icon again.
        assertEquals(R.drawable.ico_down, icon(activity));
    }
}
