/*
 * Sets up a prebuilt SQLite database that ships in the app's assets and serves every read and
 * write the app makes to it. createDataBase checks whether the file is already in the app's
 * databases folder and, if not, copies it there byte by byte. After that, the query methods go
 * through the helper's getWritableDatabase connection. Each query runs one statement and maps
 * columns by position into BookContent, DetailBookContent or Setting lists. Queries need the copy
 * to have happened first, since onCreate builds no tables.
 */
package dradezo.english.story.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DatabaseHandler extends SQLiteOpenHelper {
    /**
     * The folder the helper keeps its file in, as the context gives it in the constructor; the
     * copy, the existence check and openDataBase all build the file path from it.
     */
    private static String DB_PATH = "/data/data/dradezo.english.story/databases/"; // Path database.

    /**
     * The helper compares this with the version stored in the opened file to decide whether
     * onUpgrade runs.
     */
    private static final int DATABASE_VERSION = 1; // Database version.

    /**
     * Used both as the asset name to copy from and as the file name in DB_PATH, so the two must
     * match.
     */
    private static final String DATABASE_NAME = "db_audiobook_v3.sqlite";
    private static final String book = "book"; //-- table book
    private static final String chapter = "chapter"; //-- table chapter
    private static final String download = "download"; //-- table download
    private static final String NAME = "name"; //-- column name
    /**
     * SQLite matches table names without regard to case, so "Setting" also finds a table named
     * setting.
     */
    private static final String setting = "Setting"; //-- table setting

    //________________________________________________
    private SQLiteDatabase myDataBase; //-- databaseHandler
    private final Context myContext;
    //________________________________________________


    //CONSTRUCTOR
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.myContext = context;
        // DB_PATH is static, so each new instance overwrites it for all instances. It becomes the
        // parent folder of the helper's own database file plus a trailing slash, so the copy and
        // the helper use the same file.
        DB_PATH = context.getDatabasePath(DATABASE_NAME).getParent() + "/";
    }
    //_________________________________________________






    //Copy the bundled database into place if it does not exist yet
    public void createDataBase() throws IOException{
        boolean dbExist = checkDataBase();
        if(!dbExist){
            // Opening through the helper creates the databases folder and an empty file (onCreate
            // adds nothing), and closing releases it so copyDataBase can overwrite that file with
            // the asset.
            this.getReadableDatabase();
            this.close();
            copyDataBase();
        }
    }

    //copy your assets db to the new system DB//
    private void copyDataBase() throws IOException{
        //Open your local db as the input stream//
        InputStream myInput = myContext.getAssets().open(DATABASE_NAME);
        //Open the empty db as the output stream//
        String outFileName = DB_PATH + DATABASE_NAME;
        // FileOutputStream truncates the empty file the helper just created before the asset bytes
        // are written.
        OutputStream myOutput = new FileOutputStream(outFileName);
        //transfer bytes from the inputfile to the outputfile//
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, which ends the loop; each pass writes only the length
        // bytes actually read into the 1024-byte buffer.
        while ((length = myInput.read(buffer))>0){
            myOutput.write(buffer, 0, length);
        }
        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }
    //___________________________________________________

    //________________________________________________
    //Check that the database actually exists//
    private boolean checkDataBase(){
        SQLiteDatabase checkDB = null;
        try{
            String myPath = DB_PATH + DATABASE_NAME;
            // Opening a missing file read-only throws SQLiteException, which is swallowed so
            // checkDB stays null and the method reports false.
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
        }
        catch (SQLiteException e){

        }
        if (checkDB!=null){
            checkDB.close();
        }
        return checkDB != null;
    }
    //________________________________________________________________

    //Open the database
    public void openDataBase() throws SQLException{
        //Open the database
        String myPath = DB_PATH + DATABASE_NAME;
        // CREATE_IF_NECESSARY makes an empty file if none exists, and NO_LOCALIZED_COLLATORS skips
        // locale collator setup, so the file need not carry an android_metadata table. The result
        // is kept in myDataBase, which only close() uses; the query methods open their own
        // connection through the helper.
        myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Runs on every connection the helper opens, keeping those connections in rollback-journal
        // mode instead of write-ahead logging.
        db.disableWriteAheadLogging();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The schema comes with the database copied from the assets.
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs when the stored version is lower than DATABASE_VERSION. The table name in the
        // statement is built from DATABASE_NAME, and onCreate afterwards creates nothing.
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_NAME);

        onCreate(db);

    }

    @Override
    public synchronized void close() {
        // Closes the connection from openDataBase, if one was made, before the helper closes its
        // own.
        if (myDataBase != null) {
            myDataBase.close();
        }
        super.close();
    }
    /**
     * Writes like into like_book for the book whose id_book equals id; any number of rows,
     * including none, may match.
     */
    public void update(int id,String like) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Định nghĩa các giá trị cột cập nhật
        ContentValues values = new ContentValues();
        values.put("like_book", like);


        // Thực hiện câu lệnh cập nhật
        db.update(book, values, "id_book='" + id +"'", null);

    }
    /**
     * Returns whether any book row has the given id_book, reusing BookContent's id field to carry
     * the count.
     */
    public Boolean is_exist(String id){
        ArrayList<BookContent> book_detail = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "select COUNT(*) from book WHERE id_book = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
        if (cursor.moveToFirst()) {
            do {
                BookContent detail = new BookContent();
                detail.setId_book(cursor.getString(0));

                book_detail.add(detail);
            } while (cursor.moveToNext());

        }
        cursor.close();
        // COUNT(*) always yields exactly one row, so index 0 exists. For example, two rows with
        // id_book "5" give "2", which parses to 2 and returns true.
        int exist=Integer.parseInt(book_detail.get(0).getId_book());
        if(exist==0){
            return false;
        }
        return true;
    }
    /**
     * Returns one BookContent per matching row with only its like value set; a missing book gives
     * an empty list.
     */
    public ArrayList<BookContent> getLike(String id) {
        ArrayList<BookContent> book_detail = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "select like_book from book WHERE id_book = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
        if (cursor.moveToFirst()) {
            do {
                BookContent detail = new BookContent();
                detail.setLike(cursor.getString(0));
                book_detail.add(detail);
            } while (cursor.moveToNext());

        }
        cursor.close();
        return book_detail;
    }
    public ArrayList<BookContent> getAllFavorite(){
        ArrayList<BookContent> book_detail = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        // Only rows whose like_book equals 1 are returned, each mapped by column position into the
        // setters below.
        String selectQuery = "select image, title, author, num_chapter, id_book, like_book from book where like_book=1";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                BookContent detail = new BookContent();
                detail.setUrlImage(cursor.getString(0));
                detail.setTitle(cursor.getString(1));
                detail.setAuthor(cursor.getString(2));
                detail.setChapter(cursor.getString(3));
                detail.setId_book(cursor.getString(4));
                detail.setLike(cursor.getString(5));
                book_detail.add(detail);
            } while (cursor.moveToNext());

        }
        cursor.close();
        return book_detail;
    }
    public ArrayList<BookContent> getAllDownload(){
        ArrayList<BookContent> book_detail = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        // Only books whose download column is 1 are listed; column positions 0 to 7 feed the
        // setters in the order below.
        String selectQuery = "select id_book,title,image,author,num_chapter,descript,like_book, download from book where download=1";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                BookContent detail = new BookContent();
                detail.setId_book(cursor.getString(0));
                detail.setTitle(cursor.getString(1));
                detail.setUrlImage(cursor.getString(2));
                detail.setAuthor(cursor.getString(3));
                detail.setChapter(cursor.getString(4));
                detail.setDescription(cursor.getString(5));
                detail.setLike(cursor.getString(6));
                detail.setDownload(cursor.getString(7));
                book_detail.add(detail);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return book_detail;
    }
    public ArrayList<DetailBookContent> getAllChapterDownload(String id){
        ArrayList<DetailBookContent> book_detail = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        // Reads the per-chapter rows kept in the download table, rather than the chapter table,
        // for one book.
        String selectQuery = "select chapter_name, chapter_audio, chapter_text from download where id_book = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
        if (cursor.moveToFirst()) {
            do {
                DetailBookContent detail = new DetailBookContent();
                detail.setChapter_name(cursor.getString(0));
                detail.setChapter_audio(cursor.getString(1));
                detail.setChapter_text(cursor.getString(2));
                book_detail.add(detail);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return book_detail;
    }
    public ArrayList<Setting> getSetting(){
        ArrayList<Setting> setting = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        // Every row of the Setting table is returned, with all five columns read as strings.
        String selectQuery = "select switch, time, hour,min,second from Setting";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Setting detail = new Setting();
                detail.setOnoff(cursor.getString(0));
                detail.setTime(cursor.getString(1));
                detail.setHour(cursor.getString(2));
                detail.setMin(cursor.getString(3));
                detail.setSecond(cursor.getString(4));
                setting.add(detail);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return setting;
    }
    /**
     * Only one column is written per call, picked by choose; the other value arguments are
     * ignored.
     */
    public void updateSetting(Integer id,String onoff, String time, String hour, String min, String second, Integer choose) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Định nghĩa các giá trị cột cập nhật
        ContentValues values = new ContentValues();
        // 0 to 4 pick switch, time, hour, min and second. A null choose throws
        // NullPointerException when unboxed, and any other number leaves values empty, which
        // SQLiteDatabase.update rejects with IllegalArgumentException.
        switch (choose){
            case 0:  values.put("switch", onoff);
                break;
            case 1: values.put("time", time);
                break;
            case 2:    values.put("hour", hour);
                break;
            case 3:    values.put("min", min);
                break;
            case 4:    values.put("second", second);
                break;
        }


        // Thực hiện câu lệnh cập nhật
        db.update(setting, values, "id='" + id +"'", null);

    }
    public ArrayList<BookContent> getBook(String id) {
        ArrayList<BookContent> book = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        // Filters on the type column, so the id argument here is a book type, not an id_book.
        String selectQuery = "select image, title, author, num_chapter, id_book, like_book from book where type = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
        if (cursor.moveToFirst()) {
            do {
                BookContent detail = new BookContent();
                detail.setUrlImage(cursor.getString(0));
                detail.setTitle(cursor.getString(1));
                detail.setAuthor(cursor.getString(2));
                detail.setChapter(cursor.getString(3));
                detail.setId_book(cursor.getString(4));
                detail.setLike(cursor.getString(5));
                book.add(detail);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return book;
    }
    public ArrayList<BookContent> searchBook(String key) {
        ArrayList<BookContent> book = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        // LIKE matches case-insensitively for ASCII letters, and group by title returns one row
        // per distinct title even when several rows share it.
        String selectQuery = "select image, title, author, num_chapter, id_book, like_book from book where title like ? or author like ? group by title";
        // Wraps key for a substring match: key "cat" gives "%cat%", which matches "The Cat". A %
        // or _ inside key also acts as a wildcard.
        String pattern = "%" + key + "%";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{pattern, pattern});
        if (cursor.moveToFirst()) {
            do {
                BookContent detail = new BookContent();
                detail.setUrlImage(cursor.getString(0));
                detail.setTitle(cursor.getString(1));
                detail.setAuthor(cursor.getString(2));
                detail.setChapter(cursor.getString(3));
                detail.setId_book(cursor.getString(4));
                detail.setLike(cursor.getString(5));
                book.add(detail);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return book;
    }
    public ArrayList<DetailBookContent> getChapter(String id){
        ArrayList<DetailBookContent> book_detail = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "select id_book, id_chapter, name_chapter, url_audio, url_text from chapter where id_book = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
        if (cursor.moveToFirst()) {
            do {
                DetailBookContent detail = new DetailBookContent();
                // Cursor positions 2 to 4 hold name_chapter, url_audio and url_text.
                detail.setChapter_name(cursor.getString(2));
                detail.setChapter_audio(cursor.getString(3));
                detail.setChapter_text(cursor.getString(4));
                book_detail.add(detail);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return book_detail;
    }
}
