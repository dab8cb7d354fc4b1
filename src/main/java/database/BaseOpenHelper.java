package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the poster databases: a SQLiteOpenHelper whose subclasses create and upgrade their tables.
 */
public abstract class BaseOpenHelper extends SQLiteOpenHelper {

    public BaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
}
