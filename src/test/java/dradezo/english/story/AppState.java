package dradezo.english.story;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import org.robolectric.Robolectric;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;

import dradezo.english.story.activity.MainActivity;
import dradezo.english.story.fragment.FragmentMain;
import dradezo.english.story.model.DatabaseHandler;
import dradezo.english.story.util.BookConstants;

/** The app's static state as a fresh start has it, and the main screen opened as a user opens it. */
public class AppState {

    public static void reset() {
        BookConstants.navItemIndex = 0;
        BookConstants.TYPE = "1";
        BookConstants.POS_BOOK = 0;
        BookConstants.POS_CHAPTER = 0;
        BookConstants.POS_BOOK_NOW_PLAYING = 0;
        BookConstants.BOOK_LIST.clear();
        BookConstants.BOOK_LIST_SEARCH.clear();
        BookConstants.BOOK_LIST_NOW_PLAYING.clear();
        BookConstants.CHAPTER_LIST.clear();
        BookConstants.CHAPTER_LIST_NOW_PLAYING.clear();
        BookConstants.SONG_PAUSED = false;
        BookConstants.SONG_CHANGE_HANDLER = null;
        BookConstants.PLAY_PAUSE_HANDLER = null;
        FragmentMain.mActivity = null;
    }

    /** Opens the shipped database as the app does. */
    public static DatabaseHandler database() throws Exception {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        db.createDataBase();
        db.openDataBase();
        return db;
    }

    public static MainActivity openMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    public static ListView books(MainActivity activity) {
        return (ListView) activity.findViewById(R.id.list);
    }

    /** Runs what is due on the main thread, and lays out the screen. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
