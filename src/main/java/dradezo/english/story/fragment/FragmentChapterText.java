/*
 * Inflates the chapter text layout and publishes its TextView in a static for FragmentListChapter.
 */
package dradezo.english.story.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dradezo.english.story.R;

/**
 * Text of the chapter tapped in FragmentListChapter, which fills the static tvChapterText.
 */
public class FragmentChapterText extends Fragment {
    /**
     * Reassigned on every onCreateView, so it points at the most recently created view.
     */
    public static TextView tvChapterText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chapter_text, container, false);
        tvChapterText = (TextView) rootView.findViewById(R.id.tvChapterText);
        return rootView;
    }
}
