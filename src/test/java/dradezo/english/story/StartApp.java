/*
 * main runs the nested Host class through JUnitCore, prints the trace of each failure and exits
 * with 0 on success and 1 otherwise. Host builds MainActivity through Robolectric's setup, drains
 * the main looper so the queued fragment commit has run, then prints the activity's title and, for
 * every row of the book list, its title, author and chapter count separated by bars.
 */
package dradezo.english.story;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dradezo.english.story.activity.MainActivity;

/**
 * The start, not a test: opens MainActivity in Robolectric, its host here, as a user opens the
 * app, and prints what the first screen shows. Run it with the README's start command.
 */
public class StartApp {

    public static void main(String[] args) {
        // Host needs the Robolectric runner, so it is run as a JUnit class rather than called
        // directly.
        Result result = JUnitCore.runClasses(Host.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        @Test
        public void open() {
            // setup takes the activity through create, start, resume and visible.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Fragment commits are queued, so FragmentMain and its list exist only after the
            // looper has run.
            shadowOf(Looper.getMainLooper()).idle();
            ListView list = (ListView) activity.findViewById(R.id.list);
            System.out.println(activity.getTitle());
            for (int i = 0; i < list.getCount(); i++) {
                // Rows come straight from the adapter with no recycled view, so rows beyond the
                // visible part of the list are printed too.
                View row = list.getAdapter().getView(i, null, list);
                System.out.println(text(row, R.id.title) + " | " + text(row, R.id.author) + " | " + text(row, R.id.chapter));
            }
        }

        private static CharSequence text(View row, int id) {
            return ((TextView) row.findViewById(id)).getText();
        }
    }
}
