/*
 * Keeps one row per beacon id with the date it was last recorded, in table beaconevent of the
 * SQLite database beaconevents. SelnolioAlarmService uses it to tell whether a place was already
 * seen today. The upgrade step is empty, so opening an older database file leaves its table as it
 * is.
 */
package br.com.selnolio.beacon;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SelnolioDatabase extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "beaconevents";
    private static final String TAG = "SelnolioDatabase";
    
    SelnolioDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_TABLE = "CREATE TABLE beaconevent (beacon TEXT, date DATE);";
        db.execSQL(CREATE_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public boolean setBeacon(String beacon) {
        // Registra el beacon para el día de hoy y retorna si no estaba registrado.
        boolean inserted = false;
        Log.i(TAG, "setBeacon called: " + beacon);

        String[] sqlSelect = {beacon};
        // SQLite's date() gives the current UTC date as YYYY-MM-DD, so "today" changes at UTC
        // midnight.
        String sqlQuery = "SELECT date FROM beaconevent WHERE beacon=? AND date=date()";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sqlQuery, sqlSelect);

        // A count of 0 means no row exists for today; a second call on the same day finds the row
        // and returns false.
        if (cursor.getCount() == 0) {

            Log.d(TAG, "Inserting: " + beacon);

            db = this.getWritableDatabase();
            // The delete removes the beacon's row from an earlier day before the insert, keeping
            // at most one row per beacon, always with the latest date.
            db.execSQL("DELETE FROM beaconevent WHERE beacon=?", new Object[]{beacon});
            db.execSQL("INSERT INTO beaconevent VALUES (?,date())", new Object[]{beacon});

            inserted = true;

        } else {
            Log.d(TAG, "Not inserting. getCount="+cursor.getCount());
        }
        cursor.close();

        return inserted;
    }
}
