package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.account.AccountManager;

/**
 * Base of the app's user-data databases. Rows are kept per account, so subclasses read the
 * signed-in user's id through getUid (0 when signed out).
 */
public abstract class BaseDatabaseHelper extends SQLiteOpenHelper {

    public BaseDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public long getUid() {
        return AccountManager.getInstance().getUid();
    }
}
