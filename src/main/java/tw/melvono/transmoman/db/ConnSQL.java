/*
 * Static wrapper around one SQLite database named by db_name: setSQL must run first, creating the
 * ConnDB helper at version 1 and opening the database that every other method uses through the
 * shared static fields. Insert, update, delete and raw SQL pass straight to SQLiteDatabase, while
 * the query helpers turn cursors into a list, a single string or a yes/no answer.
 */
package tw.melvono.transmoman.db;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ConnSQL {
    public static final String TAG = "ConnSQL";
    static ConnDB helper;
    private static SQLiteDatabase db;
    private static String db_name="ConnDB";

    public static void setSQL(Activity activity){
        helper=new ConnDB(activity,db_name,null,1);
        db =helper.getReadableDatabase();
    }

    public static ConnDB getDataSQL() {
        return helper;
    }

    public static SQLiteDatabase getDB() {
        return db;
    }

    /**
     * Closes the helper and its database, but db keeps the closed reference, so setSQL must run
     * again before any further call.
     */
    public static void closeDB() {
        helper.close();
    }

    public static long insertDB(String tablename, ContentValues cv) {
        return db.insert(tablename, null, cv);
    }

    public static void updateDB(String tablename, ContentValues cv, String where, String[] value) {
        db.update(tablename, cv, where, value);
    }

    public static void deleteDB(String tablename, String where, String[] value){
        db.delete(tablename, where, value);
    }

    public static void execSQL(String sql){
        db.execSQL(sql);
    }

    //每一列取出 stickerpath 欄位的值
    public static List<String> rawQueryDB(String sql, String[] value) {
        Cursor cursor = null;
        List<String> tmp= new ArrayList<String>();
        // Any exception is caught and ignored, so the caller gets the rows gathered before it,
        // possibly an empty list.
        try {
            cursor = db.rawQuery(sql, value);
            String strpath = null;
            int colums= cursor.getColumnCount();
            while (cursor.moveToNext()) {
                for(int i=0;i<colums;i++){
                    if(cursor.getColumnName(i).equals("stickerpath")){
                        strpath = cursor.getString(i);
                    }
                }
                // Adds one entry per row: the stickerpath value, or null when the result has no
                // column of that name.
                tmp.add(strpath);
            }
        }
        catch (Exception e) {
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return tmp;
    }
    public static String rawQueryDBS(String sql, String[] value) {
        Cursor cursor = db.rawQuery(sql, value);
        String str = "";
        if (cursor.getCount()>0) {
            // The loop runs to the end, so str ends as column 0 of the last row, e.g. rows "a"
            // then "b" give "b"; with no rows it stays "".
            while (cursor.moveToNext()) {
                str = cursor.getString(0);
            }
        }
        cursor.close();
        return str;
    }

    public static String QueryDB(String tablename, String[] columns) {
        // With no selection this reads column 0 of the table's first row; an empty table gives "".
        Cursor cursor = db.query(tablename, columns, null, null, null, null, null);
        String ser = "";
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            ser = cursor.getString(0);
        }
        cursor.close();
        return ser;
    }

    //查詢是否有符合條件的資料
    public static boolean QueryDB(String tablename, String[] columns, String select, String[] selectargs) {
        // True when at least one row matches select with selectargs; the cursor is closed on both
        // branches.
        Cursor cursor = db.query(tablename, columns, select,selectargs, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        else {
            cursor.close();
            return false;
        }
    }
}
