/*
 * onCreate makes the MediaPlayer, registers the media-button receiver, creates the notification
 * channel on API 26 and up, and publishes two Handlers in BookConstants that Controls posts to;
 * onDestroy sets them back to null. onStartCommand and the chapter-change handler both call
 * playChapter, which resets the player and prepares it asynchronously; onPrepared starts it, and
 * onCompletion calls Controls.nextControl, which moves POS_CHAPTER and posts back to the change
 * handler. Every play, pause and chapter change ends in updateUI, which refreshes the mini player,
 * the player screen and the notification.
 */
package dradezo.english.story.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import java.io.File;
import java.io.IOException;

import dradezo.english.story.R;
import dradezo.english.story.activity.DetailBookActivity;
import dradezo.english.story.controls.Controls;
import dradezo.english.story.fragment.FragmentMain;
import dradezo.english.story.model.BookContent;
import dradezo.english.story.receiver.NotificationBroadcast;
import dradezo.english.story.util.BookConstants;

/**
 * Plays chapter POS_CHAPTER of the NOW_PLAYING book: its downloaded file when there is one, else
 * its audio URL. Shows a notification with the player's actions while it runs.
 */
public class SongService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * The same id in notify and cancel, so each showNotification replaces the last one and
     * onDestroy removes it.
     */
    private static final int NOTIFICATION_ID = 1111;
    private static final String CHANNEL_ID = "playback";
    private MediaPlayer mp;
    private AudioManager audioManager;
    private ComponentName remoteComponentName;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mp = new MediaPlayer();
        mp.setOnPreparedListener(this);
        mp.setOnCompletionListener(this);
        mp.setOnErrorListener(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        remoteComponentName = new ComponentName(getApplicationContext(), new NotificationBroadcast().ComponentName());
        // Routes the headset's media buttons to the receiver named above.
        audioManager.registerMediaButtonEventReceiver(remoteComponentName);
        // Notification channels exist from API 26; IMPORTANCE_LOW keeps the playback notification
        // silent.
        if (Build.VERSION.SDK_INT >= 26) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // Created without a Looper in onCreate, so both handlers run their messages on the main
        // thread.
        BookConstants.SONG_CHANGE_HANDLER = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                playChapter();
                return true;
            }
        });
        BookConstants.PLAY_PAUSE_HANDLER = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // what 1 starts, any other value pauses; what 0 leaves SONG_PAUSED true below.
                if (msg.what == 1) {
                    mp.start();
                } else {
                    mp.pause();
                }
                BookConstants.SONG_PAUSED = msg.what != 1;
                updateUI();
                return true;
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        playChapter();
        // Not restarted after the system kills it; playback resumes only through a new start.
        return START_NOT_STICKY;
    }

    private void playChapter() {
        // Reads the NOW_PLAYING lists, not the browsing ones, so browsing another book does not
        // change what plays.
        BookContent book = BookConstants.BOOK_LIST_NOW_PLAYING.get(BookConstants.POS_BOOK_NOW_PLAYING);
        // The same name that CustomListBookAdapter downloads the chapter to.
        File file = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS
                + "/Audiobooks Player Free/" + book.getId_book() + "_" + BookConstants.POS_CHAPTER + ".mp3");
        // Without the file, the chapter's audio URL is streamed, quotes stripped and trimmed.
        String source = file.exists() ? file.getAbsolutePath()
                : BookConstants.CHAPTER_LIST_NOW_PLAYING.get(BookConstants.POS_CHAPTER).getChapter_audio().replaceAll("\"", "").trim();
        try {
            // setDataSource is only allowed in the idle state, and reset returns the player there
            // from whatever state the last chapter left it in.
            mp.reset();
            mp.setDataSource(source);
            // Preparing off the main thread keeps a streamed chapter from blocking; onPrepared
            // starts playback.
            mp.prepareAsync();
        } catch (IOException e) {
            // The failure is only logged; the lines below still mark playback as not paused.
            e.printStackTrace();
        }
        // Set before preparing finishes, so the play/pause views show Pause at once.
        BookConstants.SONG_PAUSED = false;
        updateUI();
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        player.start();
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // At the last of 10 chapters, position 9, this wraps to 0 and plays it through the change
        // handler.
        Controls.nextControl(this);
    }

    /**
     * Handled, so a chapter that can't be played stops there instead of completing to the next.
     */
    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        return true;
    }

    private void updateUI() {
        // The mini player's views exist once FragmentMain has made them.
        if (FragmentMain.mActivity != null) {
            FragmentMain.changeUIMain();
        }
        // Returns at once when no player screen has been created.
        DetailBookActivity.changeUI();
        showNotification();
    }

    private void showNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        BookContent book = BookConstants.BOOK_LIST_NOW_PLAYING.get(BookConstants.POS_BOOK_NOW_PLAYING);
        Intent open = new Intent(this, DetailBookActivity.class);
        // These extras give the opened screen its title and author and set BookConstants.fromNoti.
        open.putExtra(DetailBookActivity.CHECK_OPEN_FROM_NOTI, true);
        open.putExtra(DetailBookActivity.TITLE_BOOK, book.getTitle());
        open.putExtra(DetailBookActivity.AUTHOR_BOOK, book.getAuthor());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(Html.fromHtml(book.getTitle()))
                .setContentText(Html.fromHtml(BookConstants.CHAPTER_LIST_NOW_PLAYING.get(BookConstants.POS_CHAPTER).getChapter_name().replaceAll("\"", "")))
                .setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT))
                .setOngoing(true)
                .addAction(R.drawable.ico_previous, "Previous", action("previous"));
        // The middle action toggles with SONG_PAUSED, matching the buttons on the screens.
        if (BookConstants.SONG_PAUSED) {
            builder.addAction(R.drawable.ico_play, "Play", action("play"));
        } else {
            builder.addAction(R.drawable.ico_pause, "Pause", action("pause"));
        }
        builder.addAction(R.drawable.ico_next, "Next", action("next"))
                .addAction(R.drawable.ic_launcher_gray, "Close", action("delete"));
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    private PendingIntent action(String name) {
        // The PendingIntents share request code 0 but differ in action, so each button keeps its
        // own intent; setClass sends it to NotificationBroadcast alone.
        Intent intent = new Intent("adu.solutionsteam.audiobooksplayer." + name);
        intent.setClass(this, NotificationBroadcast.class);
        return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onDestroy() {
        // Cleared first, so Controls ignore commands once the player is released.
        BookConstants.SONG_CHANGE_HANDLER = null;
        BookConstants.PLAY_PAUSE_HANDLER = null;
        mp.release();
        audioManager.unregisterMediaButtonEventReceiver(remoteComponentName);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        super.onDestroy();
    }
}
