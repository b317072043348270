/*
 * Lists books from the bundled database according to BookConstants.navItemIndex, opens
 * DetailBookActivity with the tapped book's chapters, and hosts a now-playing bar. On creation the
 * fragment binds the bar's views to static fields, wires them to Controls, and loads a banner. It
 * then opens the database, fills BOOK_LIST (or uses BOOK_LIST_SEARCH) and attaches the adapter. A
 * tap loads that book's chapters into CHAPTER_LIST and starts DetailBookActivity, showing an
 * interstitial on every third position. Because the bar views are static, updateUIMain,
 * changeButtonMain and changeUIMain act on the views of the last created instance, and they must
 * not run before onCreateView.
 */
package dradezo.english.story.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import dradezo.english.story.R;
import dradezo.english.story.activity.DetailBookActivity;
import dradezo.english.story.activity.MainActivity;
import dradezo.english.story.adapter.CustomListBookAdapter;
import dradezo.english.story.controls.Controls;
import dradezo.english.story.model.BookContent;
import dradezo.english.story.model.DatabaseHandler;
import dradezo.english.story.model.DetailBookContent;
import dradezo.english.story.service.SongService;
import dradezo.english.story.util.BookConstants;
import dradezo.english.story.util.UtilFunctions;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.util.ArrayList;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class FragmentMain extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * The tag uses MainActivity's simple name, not this class's.
     */
    private static final String TAG = MainActivity.class.getSimpleName();
    ListView listView;
    /**
     * Set in onCreateView to the hosting activity. It is static, so it holds the activity of the
     * most recent instance.
     */
    public static Activity mActivity;
    private ProgressDialog pDialog;
    private CustomListBookAdapter adapter;
    private DatabaseHandler db;
    private ArrayList<BookContent> dataBook;
    private ArrayList<DetailBookContent> dataChapter;
    private Integer limit = 1;
    private Boolean end = false;
    private Integer countRep = 0;
    private UtilFunctions helper;
    /**
     * These static views are rebound by initView every time this fragment's view is inflated. The
     * static UI methods below dereference them.
     */
    private static MaterialIconView btnPlayMain, btnPauseMain, buttonNextMain, buttonPrevMain;
    private static ImageView imageBook;
    private static TextView titleBook, authorBook;
    private static LinearLayout bookPlaying, hiddenPlayFromMain;
    /**
     * These flags have the same roles as the ones in FragmentListChapter, but they are separate
     * statics belonging to this class.
     */
    private static int flag_quangcao = 0;
    private static int flag_tai_quangcao = 0;
    private InterstitialAd adInterstitial;
    private Handler check_hien_quangcao = new Handler();
    /**
     * mInterstitialAd serves loadInterstitialAd and displayAds. It is independent of
     * adInterstitial, which only initAdFullscreen sets up.
     */
    private InterstitialAd mInterstitialAd;
    private InterstitialAd interstitial;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        helper = new UtilFunctions(getActivity());
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_main, container, false);
        // initView must run before setListeners, which attaches click listeners to the static
        // views initView assigns.
        initView(v);
        setListeners();
        listView = (ListView) v.findViewById(R.id.list);
        mActivity = getActivity();
        loadBannerAdMob(v);
        return v;
    }

    private void initView(View v) {
        btnPlayMain = (MaterialIconView) v.findViewById(R.id.btnPlay);
        btnPauseMain = (MaterialIconView) v.findViewById(R.id.btnPause);
        buttonNextMain = (MaterialIconView) v.findViewById(R.id.btnNext);
        buttonPrevMain = (MaterialIconView) v.findViewById(R.id.btnPrevious);
        imageBook = (ImageView) v.findViewById(R.id.imageViewAlbumArt);
        titleBook = (TextView) v.findViewById(R.id.textBookName);
        authorBook = (TextView) v.findViewById(R.id.textChapterName);
        bookPlaying = (LinearLayout) v.findViewById(R.id.background_notification);
        hiddenPlayFromMain = (LinearLayout) v.findViewById(R.id.hiddenPlayFromMain);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView.setOnItemClickListener(this);
        db = new DatabaseHandler(getContext());
        // BOOK_LIST is cleared before it is refilled, so recreating the fragment does not
        // duplicate entries. In the search branch it stays empty.
        BookConstants.BOOK_LIST.clear();

        loadInterstitialAd();
        try {
            // An IOException is rethrown as an Error, which nothing in this method catches.
            db.createDataBase();
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }

        try {
            db.openDataBase();
        } catch (SQLException sqle) {
            throw sqle;
        }
        // When navItemIndex is NAV_DOWNLOADED, favourites come from getAllFavorite instead of the
        // books of BookConstants.TYPE.
        if (BookConstants.navItemIndex == BookConstants.NAV_DOWNLOADED) {
            dataBook = db.getAllFavorite();
            db.close();
            // Each row is copied into a fresh BookContent. An empty author becomes "Unknown"; for
            // example, author "" is shown as "Unknown".
            for (int i = 0; i < dataBook.size(); i++) {
                BookContent book = new BookContent();
                book.setUrlImage(dataBook.get(i).getUrlImage());
                book.setTitle(dataBook.get(i).getTitle());
                if (dataBook.get(i).getAuthor().equals("")) {
                    book.setAuthor("Unknown");
                } else {
                    book.setAuthor(dataBook.get(i).getAuthor());
                }
                book.setChapter(dataBook.get(i).getChapter());
                book.setId_book(dataBook.get(i).getId_book());
                book.setLike(dataBook.get(i).getLike());
                BookConstants.BOOK_LIST.add(book);
            }
            // With no favourites, the method returns after the toast, before any adapter is set,
            // so the list shows nothing.
            if (BookConstants.BOOK_LIST.size() == 0) {
                helper.toast("Don't have Audiobook downloaded!");
                return;
            }
            adapter = new CustomListBookAdapter(getContext(), BookConstants.BOOK_LIST);
        } else if (BookConstants.navItemIndex == BookConstants.NAV_SEARCH) {
            // Search results, which MainActivity has put in BOOK_LIST_SEARCH.
            db.close();
            // The adapter shows BOOK_LIST_SEARCH directly, so tapped positions index that list.
            adapter = new CustomListBookAdapter(getContext(), BookConstants.BOOK_LIST_SEARCH);
        } else {
            // Books are filtered by BookConstants.TYPE. The copy loop below matches the favourites
            // branch.
            dataBook = db.getBook(BookConstants.TYPE);
            db.close();
            for (int i = 0; i < dataBook.size(); i++) {
                BookContent book = new BookContent();
                book.setUrlImage(dataBook.get(i).getUrlImage());
                book.setTitle(dataBook.get(i).getTitle());
                if (dataBook.get(i).getAuthor().equals("")) {
                    book.setAuthor("Unknown");
                } else {
                    book.setAuthor(dataBook.get(i).getAuthor());
                }
                book.setChapter(dataBook.get(i).getChapter());
                book.setId_book(dataBook.get(i).getId_book());
                book.setLike(dataBook.get(i).getLike());
                BookConstants.BOOK_LIST.add(book);
            }
            adapter = new CustomListBookAdapter(getContext(), BookConstants.BOOK_LIST);
        }

        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    /**
     * The position indexes the list the adapter shows, BOOK_LIST or BOOK_LIST_SEARCH. CHAPTER_LIST
     * is cleared first so loadChapter fills it only with this book's chapters.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        helper.shortToast(R.string.msg_please_waite);
        BookConstants.CHAPTER_LIST.clear();
        // POS_BOOK is later copied to POS_BOOK_NOW_PLAYING when a chapter is tapped in
        // FragmentListChapter.
        BookConstants.POS_BOOK = position;
        BookContent book = (BookContent) parent.getItemAtPosition(position);
        BookConstants.ID_BOOK = book.getId_book();
        loadChapter(BookConstants.ID_BOOK, book.getTitle(), book.getAuthor(), book.getLike());
        // Only positions 0, 3, 6 and so on call displayAds, and that shows the ad only if it has
        // loaded.
        if (position % 3 == 0) {
            displayAds();
        }
    }

    /**
     * url receives the book id. nameChapter receives the author and is sent as AUTHOR_BOOK, and
     * like is sent as DOWN_BOOK.
     */
    private void loadChapter(String url, String nameBook, String nameChapter, String like) {

        // A separate handler is created, opened and closed on each call, independent of db.
        DatabaseHandler chapterDb = new DatabaseHandler(getContext());


        try {
            chapterDb.createDataBase();
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }

        try {
            chapterDb.openDataBase();
        } catch (SQLException sqle) {
            throw sqle;
        }
        dataChapter = chapterDb.getChapter(url);
        chapterDb.close();

        // CHAPTER_LENGTH is the query's row count; for example, 12 rows give 12, and the loop then
        // appends those same 12 items to CHAPTER_LIST.
        BookConstants.CHAPTER_LENGTH = dataChapter.size();
        for (int i = 0; i < dataChapter.size(); i++) {
            // Only the name, audio and text of each chapter are copied.
            DetailBookContent det = new DetailBookContent();
            det.setChapter_name((dataChapter.get(i).getChapter_name()));
            det.setChapter_audio(dataChapter.get(i).getChapter_audio());
            det.setChapter_text(dataChapter.get(i).getChapter_text());
            BookConstants.CHAPTER_LIST.add(det);

        }

        // DetailBookActivity opens only when the book has at least one chapter; otherwise the tap
        // ends after the toast.
        if (BookConstants.CHAPTER_LIST.size() > 0) {

            Intent detail_book = new Intent(getContext(), DetailBookActivity.class);
            // Both places that open DetailBookActivity from this class pass true here.
            detail_book.putExtra(DetailBookActivity.CHECK_OPEN_FROM_NOTI, true);
            detail_book.putExtra(DetailBookActivity.ID_AUDIOBOOK, url);
            detail_book.putExtra(DetailBookActivity.TITLE_BOOK, nameBook);
            detail_book.putExtra(DetailBookActivity.AUTHOR_BOOK, nameChapter);
            detail_book.putExtra(DetailBookActivity.DOWN_BOOK, like);
            startActivity(detail_book);
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bar is hidden while SongService is not running. When it is running, the bar is shown
        // and refreshed, and any exception from changeUIMain is rethrown as an Error.
        if (!UtilFunctions.isServiceRunning(SongService.class.getName(), getActivity())) {
            hiddenPlayFromMain.setVisibility(View.GONE);
        } else {
            hiddenPlayFromMain.setVisibility(View.VISIBLE);
            try {
                changeUIMain();
            } catch (Exception e) {
                throw new Error("SongService is not running");
            }
        }
    }

    /**
     * The bar is filled only when both now-playing lists are non-empty. It uses the application
     * context from FacebookSdk, so it needs no fragment instance. The title reads "Title By
     * Author", and double quotes are removed from the chapter name, so "\"Part 1\"" becomes Part
     * 1. Any exception is rethrown as an Error.
     */
    public static void updateUIMain() {
        try {
            if (BookConstants.CHAPTER_LIST_NOW_PLAYING.size() > 0 && BookConstants.BOOK_LIST_NOW_PLAYING.size() > 0) {
                Glide.with(FacebookSdk.getApplicationContext())
                        .load(BookConstants.BOOK_LIST_NOW_PLAYING.get(BookConstants.POS_BOOK_NOW_PLAYING).getUrlImage())
                        .apply(RequestOptions.circleCropTransform())
                        .into(imageBook);
                if (!BookConstants.SONG_PAUSED) {
                    startRotatingImage(imageBook);
                }
                titleBook.setText(Html.fromHtml(BookConstants.BOOK_LIST_NOW_PLAYING.get(BookConstants.POS_BOOK_NOW_PLAYING).getTitle()) + " By " +
                        Html.fromHtml(BookConstants.BOOK_LIST_NOW_PLAYING.get(BookConstants.POS_BOOK_NOW_PLAYING).getAuthor()));
                authorBook.setText(Html.fromHtml(BookConstants.CHAPTER_LIST_NOW_PLAYING.get(BookConstants.POS_CHAPTER).getChapter_name().replaceAll("\"", "")));
            }
        } catch (Exception e) {
            throw new Error("can not get Text now playing");
        }
    }

    /**
     * The visible button and the cover rotation follow SONG_PAUSED: when paused, the play button
     * shows and rotation stops; otherwise the pause button shows and rotation restarts.
     */
    public static void changeButtonMain() {
        if (BookConstants.SONG_PAUSED) {
            btnPauseMain.setVisibility(View.GONE);
            btnPlayMain.setVisibility(View.VISIBLE);
            stopRotatingImage(imageBook);
        } else {
            btnPauseMain.setVisibility(View.VISIBLE);
            btnPlayMain.setVisibility(View.GONE);
            startRotatingImage(imageBook);
        }
    }

    /**
     * Buttons are updated before text. When playback is not paused, updateUIMain starts the
     * rotation again.
     */
    public static void changeUIMain() {
        changeButtonMain();
        updateUIMain();
    }

    private void setListeners() {
        btnPlayMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Controls.playControl(getActivity());
            }
        });

        btnPauseMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Controls.pauseControl(getActivity());
            }
        });

        buttonNextMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label is set from POS_CHAPTER as it stands before nextControl runs.
                authorBook.setText(Html.fromHtml(BookConstants.CHAPTER_LIST_NOW_PLAYING.get(BookConstants.POS_CHAPTER).getChapter_name().replaceAll("\"", "")));
                Controls.nextControl(getActivity());
            }
        });

        buttonPrevMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                authorBook.setText(Html.fromHtml(BookConstants.CHAPTER_LIST_NOW_PLAYING.get(BookConstants.POS_CHAPTER).getChapter_name().replaceAll("\"", "")));
                Controls.previousControl(getActivity());
            }
        });

        // The cover image and the whole bar both reopen the book that is playing.
        imageBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startBookNowPlaying();
            }
        });

        bookPlaying.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startBookNowPlaying();
            }
        });
    }

    /**
     * CHAPTER_LIST and CHAPTER_LENGTH are restored from the now-playing snapshot, because the
     * chapter list fragment reads CHAPTER_LIST. The extras are taken from BOOK_LIST_NOW_PLAYING at
     * POS_BOOK_NOW_PLAYING.
     */
    private void startBookNowPlaying() {
        BookConstants.CHAPTER_LIST.clear();
        BookConstants.CHAPTER_LIST.addAll(BookConstants.CHAPTER_LIST_NOW_PLAYING);
        BookConstants.CHAPTER_LENGTH = BookConstants.CHAPTER_LENGTH_NOW_PLAYING;
        Intent detail_book = new Intent(getContext(), DetailBookActivity.class);
        detail_book.putExtra(DetailBookActivity.CHECK_OPEN_FROM_NOTI, true);
        detail_book.putExtra(DetailBookActivity.ID_AUDIOBOOK, BookConstants.BOOK_LIST_NOW_PLAYING.get(BookConstants.POS_BOOK_NOW_PLAYING).getId_book());
        detail_book.putExtra(DetailBookActivity.TITLE_BOOK, BookConstants.BOOK_LIST_NOW_PLAYING.get(BookConstants.POS_BOOK_NOW_PLAYING).getTitle());
        detail_book.putExtra(DetailBookActivity.AUTHOR_BOOK, BookConstants.BOOK_LIST_NOW_PLAYING.get(BookConstants.POS_BOOK_NOW_PLAYING).getAuthor());
        detail_book.putExtra(DetailBookActivity.DOWN_BOOK, BookConstants.BOOK_LIST_NOW_PLAYING.get(BookConstants.POS_BOOK_NOW_PLAYING).getLike());
        startActivity(detail_book);
    }

    /**
     * The rotation animation is loaded fresh through the application context on each call, so this
     * works from the static methods.
     */
    private static void startRotatingImage(ImageView imageView) {
        Animation anim = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.android_rotate_animation);
        imageView.startAnimation(anim);
    }

    private static void stopRotatingImage(ImageView imageView) {
        imageView.clearAnimation();
    }

    /**
     * The ad methods below follow the same load-flag-poll sequence as in FragmentListChapter,
     * using this class's own flags and Handler.
     */
    public void hienQC() {
        if (flag_quangcao == 0) {
            display_quangcao();
        }
    }

    public void initAdFullscreen() {
        adInterstitial = new InterstitialAd(getActivity());
        flag_tai_quangcao = 0;
        adInterstitial.setAdUnitId(getString(R.string.admod_full));
        adInterstitial.loadAd(new AdRequest.Builder().build());
        adInterstitial.setAdListener(new StartAdFullscreenListener());
    }

    public void display_quangcao() {
        if (flag_tai_quangcao == 1) {
            flag_quangcao = 1;
            adInterstitial.show();

        } else {
            check_quangcao();
        }
    }

    private void check_quangcao() {
        new Thread(new Runnable() {
            public void run() {
                while (flag_quangcao == 0) {
                    try {
                        Thread.sleep(1000);
                        check_hien_quangcao.post(new Runnable() {
                            public void run() {
                                if (flag_tai_quangcao == 1) {
                                    hienQC();
                                }
                            }
                        });
                    } catch (Exception e) {

                    }
                }
            }
        }).start();
    }

    class StartAdFullscreenListener extends AdListener {
        StartAdFullscreenListener() {

        }

        public void onAdLoaded() {
            super.onAdLoaded();
            if ((adInterstitial != null) && adInterstitial.isLoaded()) {
                flag_tai_quangcao = 1;
            }
        }
    }

    /**
     * The banner in the inflated layout's adView is loaded with a default request.
     */
    private void loadBannerAdMob(View view) {
        AdView mAdView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * The pieces are simply concatenated; for example, "a/" and "7" give "a/7".
     */
    private String getUrlChapterAudio(String url, String chapter_id) {
        return url + chapter_id;
    }

    private void loadInterstitialAd() {
        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.admod_full));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // After the ad is closed, a new request is loaded so a later displayAds call can find a
        // loaded ad. The listener is attached after the first loadAd.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    private void displayAds() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            // This logs under the literal tag "TAG", not the TAG constant.
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
    }
}
