/*
 * Creates and upgrades the app's SQLite sticker database through SQLiteOpenHelper: onCreate builds
 * both tables with the same three columns, and onUpgrade drops both tables and builds them again.
 */
package tw.melvono.transmoman.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import tw.melvono.transmoman.Commons;

/**
 * Sticker database: favorite_tbl and used_tbl, each holding a sticker path with its insert and
 * update times.
 */
public class ConnDB extends SQLiteOpenHelper {

    public ConnDB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, Commons.DB_FAVORITE_TBL);
        createTable(db, Commons.DB_USED_TBL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards every stored favourite and used sticker, and no rows are
        // carried over.
        db.execSQL("DROP TABLE IF EXISTS " + Commons.DB_FAVORITE_TBL);
        db.execSQL("DROP TABLE IF EXISTS " + Commons.DB_USED_TBL);
        onCreate(db);
    }

    private void createTable(SQLiteDatabase db, String tablename) {
        // There is no primary key or unique constraint, so the same sticker path can be stored
        // more than once.
        db.execSQL("CREATE TABLE " + tablename + " (" + Commons.DB_STICKERPATH + " TEXT, "
                + Commons.DB_INSTIME + " INTEGER, " + Commons.DB_UPTIME + " INTEGER)");
    }
}
