// Stand-in for ActiveAndroid 3.1's Model: a row of the table of its class, stored by save() and
// removed by delete(). mId is the row's Id (null until saved); it is protected, not private,
// because Place.copy sets it. Table details live in TableInfo, so Gson sees only mId here.
package com.activeandroid;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.query.Select;

public abstract class Model {
    protected Long mId;

    public Long getId() {
        return mId;
    }

    /**
     * Unlike ActiveAndroid, save and delete here keep no entity cache and send no content-change
     * notification for the row's URI.
     */
    public Long save() {
        TableInfo info = TableInfo.get(getClass());
        SQLiteDatabase db = ActiveAndroid.getDatabase(getClass());
        try {
            if (mId == null) {
                mId = db.insert(info.getTableName(), null, info.toValues(this));
            } else {
                db.update(info.getTableName(), info.toValues(this), "Id = ?", new String[]{mId.toString()});
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return mId;
    }

    public void delete() {
        ActiveAndroid.getDatabase(getClass()).delete(TableInfo.get(getClass()).getTableName(),
                "Id = ?", new String[]{String.valueOf(mId)});
    }

    public static <T extends Model> T load(Class<T> type, long id) {
        return new Select().from(type).where("Id = ?", id).executeSingle();
    }

    /** Fills this model from the current row; columns the row lacks keep their values. */
    public void loadFromCursor(Cursor cursor) {
        int index = cursor.getColumnIndex("Id");
        if (index >= 0) {
            mId = cursor.getLong(index);
        }
        try {
            TableInfo.get(getClass()).load(this, cursor);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Saved rows are equal when they are the same row; unsaved ones only to themselves. */
    @Override
    public boolean equals(Object obj) {
        if (mId == null || !(obj instanceof Model)) {
            return this == obj;
        }
        Model other = (Model) obj;
        return mId.equals(other.mId)
                && TableInfo.get(getClass()).getTableName().equals(TableInfo.get(other.getClass()).getTableName());
    }

    @Override
    public int hashCode() {
        return mId == null ? System.identityHashCode(this) : 31 * TableInfo.get(getClass()).getTableName().hashCode() + mId.hashCode();
    }
}
