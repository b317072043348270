/*
 * Reads the book's title, author and a from-notification flag from the launching intent into
 * statics, then adds the chapter list and chapter text fragments and wires the four player buttons
 * to Controls, which forward to SongService's handlers. SongService calls the static changeUI
 * after every play, pause or chapter change, and onCreate calls it once itself, so the buttons and
 * the now-playing line follow BookConstants.SONG_PAUSED and POS_CHAPTER. The sleep timer dialog
 * loads the Setting row through DatabaseHandler, writes it back on Save, then schedules or cancels
 * a broadcast to TimeReceiver with AlarmManager.
 */
package dradezo.english.story.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import java.io.IOException;

import dradezo.english.story.R;
import dradezo.english.story.controls.Controls;
import dradezo.english.story.fragment.FragmentChapterText;
import dradezo.english.story.fragment.FragmentListChapter;
import dradezo.english.story.model.DatabaseHandler;
import dradezo.english.story.model.Setting;
import dradezo.english.story.receiver.TimeReceiver;
import dradezo.english.story.util.BookConstants;

import net.steamcrafted.materialiconlib.MaterialIconView;

/**
 * Player screen of one book: its chapters, the text of the chapter tapped, and the player's
 * buttons. The menu holds the sleep timer.
 */
public class DetailBookActivity extends AppCompatActivity {
    /**
     * Intent extra keys; SongService's notification fills CHECK_OPEN_FROM_NOTI, TITLE_BOOK and
     * AUTHOR_BOOK when it builds the intent that opens this screen.
     */
    public static final String CHECK_OPEN_FROM_NOTI = "CHECK_OPEN_FROM_NOTI";
    public static final String ID_AUDIOBOOK = "ID_AUDIOBOOK";
    public static final String TITLE_BOOK = "TITLE_BOOK";
    public static final String AUTHOR_BOOK = "AUTHOR_BOOK";
    public static final String DOWN_BOOK = "DOWN_BOOK";
    /**
     * Id of the menu's one item, matched in onOptionsItemSelected.
     */
    private static final int SLEEP_TIMER = 1;
    /**
     * Overwritten on every onCreate, with null when the intent lacks the extra.
     */
    public static String titleBook;
    public static String authorBook;
    /**
     * Static so that the static changeUI can reach them; they belong to the latest screen.
     */
    private static MaterialIconView btnPlay, btnPause;
    private static TextView textNowPlaying;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragments read these while they are created.
        titleBook = getIntent().getStringExtra(TITLE_BOOK);
        authorBook = getIntent().getStringExtra(AUTHOR_BOOK);
        // An intent without the extra gives false, so a screen opened from the book list clears a
        // flag left by an earlier notification launch.
        BookConstants.fromNoti = getIntent().getBooleanExtra(CHECK_OPEN_FROM_NOTI, false);
        // The statics are set before super.onCreate because on recreation that call restores the
        // fragments, and they read these values while being created.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_book);
        btnPlay = (MaterialIconView) findViewById(R.id.btnPlay);
        btnPause = (MaterialIconView) findViewById(R.id.btnPause);
        textNowPlaying = (TextView) findViewById(R.id.textNowPlaying);
        setListeners();
        // On recreation the fragment manager restores both fragments itself; adding them again
        // would stack duplicates in each frame.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.listChapterFrame, new FragmentListChapter())
                    .add(R.id.chapterTextFrame, new FragmentChapterText())
                    .commit();
        }
        // SongService only calls changeUI when something changes, so a screen opened mid-playback
        // needs this call to show the current state at once.
        changeUI();
    }

    private void setListeners() {
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Controls.playControl(DetailBookActivity.this);
            }
        });
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Controls.pauseControl(DetailBookActivity.this);
            }
        });
        findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Controls.nextControl(DetailBookActivity.this);
            }
        });
        findViewById(R.id.btnPrevious).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Controls.previousControl(DetailBookActivity.this);
            }
        });
    }

    /**
     * Pause shows while playing, play while paused, beside the name of the playing chapter.
     */
    public static void changeUI() {
        // The views are null until some DetailBookActivity has run onCreate, yet SongService calls
        // this while no player screen exists.
        if (btnPlay == null) {
            return;
        }
        btnPause.setVisibility(BookConstants.SONG_PAUSED ? View.GONE : View.VISIBLE);
        btnPlay.setVisibility(BookConstants.SONG_PAUSED ? View.VISIBLE : View.GONE);
        // Guards the lookup: with 5 chapters and POS_CHAPTER 2 the third name is shown; with an
        // empty list 0 > 0 fails and the old text stays.
        if (BookConstants.CHAPTER_LIST_NOW_PLAYING.size() > BookConstants.POS_CHAPTER) {
            // Quotes are stripped and the rest is parsed as HTML, the same way the chapter rows
            // and the notification show the name.
            textNowPlaying.setText(Html.fromHtml(BookConstants.CHAPTER_LIST_NOW_PLAYING.get(BookConstants.POS_CHAPTER).getChapter_name().replaceAll("\"", "")));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, SLEEP_TIMER, Menu.NONE, "Sleep timer");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item, such as the Up button, goes to the default handling.
        if (item.getItemId() == SLEEP_TIMER) {
            showSleepTimer();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the saved switch and minutes; saving writes them to Setting row 1 and sets or cancels
     * the alarm that fires TimeReceiver.
     */
    private void showSleepTimer() {
        // Final because the Save listener below uses the same handler after the dialog is shown.
        final DatabaseHandler db = new DatabaseHandler(this);
        try {
            // createDataBase comes before openDataBase, as in MainActivity.search; an IOException
            // becomes an Error and ends the app.
            db.createDataBase();
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }
        try {
            db.openDataBase();
        } catch (SQLException sqle) {
            throw sqle;
        }
        // Only the first row is read, so the table must hold at least one; an empty list makes
        // get(0) throw.
        Setting setting = db.getSetting().get(0);
        db.close();
        View view = getLayoutInflater().inflate(R.layout.dialog_sleep_timer, null);
        final Switch swTimer = (Switch) view.findViewById(R.id.swTimer);
        final EditText edMinutes = (EditText) view.findViewById(R.id.edMinutes);
        // The switch is on only for the exact text "1"; any other stored value shows it off.
        swTimer.setChecked("1".equals(setting.getOnoff()));
        edMinutes.setText(setting.getTime());
        new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                .setTitle("Sleep timer")
                .setView(view)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String onoff = swTimer.isChecked() ? "1" : "0";
                        String minutes = edMinutes.getText().toString().trim();
                        // An empty field is stored as "0", so the alarm below gets a number rather
                        // than an empty string.
                        if (minutes.isEmpty()) {
                            minutes = "0";
                        }
                        // Two calls, each passing one value and nulls for the rest, with a
                        // different last argument: first the switch, then the minutes.
                        db.updateSetting(1, onoff, null, null, null, null, 0);
                        db.updateSetting(1, null, minutes, null, null, null, 1);
                        db.close();
                        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                        // The request code and explicit intent are the same on every Save, so this
                        // PendingIntent matches one made earlier: set replaces a pending alarm and
                        // cancel finds it.
                        PendingIntent stop = PendingIntent.getBroadcast(DetailBookActivity.this, 0,
                                new Intent(DetailBookActivity.this, TimeReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
                        if (swTimer.isChecked()) {
                            // Minutes "15" gives now plus 15 × 60000 = 900000 ms; RTC_WAKEUP fires
                            // even with the device asleep.
                            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + Long.parseLong(minutes) * 60000, stop);
                        } else {
                            // With no alarm pending, cancel has nothing to match and does nothing.
                            alarmManager.cancel(stop);
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
