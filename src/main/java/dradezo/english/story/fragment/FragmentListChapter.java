/*
 * Shows the selected book's title, author and chapter list, and starts playback of the chapter the
 * user taps. A tap copies the browse state in BookConstants (chapter list, book list, positions,
 * length) into the now-playing fields. It then either starts SongService or signals
 * SONG_CHANGE_HANDLER to switch chapters, refreshes DetailBookActivity, and puts the chapter text
 * into FragmentChapterText with tap-to-translate words. The interstitial flow has three steps:
 * initAdFullscreen loads an ad, and its listener sets flag_tai_quangcao; display_quangcao then
 * shows the ad, or starts a polling thread that rechecks once a second on the main Handler until
 * flag_quangcao becomes 1.
 */
package dradezo.english.story.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import dradezo.english.story.R;
import dradezo.english.story.activity.DetailBookActivity;
import dradezo.english.story.adapter.CustomListChapterAdapter;
import dradezo.english.story.service.SongService;
import dradezo.english.story.util.BookConstants;
import dradezo.english.story.util.UtilFunctions;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import translate.coder.translate.TranslateTran;
import translate.coder.translate.WordListennerTran;
import translate.coder.translate.WordSpanTran;

public class FragmentListChapter extends Fragment {
    /**
     * These are static and assigned in onActivityCreated, so they are null until then and
     * afterwards point at the views of the most recently created instance.
     */
    public static TextView tvNameBook1;
    public static TextView tvAuthor;
    public static ListView lv;
    public static CustomListChapterAdapter adapter;
    private ListView listView;
    private UtilFunctions helper;
    /**
     * Set to 1 only by display_quangcao, just before it shows the ad. While it is 0, the loop in
     * check_quangcao keeps polling; once it is 1, hienQC does nothing.
     */
    private static int flag_quangcao = 0;
    /**
     * Set to 1 by StartAdFullscreenListener once an interstitial has loaded, and back to 0 when
     * initAdFullscreen replaces it. It is static, so the value is shared by every instance of this
     * fragment.
     */
    private static int flag_tai_quangcao = 0;
    private InterstitialAd adInterstitial;
    /**
     * A Handler created during fragment construction is bound to that thread's Looper, so
     * runnables posted to it from the polling thread run there rather than on the background
     * thread.
     */
    private Handler check_hien_quangcao = new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list_chapter, container, false);
        helper = new UtilFunctions(getActivity());
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up in the activity, not in rootView, so these ids must be present in
        // the activity's hierarchy when onActivityCreated runs.
        tvAuthor = (TextView) getActivity().findViewById(R.id.nameChapter1);
        tvNameBook1 = (TextView) getActivity().findViewById(R.id.nameBook1);

        // Reads static fields of DetailBookActivity, so they must be set before this fragment is
        // attached.
        tvNameBook1.setText(Html.fromHtml(DetailBookActivity.titleBook));
        tvAuthor.setText("By " + Html.fromHtml(DetailBookActivity.authorBook));

        lv = (ListView) getActivity().findViewById(R.id.lvListChapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                helper.shortToast(R.string.msg_please_waite);
                // The copies below are snapshots: FragmentMain.onItemClick clears CHAPTER_LIST for
                // the next book, but the lists playing now stay intact. Each target is cleared
                // first, so it is replaced rather than appended to.
                BookConstants.SONG_PAUSED = false;
                BookConstants.POS_CHAPTER = position;
                BookConstants.POS_BOOK_NOW_PLAYING = BookConstants.POS_BOOK;
                BookConstants.CHAPTER_LIST_NOW_PLAYING.clear();
                BookConstants.CHAPTER_LIST_NOW_PLAYING.addAll(BookConstants.CHAPTER_LIST);
                BookConstants.BOOK_LIST_NOW_PLAYING.clear();
                // When navItemIndex is NAV_SEARCH, the search results are copied instead of
                // BOOK_LIST, so POS_BOOK_NOW_PLAYING indexes the list it was taken from.
                if (BookConstants.navItemIndex == BookConstants.NAV_SEARCH) {
                    BookConstants.BOOK_LIST_NOW_PLAYING.addAll(BookConstants.BOOK_LIST_SEARCH);
                } else {
                    BookConstants.BOOK_LIST_NOW_PLAYING.addAll(BookConstants.BOOK_LIST);
                }
                // The length is copied with the list so the now-playing count matches
                // CHAPTER_LIST_NOW_PLAYING.
                BookConstants.CHAPTER_LENGTH_NOW_PLAYING = BookConstants.CHAPTER_LENGTH;

                // check if service is running
                if (!UtilFunctions.isServiceRunning(SongService.class.getName(), getContext())) {
                    // start the song service
                    Intent i = new Intent(getContext(), SongService.class);
                    getActivity().startService(i);
                } else {
                    // send message to change song
                    BookConstants.SONG_CHANGE_HANDLER.sendMessage(BookConstants.SONG_CHANGE_HANDLER.obtainMessage());
                }

                // This runs after all now-playing state is updated, so changeUI reads the new
                // positions.
                DetailBookActivity.changeUI();

                //chapter text
                if ((BookConstants.CHAPTER_LENGTH_NOW_PLAYING > 0) && !BookConstants.fromNoti) {
                    FragmentChapterText.tvChapterText.setText(Html.fromHtml(BookConstants.CHAPTER_LIST_NOW_PLAYING.get(BookConstants.POS_CHAPTER).getChapter_text()));
                } else {
                    FragmentChapterText.tvChapterText.setText(Html.fromHtml(BookConstants.CHAPTER_LIST.get(BookConstants.POS_CHAPTER).getChapter_text()));
                }
                //translate
                final TranslateTran tran = new TranslateTran(getContext());
                tran.setColor(getResources().getColor(R.color.colorPrimary));
                WordListennerTran listener = new WordListennerTran() {
                    @Override
                    public void translateWord(String word) {
                        tran.showTran(word, "vi");
                    }
                };
                WordSpanTran.init(FragmentChapterText.tvChapterText, listener);
                if (helper.isShowPopup()) {
                    initAdFullscreen();
                    // setIsShowAd receives the current time plus 60000 ms, which is one minute
                    // ahead.
                    helper.setIsShowAd(System.currentTimeMillis() + 60000);
                }
            }
        });

        // This uses the same id as lv, so listView and lv refer to the same ListView.
        listView = (ListView) getActivity().findViewById(R.id.lvListChapter);

        // The adapter wraps BookConstants.CHAPTER_LIST itself, so changes to that list appear
        // after notifyDataSetChanged.
        adapter = new CustomListChapterAdapter(getActivity().getApplicationContext(), BookConstants.CHAPTER_LIST);

        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    public void hienQC() {
        if(flag_quangcao == 0)
        {
            display_quangcao();
        }
    }
    /**
     * Each call replaces the interstitial and resets flag_tai_quangcao to 0, so display_quangcao
     * waits for this new ad to load. The listener is attached after loadAd is called.
     */
    public void initAdFullscreen()
    {
        adInterstitial = new InterstitialAd(getActivity());
        flag_tai_quangcao = 0;
        adInterstitial.setAdUnitId(getString(R.string.admod_full));
        adInterstitial.loadAd(new AdRequest.Builder().build());
        adInterstitial.setAdListener(new StartAdFullscreenListener());
    }
    /**
     * The ad is shown right away only if the listener has already marked it loaded; otherwise
     * polling starts.
     */
    public void display_quangcao()
    {
        if(flag_tai_quangcao==1)
        {
            flag_quangcao = 1;
            adInterstitial.show();

        }
        else
        {
            check_quangcao();
        }
    }

    private void check_quangcao()
    {
        // The background loop sleeps 1 s per pass and posts a check to check_hien_quangcao, so
        // hienQC and show() run on the Handler's thread. Every exception, including an interrupt,
        // is caught and the loop goes on. It ends only when flag_quangcao becomes 1.
        new Thread(new Runnable() {
            public void run() {
                while(flag_quangcao == 0)
                {
                    try
                    {
                        Thread.sleep(1000);
                        check_hien_quangcao.post(new Runnable() {
                            public void run() {
                                if(flag_tai_quangcao==1)
                                {
                                    hienQC();
                                }
                            }
                        });
                    }
                    catch (Exception e)
                    {

                    }
                }
            }
        }).start();
    }

    /**
     * An inner class, so it reads the enclosing fragment's current adInterstitial.
     */
    class StartAdFullscreenListener extends AdListener {
        StartAdFullscreenListener(){

        }
        public void onAdLoaded()
        {
            super.onAdLoaded();
            // The flag is set only if the interstitial reports isLoaded.
            if ((adInterstitial != null) && adInterstitial.isLoaded())
            {
                flag_tai_quangcao = 1;
            }
        }
    }
}
