package dradezo.english.story.util;

import android.os.Handler;

import java.util.ArrayList;

import dradezo.english.story.model.BookContent;
import dradezo.english.story.model.DetailBookContent;

/**
 * State shared by the screens, the playback service and the receivers. The browsing fields
 * (BOOK_LIST, CHAPTER_LIST, POS_BOOK, ...) follow what the user looks at; the NOW_PLAYING ones
 * are copied from them when a chapter is tapped and follow what SongService plays.
 */
public class BookConstants {
    // true: book rows load their thumbnail
    public static boolean checkStatusDisplayImg = true;
    // the list shown: a category's index, NAV_DOWNLOADED or NAV_SEARCH
    public static int navItemIndex = 0;
    public static final int NAV_DOWNLOADED = 49;
    public static final int NAV_SEARCH = 50;
    // category id passed to DatabaseHandler.getBook
    public static String TYPE = "1";
    public static String ID_BOOK;
    public static int POS_BOOK = 0;
    public static int POS_CHAPTER = 0;
    public static int POS_BOOK_NOW_PLAYING = 0;
    public static int CHAPTER_LENGTH = 0;
    public static int CHAPTER_LENGTH_NOW_PLAYING = 0;
    public static ArrayList<BookContent> BOOK_LIST = new ArrayList<>();
    public static ArrayList<BookContent> BOOK_LIST_SEARCH = new ArrayList<>();
    public static ArrayList<BookContent> BOOK_LIST_NOW_PLAYING = new ArrayList<>();
    public static ArrayList<DetailBookContent> CHAPTER_LIST = new ArrayList<>();
    public static ArrayList<DetailBookContent> CHAPTER_LIST_NOW_PLAYING = new ArrayList<>();
    public static boolean SONG_PAUSED = false;
    // true while the player screen was opened with CHECK_OPEN_FROM_NOTI
    public static boolean fromNoti = false;
    // Set by SongService while it runs, null otherwise: a message plays chapter POS_CHAPTER
    public static Handler SONG_CHANGE_HANDLER;
    // Set by SongService while it runs, null otherwise: what 1 plays, what 0 pauses
    public static Handler PLAY_PAUSE_HANDLER;
}
