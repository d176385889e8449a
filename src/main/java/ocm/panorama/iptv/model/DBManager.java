/*
 * Keeps favourites in a single SQLite table, table_favourite. Each row copies a Channel's id,
 * title, image and url and adds an integer type code naming one of four lists: live, VOD, English
 * series or Arabic series. The constructor opens one writable handle and keeps it in mDB. Every
 * add, list, check and remove method uses that shared handle, so callers finish with closeDB. Each
 * list gets the same four operations, which differ only in the type constant they write or filter
 * on.
 */
package ocm.panorama.iptv.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public class DBManager extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper resolves this name inside the app's own database directory.
     */
    public static final String DBNAME = "iptvdb";
    public static final String TABLE_FAVOURITE = "table_favourite";
    /**
     * Absolute path that the constructor creates and opens directly with SQLiteDatabase, outside
     * the helper.
     */
    public static final String db_path = "/data/data/ocm.panorama.iptv/iptvdb";
    /**
     * Opened once in the constructor and shared by every query until closeDB closes it.
     */
    private SQLiteDatabase mDB;
    private Context mContext;
    /**
     * Values of the type column. Each one marks a separate list in the same table, so a row added
     * as one kind is never returned, found or removed by another kind's methods.
     */
    public static final int LIVE_FAVOURITE = 1;
    public static final int VOD_FAVOURITE = 2;
    public static final int EnglishSeries_FAVOURITE = 3;
    public static final int ArabicSeries_FAVOURITE = 4;

    public DBManager(Context context) {

        // Schema version 1; if it is raised, the helper calls onUpgrade, which wipes all
        // favourites.
        super(context, DBNAME, null, 1);
        // Failures while preparing the file are only logged, so construction still goes on to
        // getWritableDatabase.
        try {
            File dbFile = new File(db_path);
            if(!dbFile.exists()) {
                dbFile.createNewFile();
            }
            // Opening the file with openOrCreateDatabase lets SQLite set up the empty file, and
            // the handle is closed at once.
            if (dbFile.exists() && ! dbFile.isDirectory()) {
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(db_path, null);
                db.close();

            }
        } catch (SQLiteException se ) {
            Log.d("Exception:%s", se.getMessage());
        } catch( Exception e ) {
            Log.d("Exception:%s", e.getMessage());
        }

        // On first use this creates the helper's database and runs onCreate; errors here are not
        // caught and reach the caller.
        mDB = this.getWritableDatabase();
        mContext = context;
    }

    /**
     * After this, every other method works on a closed handle.
     */
    public void closeDB() {
        mDB.close();
    }




    @Override
    public void onCreate(SQLiteDatabase db) {

        // IF NOT EXISTS lets onUpgrade call this again safely. The table has no key or unique
        // constraint, so the same id and type can be stored more than once.
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_FAVOURITE + "(id varchar(100), title varchar(200), image varchar(1024), url varchar(1024), type integer);";

        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Drops every saved favourite of all four types, then onCreate rebuilds an empty table.
        String sqlDropFavouriteTable= "DROP TABLE IF EXISTS " + TABLE_FAVOURITE;
        db.execSQL(sqlDropFavouriteTable);

        onCreate(db);
    }


    /**
     * Inserts a live row without checking for an existing one, so adding twice leaves two rows;
     * insert signals failure by returning -1, not by throwing.
     */
    public void addFavourite(Channel channel) {

        ContentValues cv = new ContentValues();
        cv.put("id", channel.id);
        cv.put("title", channel.title);
        cv.put("url", channel.url);
        cv.put("image", channel.image);
        cv.put("type", LIVE_FAVOURITE);
        mDB.insert(TABLE_FAVOURITE, null, cv);
    }

    public ArrayList<Channel> getFavouriteList() {

        // The type is a quoted text literal, but SQLite applies the column's integer affinity to
        // it, so '1' matches rows stored as 1.
        String sql = "select * from " + TABLE_FAVOURITE + " where type ='" + LIVE_FAVOURITE + "'";
        Cursor c = mDB.rawQuery(sql, null);
        // When nothing matches, getCount is 0, the loop never reads a row and an empty list is
        // returned.
        c.moveToFirst();

        ArrayList<Channel> res = new ArrayList<Channel>();
        // Visits exactly getCount rows from the first, moving on once per pass; each row becomes a
        // new Channel, and the type code is not copied.
        for(int i=0; i < c.getCount(); i++) {
            Channel channel = new Channel();
            channel.id = c.getString(c.getColumnIndex("id"));
            channel.title = c.getString(c.getColumnIndex("title"));
            channel.image = c.getString(c.getColumnIndex("image"));
            channel.url = c.getString(c.getColumnIndex("url"));

            res.add(channel);
            c.moveToNext();
        }
        c.close();

        return res;
    }

    public boolean isFavourite(Channel channel) {
        String sql = "select * from " + TABLE_FAVOURITE + " where id = ? and type = '" + LIVE_FAVOURITE + "'";
        // String.valueOf turns a null id into the text "null", not SQL NULL.
        Cursor c = mDB.rawQuery(sql, new String[]{String.valueOf(channel.id)});
        c.moveToFirst();

        // Duplicate rows still give true.
        boolean res = c.getCount() > 0;
        c.close();
        return res;
    }

    public boolean removeFavourite(Channel channel) {
        // Deletes every live row with this id, so duplicates all go together; returns false when
        // nothing matched.
        return mDB.delete(TABLE_FAVOURITE, "id=? and type = " + LIVE_FAVOURITE, new String[]{String.valueOf(channel.id)}) > 0;
    }

    /**
     * Same as addFavourite, but the row is tagged VOD_FAVOURITE.
     */
    public void addFavouriteVOD(Channel channel) {

        ContentValues cv = new ContentValues();
        cv.put("id", channel.id);
        cv.put("title", channel.title);
        cv.put("url", channel.url);
        cv.put("image", channel.image);
        cv.put("type", VOD_FAVOURITE);
        mDB.insert(TABLE_FAVOURITE, null, cv);
    }

    /**
     * Reads the VOD rows with the same cursor walk as getFavouriteList.
     */
    public ArrayList<Channel> getFavouriteListVOD() {

        String sql = "select * from " + TABLE_FAVOURITE + " where type = '" + VOD_FAVOURITE + "'";
        Cursor c = mDB.rawQuery(sql, null);
        c.moveToFirst();

        ArrayList<Channel> res = new ArrayList<Channel>();
        for(int i=0; i < c.getCount(); i++) {
            Channel channel = new Channel();
            channel.id = c.getString(c.getColumnIndex("id"));
            channel.title = c.getString(c.getColumnIndex("title"));
            channel.image = c.getString(c.getColumnIndex("image"));
            channel.url = c.getString(c.getColumnIndex("url"));

            res.add(channel);
            c.moveToNext();
        }
        c.close();

        return res;
    }

    /**
     * A live row with the same id does not count here.
     */
    public boolean isFavouriteVOD(Channel channel) {
        String sql = "select * from " + TABLE_FAVOURITE + " where id = ? and type = '" + VOD_FAVOURITE + "'";
        Cursor c = mDB.rawQuery(sql, new String[]{String.valueOf(channel.id)});
        c.moveToFirst();

        boolean res = c.getCount() > 0;
        c.close();
        return res;
    }

    /**
     * Removes all VOD rows with this id and leaves other types alone.
     */
    public boolean removeFavouriteVOD(Channel channel) {
        return mDB.delete(TABLE_FAVOURITE, "id=? and type =" + VOD_FAVOURITE, new String[]{String.valueOf(channel.id)}) > 0;
    }

    /**
     * English-series version of addFavourite, tagging the row with type 3.
     */
    public void addFavouriteEnglishSeries(Channel channel) {

        ContentValues cv = new ContentValues();
        cv.put("id", channel.id);
        cv.put("title", channel.title);
        cv.put("url", channel.url);
        cv.put("image", channel.image);
        cv.put("type", EnglishSeries_FAVOURITE);
        mDB.insert(TABLE_FAVOURITE, null, cv);
    }

    /**
     * The query has no ORDER BY, so rows come in whatever order SQLite returns them.
     */
    public ArrayList<Channel> getFavouriteListEnglishSeries() {

        String sql = "select * from " + TABLE_FAVOURITE + " where type = '" + EnglishSeries_FAVOURITE + "'";
        Cursor c = mDB.rawQuery(sql, null);
        c.moveToFirst();

        ArrayList<Channel> res = new ArrayList<Channel>();
        for(int i=0; i < c.getCount(); i++) {
            Channel channel = new Channel();
            channel.id = c.getString(c.getColumnIndex("id"));
            channel.title = c.getString(c.getColumnIndex("title"));
            channel.image = c.getString(c.getColumnIndex("image"));
            channel.url = c.getString(c.getColumnIndex("url"));

            res.add(channel);
            c.moveToNext();
        }
        c.close();

        return res;
    }

    /**
     * True only for rows tagged EnglishSeries_FAVOURITE.
     */
    public boolean isFavouriteEnglishSeries(Channel channel) {
        String sql = "select * from " + TABLE_FAVOURITE + " where id = ? and type = '" + EnglishSeries_FAVOURITE + "'";
        Cursor c = mDB.rawQuery(sql, new String[]{String.valueOf(channel.id)});
        c.moveToFirst();

        boolean res = c.getCount() > 0;
        c.close();
        return res;
    }

    /**
     * Returns true if at least one English-series row was deleted.
     */
    public boolean removeFavouriteEnglishSeries(Channel channel) {
        return mDB.delete(TABLE_FAVOURITE, "id=? and type =" + EnglishSeries_FAVOURITE, new String[]{String.valueOf(channel.id)}) > 0;
    }

    /**
     * Arabic-series version of addFavourite, tagging the row with type 4.
     */
    public void addFavouriteArabicSeries(Channel channel) {

        ContentValues cv = new ContentValues();
        cv.put("id", channel.id);
        cv.put("title", channel.title);
        cv.put("url", channel.url);
        cv.put("image", channel.image);
        cv.put("type", ArabicSeries_FAVOURITE);
        mDB.insert(TABLE_FAVOURITE, null, cv);
    }

    /**
     * Lists only Arabic-series rows, using the same loop as the other lists.
     */
    public ArrayList<Channel> getFavouriteListArabicSeries() {

        String sql = "select * from " + TABLE_FAVOURITE + " where type = '" + ArabicSeries_FAVOURITE + "'";
        Cursor c = mDB.rawQuery(sql, null);
        c.moveToFirst();

        ArrayList<Channel> res = new ArrayList<Channel>();
        for(int i=0; i < c.getCount(); i++) {
            Channel channel = new Channel();
            channel.id = c.getString(c.getColumnIndex("id"));
            channel.title = c.getString(c.getColumnIndex("title"));
            channel.image = c.getString(c.getColumnIndex("image"));
            channel.url = c.getString(c.getColumnIndex("url"));

            res.add(channel);
            c.moveToNext();
        }
        c.close();

        return res;
    }

    /**
     * True only for rows tagged ArabicSeries_FAVOURITE with this id.
     */
    public boolean isFavouriteArabicSeries(Channel channel) {
        String sql = "select * from " + TABLE_FAVOURITE + " where id = ? and type = '" + ArabicSeries_FAVOURITE + "'";
        Cursor c = mDB.rawQuery(sql, new String[]{String.valueOf(channel.id)});
        c.moveToFirst();

        boolean res = c.getCount() > 0;
        c.close();
        return res;
    }

    /**
     * Deletes every Arabic-series row with this id.
     */
    public boolean removeFavouriteArabicSeries(Channel channel) {
        return mDB.delete(TABLE_FAVOURITE, "id=? and type =" + ArabicSeries_FAVOURITE, new String[]{String.valueOf(channel.id)}) > 0;
    }
}
