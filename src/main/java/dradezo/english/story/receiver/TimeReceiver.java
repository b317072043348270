/*
 * Shows a short alarm toast and stops SongService whenever its broadcast arrives.
 */
package dradezo.english.story.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import dradezo.english.story.service.SongService;

public class TimeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, "ALARM!! ALARM!!", Toast.LENGTH_SHORT).show();
        context.stopService(new Intent(context, SongService.class));
    }
}
