/*
 * Robolectric tests of the book detail screen. Each test resets AppState, opens the main screen,
 * taps its first book and builds DetailBookActivity from the intent that tap started, so the
 * screen gets the same extras a real tap would give. The tests check the header and chapter list,
 * then the chapter tap: it fills the now-playing fields of BookConstants and starts SongService.
 * They also check that a tapped word raises a translation toast, and that the sleep-timer dialog
 * saves to the database and schedules or cancels an alarm. The tests read BookConstants' static
 * fields, which is why each one begins from a reset.
 */
package dradezo.english.story.activity;

import static dradezo.english.story.AppState.books;
import static dradezo.english.story.AppState.database;
import static dradezo.english.story.AppState.idle;
import static dradezo.english.story.AppState.openMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dradezo.english.story.AppState;
import dradezo.english.story.R;
import dradezo.english.story.model.Setting;
import dradezo.english.story.service.SongService;
import dradezo.english.story.util.BookConstants;

@RunWith(RobolectricTestRunner.class)
public class DetailBookActivityTest {
    /**
     * The detail activity under test, built again before every test from the intent the main
     * screen started.
     */
    private DetailBookActivity player;

    /** Opens the first book as a tap on the main screen does. */
    @Before
    public void openTheFirstBook() {
        AppState.reset();
        MainActivity main = openMain();
        ListView list = books(main);
        // Passing position 0 as both position and id runs the click listener MainActivity
        // registered, so BookConstants is set as a real tap would set it.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // getNextStartedActivity hands back the intent MainActivity fired; setup() then drives the
        // activity through create, start and resume.
        player = Robolectric.buildActivity(DetailBookActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    /**
     * Position is passed as both position and id; getChildAt only returns rows already laid out,
     * so the row must be on screen.
     */
    private void tapChapter(int position) {
        ListView chapters = (ListView) player.findViewById(R.id.lvListChapter);
        chapters.performItemClick(chapters.getChildAt(position), position, position);
    }

    @Test
    public void showsTheBookAndItsChapters() {
        assertEquals("The Lantern Keeper", text(R.id.nameBook1));
        assertEquals("By Mara Hollis", text(R.id.nameChapter1));
        ListView chapters = (ListView) player.findViewById(R.id.lvListChapter);
        assertEquals(3, chapters.getCount());
        assertEquals("Chapter 1: The Last Oil", ((TextView) chapters.getChildAt(0)).getText().toString());
    }

    @Test
    public void aChapterTapPlaysItAndShowsItsText() {
        tapChapter(1);
        // Positions count from 0: tapping row 1 sets POS_CHAPTER to 1, and that row is labelled
        // "Chapter 2".
        assertEquals(1, BookConstants.POS_CHAPTER);
        assertEquals(3, BookConstants.CHAPTER_LIST_NOW_PLAYING.size());
        assertEquals("The Lantern Keeper", BookConstants.BOOK_LIST_NOW_PLAYING.get(BookConstants.POS_BOOK_NOW_PLAYING).getTitle());
        // A service start is recorded on the application, so the application's shadow is checked
        // rather than the activity's.
        assertEquals(SongService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertTrue(text(R.id.tvChapterText).startsWith("The storm came from the north."));
        assertEquals("Chapter 2: The Storm", text(R.id.textNowPlaying));
    }

    @Test
    public void aWordTapAsksForItsTranslation() {
        tapChapter(0);
        TextView chapterText = (TextView) player.findViewById(R.id.tvChapterText);
        Spanned text = (Spanned) chapterText.getText();
        // WordSpanTran gives each word its own ClickableSpan, so the span covering the first
        // letter of "harbour" belongs to that word alone.
        int at = text.toString().indexOf("harbour");
        // Calling onClick directly does what a touch on the word would do.
        text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(chapterText);
        // The toast begins with the tapped word and a colon, followed by the translation text.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("harbour: "));
    }

    private AlertDialog openSleepTimer() {
        // Menu item id 1 opens the sleep-timer dialog, which ShadowDialog then reports as the
        // latest dialog.
        shadowOf(player).clickMenuItem(1);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Both fields are set before the positive button is pressed, so the click handler reads the
     * new values.
     */
    private static void save(AlertDialog dialog, boolean on, String minutes) {
        ((Switch) dialog.findViewById(R.id.swTimer)).setChecked(on);
        ((EditText) dialog.findViewById(R.id.edMinutes)).setText(minutes);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void theSleepTimerStopsPlayback() throws Exception {
        save(openSleepTimer(), true, "15");
        Setting setting = database().getSetting().get(0);
        // The switch is stored as the string "1" for on, and the minutes are stored as text.
        assertEquals("1", setting.getOnoff());
        assertEquals("15", setting.getTime());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) player.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm is expected at now plus 15 × 60000 = 900000 ms, with 5000 ms of slack for the
        // time that passes between saving and this check.
        assertEquals(System.currentTimeMillis() + 15 * 60000, alarm.getTriggerAtMs(), 5000);

        // Sending the PendingIntent directly delivers what the alarm would deliver when it fires.
        alarm.operation.send();
        idle();
        assertEquals("ALARM!! ALARM!!", ShadowToast.getTextOfLatestToast());
        assertEquals(SongService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());

        // The dialog shows what was saved; switched off, the alarm is cancelled.
        AlertDialog dialog = openSleepTimer();
        // Reopening the dialog shows the saved state: the switch is on and the minutes read 15.
        assertTrue(((Switch) dialog.findViewById(R.id.swTimer)).isChecked());
        assertEquals("15", ((EditText) dialog.findViewById(R.id.edMinutes)).getText().toString());
        save(dialog, false, "15");
        // Once the timer is saved with the switch off, no alarm remains scheduled.
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
