/*
 * Robolectric tests of SongService. Before each test, the first book and its 3 chapters are loaded
 * into the now-playing lists. Each chapter URL is registered as 60-second media, and a create
 * listener captures every MediaPlayer the service makes. start() sets POS_CHAPTER, then creates
 * and starts the service. The tests cover which source plays, wrapping between chapters,
 * notification actions and media buttons, stopping, and the mini player MainActivity shows while
 * the service runs.
 */
package dradezo.english.story.service;

import static dradezo.english.story.AppState.database;
import static dradezo.english.story.AppState.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Collections;

import dradezo.english.story.AppState;
import dradezo.english.story.R;
import dradezo.english.story.activity.DetailBookActivity;
import dradezo.english.story.activity.MainActivity;
import dradezo.english.story.controls.Controls;
import dradezo.english.story.receiver.NotificationBroadcast;
import dradezo.english.story.util.BookConstants;

@RunWith(RobolectricTestRunner.class)
public class SongServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by the create listener, so it always points at the most recently created MediaPlayer,
     * including after next or previous.
     */
    private MediaPlayer player;
    private ServiceController<SongService> service;

    /** The first book is the playing one, as a chapter tap leaves it. */
    @Before
    public void chooseTheFirstBook() throws Exception {
        AppState.reset();
        BookConstants.BOOK_LIST_NOW_PLAYING.addAll(database().getBook("1"));
        BookConstants.CHAPTER_LIST_NOW_PLAYING.addAll(database().getChapter("1"));
        // The length matches the 3 chapters loaded above, which next and previous wrap within.
        BookConstants.CHAPTER_LENGTH_NOW_PLAYING = 3;
        for (int i = 1; i <= 3; i++) {
            // Robolectric's MediaPlayer needs media info for each source it is handed. This one
            // lasts 60000 ms and prepares with no delay.
            ShadowMediaPlayer.addMediaInfo(url(i), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
    }

    /**
     * The chapter file on the host is numbered one above its position: position p plays url(p +
     * 1).
     */
    private static DataSource url(int chapter) {
        return DataSource.toDataSource("http://books-host.example/list/audio/1_" + chapter + ".mp3");
    }

    private void start(int chapter) {
        BookConstants.POS_CHAPTER = chapter;
        // startCommand(0, 1) delivers a start with no flags and start id 1.
        service = Robolectric.buildService(SongService.class).create().startCommand(0, 1);
        idle();
    }

    private Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
    }

    /**
     * Sends every notification action whose title matches, then lets the results run.
     */
    private void tapAction(String title) throws Exception {
        for (Notification.Action action : notification().actions) {
            if (action.title.equals(title)) {
                action.actionIntent.send();
            }
        }
        idle();
    }

    /**
     * The broadcast is addressed explicitly to NotificationBroadcast and carries the key event as
     * the media-button extra.
     */
    private void pressMediaButton(int action, int keyCode) {
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(app, NotificationBroadcast.class)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
        idle();
    }

    @Test
    public void playsTheChapterFromItsUrlAndShowsIt() {
        start(1);
        // Position 1 plays url(2), following the numbering in url().
        assertEquals(url(2), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        assertEquals("The Lantern Keeper", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Chapter 2: The Storm", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(DetailBookActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void playsTheDownloadedFileWhenThereIsOne() throws Exception {
        // A downloaded file is named by the position itself, so chapter 0 is 1_0.mp3. Its path
        // gets media info of its own.
        File file = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS + "/Audiobooks Player Free/1_0.mp3");
        file.getParentFile().mkdirs();
        file.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        start(0);
        assertEquals(DataSource.toDataSource(file.getAbsolutePath()), shadowOf(player).getDataSource());
    }

    @Test
    public void nextAndPreviousWrapAround() {
        start(2);
        // Next from the last position, 2, wraps to 0 and plays url(1). Previous from 0 then wraps
        // back to 2.
        Controls.nextControl(app);
        idle();
        assertEquals(0, BookConstants.POS_CHAPTER);
        assertEquals(url(1), shadowOf(player).getDataSource());
        Controls.previousControl(app);
        idle();
        assertEquals(2, BookConstants.POS_CHAPTER);
        assertEquals(url(3), shadowOf(player).getDataSource());
    }

    @Test
    public void theNotificationAndMediaButtonsPlayAndPause() throws Exception {
        start(0);
        tapAction("Pause");
        assertTrue(BookConstants.SONG_PAUSED);
        assertFalse(player.isPlaying());
        tapAction("Play");
        assertTrue(player.isPlaying());

        // A key-down on play/pause toggles playback, pausing it here.
        pressMediaButton(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(player.isPlaying());
        // A key-up is ignored, so the player stays paused.
        pressMediaButton(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(player.isPlaying());
        // A key-down on next moves to position 1 and plays it.
        pressMediaButton(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(1, BookConstants.POS_CHAPTER);
        assertTrue(player.isPlaying());
    }

    @Test
    public void theCloseActionStopsTheService() throws Exception {
        start(0);
        tapAction("Close");
        assertEquals(SongService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The controller does not destroy the service on its own when it is stopped, so the test
        // destroys it. That removes the notification and clears SONG_CHANGE_HANDLER.
        service.destroy();
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        assertNull(BookConstants.SONG_CHANGE_HANDLER);
    }

    @Test
    public void theMiniPlayerShowsWhilePlaying() {
        start(1);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, SongService.class);
        // MainActivity decides whether to show the mini player from the running-services list, so
        // SongService is reported as running.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        MainActivity main = AppState.openMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.hiddenPlayFromMain).getVisibility());
        // The book line joins the title and "By" with the author.
        assertEquals("The Lantern Keeper By Mara Hollis", ((TextView) main.findViewById(R.id.textBookName)).getText().toString());
        assertEquals("Chapter 2: The Storm", ((TextView) main.findViewById(R.id.textChapterName)).getText().toString());

        // Tapping the mini player opens the detail screen of the book that is playing.
        main.findViewById(R.id.background_notification).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("The Lantern Keeper", open.getStringExtra(DetailBookActivity.TITLE_BOOK));
    }
}
