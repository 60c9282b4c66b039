// Stand-in for ActiveAndroid 3.1's ActiveAndroid: opens the app's SQLite database and creates a
// Model class's table (and the tables it references) the first time the class is used.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

public final class ActiveAndroid {
    private static SQLiteDatabase sDatabase;
    private static final Set<Class<?>> sCreated = new HashSet<Class<?>>();

    public static synchronized void initialize(Context context) {
        // onCreate and onUpgrade do nothing here, while ActiveAndroid creates every model's table
        // and runs its migration scripts. Here each table is made the first time getDatabase is
        // called for its class.
        sDatabase = new SQLiteOpenHelper(context, "Application.db", null, 1) {
            @Override
            public void onConfigure(SQLiteDatabase db) {
                db.setForeignKeyConstraintsEnabled(true);
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        sCreated.clear();
    }

    /** The database, with the table of the given Model class in it. */
    public static synchronized SQLiteDatabase getDatabase(Class<? extends Model> type) {
        if (sCreated.add(type)) {
            TableInfo info = TableInfo.get(type);
            for (Class<? extends Model> referenced : info.getReferencedTypes()) {
                getDatabase(referenced);
            }
            sDatabase.execSQL(info.getCreateSql());
        }
        return sDatabase;
    }
}
