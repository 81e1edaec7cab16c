/*
 * Opens the app's SQLite database, creating its single frame table from the parallel column and
 * type arrays in DbInfo. Over that table it offers insert, update, count and per-frame query
 * helpers. Every helper opens the database, runs one statement and closes it again. Each one
 * swallows SQLiteException, so callers get no error signal.
 */
package prirebex.stadiumgif.phframe;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "stadiumgif.db";

    public DbHelper(Context context) {
        // This is version 1. Raising it runs onUpgrade, which drops the table and all its rows
        // before recreating it.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTable(DbInfo.LOVE_GIF.TABLE_FRAME, DbInfo.LOVE_GIF.COLUMNS, DbInfo.LOVE_GIF.TYPES, true));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + DbInfo.LOVE_GIF.TABLE_FRAME);
        onCreate(db);
    }

    /**
     * Builds the CREATE statement by joining name and type pairs. For the frame table it yields
     * CREATE TABLE IF NOT EXISTS table_frame (_id INTEGER PRIMARY KEY AUTOINCREMENT, card_id
     * INTEGER, image_url TEXT, thumb_url TEXT);. Null arrays, unequal lengths or zero columns
     * throw IllegalArgumentException.
     */
    private String createTable(final String tableName, final String[] columns, final String[] types, final boolean create_if_not_exists) {
        if (tableName == null || columns == null || types == null || types.length != columns.length || types.length == 0) {
            throw new IllegalArgumentException("Invalid parameters for creating table " + tableName);
        } else {
            String rt = create_if_not_exists ? "CREATE TABLE IF NOT EXISTS " : "CREATE TABLE ";
            rt += tableName + " (";
            for (int i = 0, len = columns.length; i < len; i++) {
                if (i > 0) {
                    rt += ", ";
                }
                rt += columns[i] + ' ' + types[i];
            }
            rt += ");";
            return rt;
        }
    }

    public void insertRecord(final String tablename, final ContentValues contentValues) {

        SQLiteDatabase sqLiteDatabase = getReadableDatabase();

        try {
            // SQLiteDatabase.insert reports a failure by returning -1 rather than throwing, and
            // the row id it returns is not used here.
            sqLiteDatabase.insert(tablename, null, contentValues);
        } catch (SQLiteException e) {

        } finally {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
    }

    public void updateRecord(final String tablename, final ContentValues contentValues, String key, String keyid) {

        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        try {
            // Updates every row whose key column equals keyid, which is bound as an argument. When
            // no row matches, nothing changes.
            sqLiteDatabase.update(tablename, contentValues, key + "=?", new String[]{keyid});
        } catch (SQLiteException e) {

        } finally {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
    }

    /**
     * Counts rows by selecting the whole table and reading the cursor count. An empty table or an
     * error gives 0.
     */
    public int checkData() {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        Cursor cursor = null;
        int sizes = 0;
        try {
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM "
                    + DbInfo.LOVE_GIF.TABLE_FRAME, null);
            if (cursor != null && cursor.getCount() > 0) {
                sizes = cursor.getCount();
            }
        } catch (SQLiteException e) {

        } finally {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return sizes;

    }

    public ArrayList<LoveItem> getLoveGIF(int frameID) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        Cursor cursor = null;
        ArrayList<LoveItem> loveGIFArrayList = new ArrayList<>();
        try {
            // frameID is an int, so concatenating it into the query gives a plain numeric
            // comparison on card_id.
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM "
                    + DbInfo.LOVE_GIF.TABLE_FRAME + " WHERE " + DbInfo.LOVE_GIF.FRAME_ID + "=" + frameID, null);
            // Reads only the two URL columns into each LoveItem. No match yields an empty list,
            // and an error partway through returns the items read so far.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    LoveItem loveGIF = new LoveItem();
                    loveGIF.setImage_url(cursor.getString(cursor.getColumnIndex(DbInfo.LOVE_GIF.IMAGE_URL)));
                    loveGIF.setHover_url(cursor.getString(cursor.getColumnIndex(DbInfo.LOVE_GIF.HOVER_URL)));
                    loveGIFArrayList.add(loveGIF);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {

        } finally {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return loveGIFArrayList;

    }

}
