/*
 * Turns headset and media-key presses, and the playback notification's custom actions, into calls
 * on Controls. Stopping the song instead stops SongService. Play and pause media keys toggle
 * according to the shared BookConstants.SONG_PAUSED flag, so that flag must track the player's
 * real state.
 */
package dradezo.english.story.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import dradezo.english.story.controls.Controls;
import dradezo.english.story.service.SongService;
import dradezo.english.story.util.BookConstants;

/**
 * Receives the media buttons and the actions of the playback notification.
 */
public class NotificationBroadcast extends BroadcastReceiver {

    public NotificationBroadcast() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {

            KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(
                    Intent.EXTRA_KEY_EVENT);
            // Each key press arrives as a down and an up event; acting only on ACTION_DOWN runs
            // the control once per press.
            if (keyEvent.getAction() != KeyEvent.ACTION_DOWN)
                return;

            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // A headset hook click and the play/pause key share this toggle: pause while
                    // playing, play while paused.
                    if(!BookConstants.SONG_PAUSED)
                        Controls.pauseControl(context);
                    else
                        Controls.playControl(context);

                    break;
                // The stop key is consumed with no action.
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    Controls.nextControl(context);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    Controls.previousControl(context);
                    break;
            }

        } else if (intent.getAction().equals(
                "adu.solutionsteam.audiobooksplayer.play")) {
            Controls.playControl(context);
        } else if (intent.getAction().equals(
                "adu.solutionsteam.audiobooksplayer.pause")) {
            Controls.pauseControl(context);
        } else if (intent.getAction().equals(
                "adu.solutionsteam.audiobooksplayer.next")) {
            Controls.nextControl(context);
        } else if (intent.getAction().equals(
                "adu.solutionsteam.audiobooksplayer.delete")) {
            // The delete action stops the whole SongService rather than just pausing playback.
            context.stopService(new Intent(context, SongService.class));
        } else if (intent.getAction().equals(
                "adu.solutionsteam.audiobooksplayer.previous")) {
            Controls.previousControl(context);
        }
    }

    /**
     * Get name class
     *
     * @return name class
     */
    public String ComponentName() {
        // Returns the fully qualified class name from getClass().getName().
        return getClass().getName();
    }
}
