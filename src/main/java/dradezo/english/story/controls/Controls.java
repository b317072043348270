package dradezo.english.story.controls;

import android.content.Context;
import android.os.Handler;

import dradezo.english.story.util.BookConstants;

/**
 * Player commands from the screens, the notification and the media buttons. They reach
 * SongService through its handlers, so they do nothing while it is not running.
 */
public class Controls {

    public static void playControl(Context context) {
        sendPlayPause(1);
    }

    public static void pauseControl(Context context) {
        sendPlayPause(0);
    }

    /**
     * After the last chapter comes the first.
     */
    public static void nextControl(Context context) {
        changeChapter(1);
    }

    /**
     * Before the first chapter comes the last.
     */
    public static void previousControl(Context context) {
        changeChapter(-1);
    }

    private static void sendPlayPause(int play) {
        Handler handler = BookConstants.PLAY_PAUSE_HANDLER;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(play));
        }
    }

    private static void changeChapter(int step) {
        Handler handler = BookConstants.SONG_CHANGE_HANDLER;
        if (handler == null) {
            return;
        }
        int length = BookConstants.CHAPTER_LENGTH_NOW_PLAYING;
        BookConstants.POS_CHAPTER = (BookConstants.POS_CHAPTER + step + length) % length;
        BookConstants.SONG_PAUSED = false;
        handler.sendMessage(handler.obtainMessage());
    }
}
