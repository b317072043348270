/*
 * Binds a list of BookContent records to item_book rows, each showing a thumbnail, title, author
 * and chapter count, plus a popup menu and a download/delete icon. Clicking the icon starts a
 * Dexter permission check for storage, then opens the database and, depending on whether the
 * book's like flag is "1", offers to remove or download every chapter's audio. Both paths confirm
 * in a dialog, write the new flag to the database and the BookContent, refill the shared
 * BookConstants.CHAPTER_LIST through loadChapterToDownload, and then enqueue or delete files named
 * id_index.mp3 in one folder under public Downloads. The menu either opens a description popup
 * backed by a WebView, anchored on the last list parent seen, or a Facebook share dialog.
 */
package dradezo.english.story.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import dradezo.english.story.R;
import dradezo.english.story.fragment.FragmentMain;
import dradezo.english.story.model.BookContent;
import dradezo.english.story.model.DatabaseHandler;
import dradezo.english.story.model.DetailBookContent;
import dradezo.english.story.util.BookConstants;
import dradezo.english.story.util.UtilFunctions;

import com.bumptech.glide.Glide;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class CustomListBookAdapter extends BaseAdapter {
    /**
     * Set on every getView call to that call's parent and used only as the anchor in
     * showDescription; being static, it is shared by all adapter instances, so the most recently
     * bound list wins.
     */
    private static ViewGroup viewGroup;
    private Context context;
    private List<BookContent> bookItems;
    /**
     * Read by the icon click handler straight after requestStoragePermission; only the Dexter
     * listener changes it.
     */
    private boolean downloadPermitted = false;


    /**
     * Keeps the caller's list reference, so getCount and getItem see later changes to that list
     * once notifyDataSetChanged is called.
     */
    public CustomListBookAdapter(Context context, List<BookContent> bookItems) {
        this.context = context;
        this.bookItems = bookItems;
    }

    @Override
    public int getCount() {
        return bookItems.size();
    }

    @Override
    public Object getItem(int location) {
        return bookItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids move when rows are inserted or removed.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycles convertView when the ListView passes one; otherwise inflates without a parent,
        // so the row root gets no layout params from the list.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_book, null);
        }
        CustomListBookAdapter.viewGroup = parent;
        // A fresh handler per bound row, captured by the icon listener below; it is only created
        // and opened when the icon is clicked.
        final DatabaseHandler db = new DatabaseHandler(context);
        final MaterialIconView dropDownMenu = (MaterialIconView)convertView.findViewById(R.id.dropDownMenu);
        final ImageView thumbNail = (ImageView) convertView.findViewById(R.id.thumbnail);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView author = (TextView) convertView.findViewById(R.id.author);
        TextView chapter = (TextView) convertView.findViewById(R.id.chapter);
        final MaterialIconView like = (MaterialIconView) convertView.findViewById(R.id.like);
        // Non-focusable icons keep the row itself able to receive list item clicks;
        // setOnClickListener further down makes the icons clickable again, so the
        // setClickable(false) calls do not stop their clicks.
        dropDownMenu.setFocusable(false);
        like.setFocusable(false);
        dropDownMenu.setClickable(false);
        like.setClickable(false);

        // getting book data for the row
        final BookContent b = bookItems.get(position);

        // thumbnail image; stored URLs still point at the old host
        if(BookConstants.checkStatusDisplayImg) {
            // Replaces the stored image prefix with the current one before Glide loads it; a URL
            // without that prefix is loaded unchanged.
            String url = b.getUrlImage().replace("http://legacy-books.example/library/", "http://books-host.example/list/");
            Glide.with(context).load(url).into(thumbNail);
        }
        else {
            // Setting a fixed drawable also covers any Glide image left on a recycled row when
            // image display is switched off.
            thumbNail.setImageResource(R.drawable.ic_launcher_gray);
        }

        // title
        title.setText(Html.fromHtml(b.getTitle()));

        // author
        author.setText("Author: " + Html.fromHtml(b.getAuthor()));

        // chapter count
        chapter.setText(b.getChapter() + " Chapters");

        // Listeners are reattached on every bind, so a recycled row always acts on the book at its
        // current position.
        dropDownMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built per click; attaching the item listener after show still
                // works because item clicks arrive later.
                PopupMenu popup = new PopupMenu(CustomListBookAdapter.this.context, v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_in_listview, popup.getMenu());
                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int id = item.getItemId();
                        switch (id) {
                            case R.id.description:
                                // The description page is named after the book id, for example id
                                // 12 loads 12.html from the description path; title and author are
                                // stripped of HTML first.
                                showDescription(Html.fromHtml(b.getTitle()).toString(),
                                        Html.fromHtml(b.getAuthor()).toString(),
                                        "http://books-host.example/list/des/" + b.getId_book() + ".html");
                                break;
                            // This menu entry shares the book rather than touching any list.
                            case R.id.addtowishlist:
                                shareApp(Html.fromHtml(b.getTitle()).toString(),
                                        Html.fromHtml(b.getAuthor()).toString());
                                break;
                        }
                        // Returns true for every item, matched or not, so the click counts as
                        // handled.
                        return true;
                    }
                });
            }
        });

        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestStoragePermission();
                // downloadPermitted is only changed by the permission listener. It stays true
                // after a full grant until a permanent denial sets it back to false.
                if(downloadPermitted) {
                    try {
                        // The database must be created before it is opened; an IOException is
                        // turned into an Error, which ends the app.
                        db.createDataBase();
                    } catch (IOException ioe) {
                        throw new Error("Unable to create database");
                    }

                    try {
                        db.openDataBase();
                    } catch (SQLException sqle) {
                        throw sqle;
                    }
                    // "1" marks a book whose chapters were downloaded; comparing from the literal
                    // means a null flag takes the download branch.
                    if ("1".equals(b.getLike())) {
                        removeAllFiles(b.getId_book(), db, b);
                    } else downloadAllFiles(b.getId_book(), db, b);
                    db.close();
                }
                // Runs even when permission was not yet granted, redrawing icons from the current
                // flags.
                notifyDataSetChanged();
            }
        });
        // The icon mirrors the flag: delete when "1", download for any other value including null.
        if ("1".equals(b.getLike())) {
            like.setImageResource(R.drawable.ico_delete);
        } else {
            like.setImageResource(R.drawable.ico_down);
        }
        // Rows animate on every getView, including recycled ones, unless navItemIndex is
        // NAV_SEARCH.
        if(BookConstants.navItemIndex != BookConstants.NAV_SEARCH) convertView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_listview));
        return convertView;
    }

    /**
     * Asks for read and write external storage together through Dexter, using the activity held
     * statically by FragmentMain; results only reach downloadPermitted through the listener below.
     */
    private void requestStoragePermission() {
        Dexter.withActivity(FragmentMain.mActivity)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            // Only a full grant sets the flag; a partial, non-permanent denial
                            // leaves it at its previous value.
                            downloadPermitted = true;
                        }

                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            // A permanent denial wins over any earlier grant and sends the user
                            // toward system settings, because the prompt can no longer be shown.
                            downloadPermitted = false;
                            // show alert dialog navigating to Settings
                            showSettingsDialog();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Skips any custom rationale and lets Dexter re-show the system prompt
                        // straight away.
                        token.continuePermissionRequest();
                    }
                }).
                withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                        Toast.makeText(context, "Error occurred! " + error.toString(), Toast.LENGTH_SHORT).show();
                    }
                })
                .onSameThread()
                .check();
    }

    /**
     * Both buttons dismiss the dialog; only the positive one then opens this app's settings page.
     */
    public void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Need Permissions");
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.");
        builder.setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                openSettings();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();

    }

    // navigating user to app settings
    public void openSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        ((Activity)context).startActivityForResult(intent, 101);
    }

    /**
     * Reads this book's chapters from a fresh database connection and copies name, audio and text
     * into new DetailBookContent objects in BookConstants.CHAPTER_LIST, which is cleared first, so
     * a chapter's list index becomes its file index.
     */
    private void loadChapterToDownload(String id_book){
        DatabaseHandler db = new DatabaseHandler(context);
        // Create DB
        try {
            db.createDataBase();
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }

        // Open DB
        try {
            db.openDataBase();
        } catch (SQLException sqle) {
            throw sqle;
        }
        // Load data
        dataChapterToDownload = db.getChapter(id_book);
        db.close();
        // For a book with 5 chapters this sets CHAPTER_LENGTH to 5 and fills indexes 0 to 4,
        // matching files id_0.mp3 to id_4.mp3.
        BookConstants.CHAPTER_LENGTH = dataChapterToDownload.size();
        BookConstants.CHAPTER_LIST.clear();
        DetailBookContent item;
        for (int i = 0; i < dataChapterToDownload.size(); i++){
            item = new DetailBookContent();
            item.setChapter_name(dataChapterToDownload.get(i).getChapter_name());
            item.setChapter_audio(dataChapterToDownload.get(i).getChapter_audio());
            item.setChapter_text(dataChapterToDownload.get(i).getChapter_text());
            BookConstants.CHAPTER_LIST.add(item);
        }
    }
    private  Boolean is_exist   = true  ;
    /**
     * Holds the name of the last chapter queued in downloadAllFiles.
     */
    String nameFileDownloading;
    private ArrayList<DetailBookContent> dataChapterToDownload;
    /**
     * Makes sure the target folder exists, clears downloadIds, then asks for confirmation; all
     * flag changes and downloads happen only when OK is pressed, and CANCEL does nothing.
     */
    private void downloadAllFiles(final String id_book, final DatabaseHandler db, final BookContent b){
        UtilFunctions utilFunctions = new UtilFunctions(FragmentMain.mActivity);
        String fileLocalPath = Environment.getExternalStorageDirectory()+"/"+Environment.DIRECTORY_DOWNLOADS+"/Audiobooks Player Free/";
        if (!utilFunctions.dir_exists(fileLocalPath)){
            File destDir = new File(fileLocalPath);
            destDir.mkdirs();
        }
        downloadIds.clear();
        new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppCompatAlertDialogStyle))
                .setTitle("Downloading")
                .setIcon(R.drawable.ic_launcher)
                .setMessage("Do you want to Download all chapters of this audiobook?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(context,"Start download this AudioBook",Toast.LENGTH_SHORT).show();
                        loadChapterToDownload(b.getId_book());
                        // The flag is stored before any file is queued; a non-numeric book id
                        // throws NumberFormatException here, before the flag or row changes.
                        db.update(Integer.parseInt(b.getId_book()), "1");
                        db.close();
                        b.setLike("1");
                        notifyDataSetChanged();
                        DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
                        // chapters already present on storage
                        int existingCount = 0;
                        for (int i = 0; i < BookConstants.CHAPTER_LIST.size(); i++) {
                            // Files are named by book id and chapter index, so book 7 chapter
                            // index 2 is 7_2.mp3; an existing file is counted and not downloaded
                            // again.
                            File file =new File(Environment.getExternalStorageDirectory(),Environment.DIRECTORY_DOWNLOADS+"/Audiobooks Player Free/"+id_book+"_"+i+".mp3");
                            if (file.exists()){
                                existingCount++;
                            }
                            else{
                                nameFileDownloading = BookConstants.CHAPTER_LIST.get(i).getChapter_name();
                                try {
                                    // If getChapter_audio throws, audioUrl keeps the URL of the
                                    // previous chapter.
                                    audioUrl = BookConstants.CHAPTER_LIST.get(i).getChapter_audio();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Double quotes are removed and surrounding spaces trimmed, so an
                                // audio value stored as a quoted string with a trailing space
                                // becomes a bare URL.
                                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(audioUrl.replaceAll("\"", "").trim()));

                                //restrict the types of networks over which this download may proceed

                                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                                //set whether this download may proceed over a roaming connection.

                                request.setAllowedOverRoaming(false);
                                //set the title of this download, to be displayed in notifications (if enabled).

                                request.setTitle(BookConstants.CHAPTER_LIST.get(i).getChapter_name());
                                //set a description of this download, to be displayed in notifications (if enabled)

                                request.setDescription(BookConstants.CHAPTER_LIST.get(i).getChapter_name()+".mp3");

                                // set it to be visible to the UI or not
                                request.setVisibleInDownloadsUi(true);
                                // Uses the same id_index.mp3 name as the existence check above, so
                                // a completed download is skipped on the next run.
                                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,"/Audiobooks Player Free/"+"/"+id_book+"_"+i+".mp3");
                                // DownloadManager returns an id for each queued request; ids are
                                // collected in downloadIds, which holds only the current run's
                                // requests.
                                downloadId = downloadManager.enqueue(request);
                                Log.e("OUT", downloadId+"");
                                downloadIds.add(downloadId);
                            }
                        }
                        // The toast appears only when every chapter was already on storage, for
                        // example 4 of 4; a book with no chapters also gives 0 equals 0 and shows
                        // it.
                        if (existingCount == BookConstants.CHAPTER_LIST.size()) {
                            Toast.makeText(context, "This AudioBook was downloaded", Toast.LENGTH_SHORT).show();
                        }

                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    private  String audioUrl;
    private long downloadId;
    /**
     * Cleared at the start of each downloadAllFiles call.
     */
    ArrayList<Long> downloadIds = new ArrayList<>();

    /**
     * Replaced with a new instance on every shareApp call.
     */
    private CallbackManager callbackManager;
    /**
     * Ensures the folder exists, then on OK sets the flag to "0" in the database and the row,
     * reloads the chapter list to learn how many indexes to try, and deletes each matching
     * id_index.mp3.
     */
    private void removeAllFiles(final String id, final DatabaseHandler db, final BookContent b){
        UtilFunctions utilFunctions = new UtilFunctions(new Activity());
        String fileLocalPath = Environment.getExternalStorageDirectory()+"/"+Environment.DIRECTORY_DOWNLOADS+"/Audiobooks Player Free/";
        if (!utilFunctions.dir_exists(fileLocalPath)){
            File destDir = new File(fileLocalPath);
            destDir.mkdirs();
        }
        new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppCompatAlertDialogStyle))
                .setTitle("Remove")
                .setIcon(R.drawable.ic_launcher)
                .setMessage("Do you want to Remove all chapters of this audiobook?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        db.update(Integer.parseInt(b.getId_book()), "0");
                        db.close();
                        b.setLike("0");
                        notifyDataSetChanged();
                        loadChapterToDownload(b.getId_book());
                        for (int i = 0; i < BookConstants.CHAPTER_LIST.size(); i++){
                            // The loop is bounded by BookConstants.CHAPTER_LIST, which
                            // loadChapterToDownload has just filled with this book's chapters.
                            File file =new File(Environment.getExternalStorageDirectory(),Environment.DIRECTORY_DOWNLOADS+"/Audiobooks Player Free/"+id+"_"+i+".mp3");
                            if (file.exists()){
                                // The result of delete is ignored and missing files are skipped,
                                // so the removal toast is shown whatever was on storage.
                                file.delete();
                            }
                        }
                        Toast.makeText(context,"This AudioBook was removed",Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }
    /**
     * Builds a wrap-content popup with title, author and a WebView loading the description page;
     * elevation is only set on API 21 and above, and the Later button is the only dismiss path set
     * here.
     */
    private void showDescription(String title, String author, String urlDes){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.popup_description,null);
        final PopupWindow mPopupWindow = new PopupWindow(
                customView,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // Set an elevation value for popup window
        // Call requires API level 21
        if(Build.VERSION.SDK_INT>=21){
            mPopupWindow.setElevation(5.0f);
        }
        TextView tvTitle = (TextView) customView.findViewById(R.id.tv_title);
        TextView tvAuthor = (TextView) customView.findViewById(R.id.tv_author);
        WebView tvDescription = (WebView) customView.findViewById(R.id.tv_description);
        Button btnLater = (Button) customView.findViewById(R.id.btnLater);
        tvTitle.setText(title);
        tvAuthor.setText(author);
        tvDescription.loadUrl(urlDes);

        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
            }
        });

        // Centered on the static viewGroup, which is the parent from the most recent getView call.
        mPopupWindow.showAtLocation(viewGroup, Gravity.CENTER,0,0);
    }
    /**
     * Opens a Facebook link share with a quote built from title and author, a fixed hashtag and
     * the app's Play Store page derived from the package name; the callbacks only log the outcome.
     */
    private void shareApp(String title, String author){
        callbackManager = CallbackManager.Factory.create();
        ShareDialog shareDialog = new ShareDialog(FragmentMain.mActivity);
        shareDialog.registerCallback(callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        Log.d("Share FB", "success");
                    }

                    @Override
                    public void onCancel() {
                        Log.d("Share FB", "cancel");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.d("abc", "error");
                    }
                });
        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setQuote("I am listening to "+ title + " By: " + author + " with this Android app")
                .setShareHashtag(new ShareHashtag.Builder()
                        .setHashtag("#FreeAudiobooks")
                        .build())
                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()))
                .build();

        // The callback manager is not connected to any activity result here, so the callbacks
        // above depend on code elsewhere forwarding results.
        shareDialog.show(linkContent);
    }
}
