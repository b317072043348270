/*
 * Builds the action bar menu, a search field, one item per category from R.array.categories and a
 * Downloaded item, and shows FragmentMain. A pick sets BookConstants.navItemIndex, plus TYPE for a
 * category, and a submitted search fills BOOK_LIST_SEARCH from the database; both then replace
 * FragmentMain with a new one, so the list shown follows the values set just before.
 */
package dradezo.english.story.activity;

import android.database.SQLException;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import com.facebook.FacebookSdk;

import java.io.IOException;

import dradezo.english.story.R;
import dradezo.english.story.fragment.FragmentMain;
import dradezo.english.story.model.DatabaseHandler;
import dradezo.english.story.util.BookConstants;

/**
 * The launcher: hosts FragmentMain with the books of the category chosen in the action bar's
 * menu, the downloaded books or the results of its search field.
 */
public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No content provider initializes Facebook's SDK for the app: FragmentMain and the share
        // dialog need it.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }
        setContentView(R.layout.activity_main);
        // After recreation the restored FragmentMain is kept instead of being replaced.
        if (savedInstanceState == null) {
            showBooks();
        }
    }

    private void showBooks() {
        // Replace drops the old fragment, so each pick builds the list afresh.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, new FragmentMain()).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        SearchView searchView = new SearchView(this);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                // True marks the submit handled, so the SearchView does nothing further with it.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // False leaves typing to the default; nothing is searched until submit.
                return false;
            }
        });
        // The id NAV_SEARCH (50) keeps the search item apart from the category ids and
        // Downloaded's 49.
        menu.add(Menu.NONE, BookConstants.NAV_SEARCH, Menu.NONE, "Search").setActionView(searchView)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // A category's item id is its type id in the database: its index plus one.
        String[] categories = getResources().getStringArray(R.array.categories);
        for (int i = 0; i < categories.length; i++) {
            // With three categories the items get ids 1, 2, 3 in orders 0 to 2, and Downloaded
            // follows with id 49 and order 3.
            menu.add(Menu.NONE, i + 1, i, categories[i]);
        }
        menu.add(Menu.NONE, BookConstants.NAV_DOWNLOADED, categories.length, "Downloaded");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == BookConstants.NAV_SEARCH) {
            // The search item's expanding is handled by its action view; searching starts only
            // from onQueryTextSubmit.
            return super.onOptionsItemSelected(item);
        }
        if (item.getItemId() == BookConstants.NAV_DOWNLOADED) {
            // Downloaded leaves TYPE as it was.
            BookConstants.navItemIndex = BookConstants.NAV_DOWNLOADED;
        } else {
            // Item id 3 gives navItemIndex 2 and TYPE "3".
            BookConstants.navItemIndex = item.getItemId() - 1;
            BookConstants.TYPE = String.valueOf(item.getItemId());
        }
        showBooks();
        return true;
    }

    private void search(String query) {
        DatabaseHandler db = new DatabaseHandler(this);
        try {
            db.createDataBase();
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }
        try {
            db.openDataBase();
        } catch (SQLException sqle) {
            throw sqle;
        }
        // Clearing first keeps no rows from an earlier search; the list object itself stays the
        // same.
        BookConstants.BOOK_LIST_SEARCH.clear();
        BookConstants.BOOK_LIST_SEARCH.addAll(db.searchBook(query));
        db.close();
        BookConstants.navItemIndex = BookConstants.NAV_SEARCH;
        showBooks();
    }
}
