/*
 * Feeds a ListView from the list it is given, reusing recycled rows and filling each with the
 * chapter's name parsed as HTML.
 */
package dradezo.english.story.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import dradezo.english.story.R;
import dradezo.english.story.model.DetailBookContent;

/**
 * Adapter for a book's chapters: one row with the chapter's name, without its quotes.
 */
public class CustomListChapterAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held as given, not copied.
     */
    private List<DetailBookContent> chapterItems;

    public CustomListChapterAdapter(Context context, List<DetailBookContent> chapterItems) {
        this.context = context;
        this.chapterItems = chapterItems;
    }

    @Override
    public int getCount() {
        return chapterItems.size();
    }

    @Override
    public Object getItem(int location) {
        return chapterItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled row is offered.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_chapter, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.chapterName);
        // A stored name "\"Chapter 1\"" shows as Chapter 1.
        name.setText(Html.fromHtml(chapterItems.get(position).getChapter_name().replaceAll("\"", "")));
        return convertView;
    }
}
