// Stand-in for the word translation library's online service, which can't be reached here: it
// shows the word in the colour set and says that no translation service is reachable.
package translate.coder.translate;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

public class TranslateTran {
    private final Context context;
    private int color = Color.BLACK;

    public TranslateTran(Context context) {
        this.context = context;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void showTran(String word, String language) {
        SpannableString message = new SpannableString(word + ": no translation service is reachable");
        message.setSpan(new ForegroundColorSpan(color), 0, word.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
