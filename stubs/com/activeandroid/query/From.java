// Stand-in for ActiveAndroid 3.1's query.From: the rest of a SELECT or DELETE on a Model's table.
// Values given to where() are bound as parameters.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class From {
    private final Class<? extends Model> mType;
    /** "SELECT columns FROM ", or null for a DELETE. */
    private final String mSelect;
    private final StringBuilder mJoins = new StringBuilder();
    private String mWhere;
    private String[] mArguments = new String[0];
    private String mOrderBy;
    private Integer mLimit;
    private Integer mOffset;

    From(Class<? extends Model> type, String select) {
        mType = type;
        mSelect = select;
    }

    public Join join(Class<? extends Model> type) {
        ActiveAndroid.getDatabase(type);
        mJoins.append(" JOIN ").append(TableInfo.get(type).getTableName());
        return new Join();
    }

    public From where(String clause, Object... arguments) {
        mWhere = clause;
        mArguments = new String[arguments.length];
        for (int i = 0; i < arguments.length; i++) {
            mArguments[i] = String.valueOf(TableInfo.toSqlValue(arguments[i]));
        }
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        mLimit = limit;
        return this;
    }

    public From offset(int offset) {
        mOffset = offset;
        return this;
    }

    /** The rows found (a SELECT), or null (a DELETE). */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        SQLiteDatabase db = ActiveAndroid.getDatabase(mType);
        if (mSelect == null) {
            db.execSQL(toSql(), arguments());
            return null;
        }
        List<T> result = new ArrayList<T>();
        Cursor cursor = db.rawQuery(toSql(), arguments());
        try {
            Constructor<? extends Model> constructor = mType.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                // Each row gives a new instance here. ActiveAndroid first looks the row's id up in
                // its entity cache and reuses a model already loaded, so two queries can hand back
                // the same object there, but never here.
                Model model = constructor.newInstance();
                model.loadFromCursor(cursor);
                result.add((T) model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return result;
    }

    public <T extends Model> T executeSingle() {
        List<T> result = limit(1).execute();
        return result.isEmpty() ? null : result.get(0);
    }

    private String toSql() {
        StringBuilder sql = new StringBuilder(mSelect != null ? mSelect : "DELETE FROM ");
        sql.append(TableInfo.get(mType).getTableName()).append(mJoins);
        if (mWhere != null) {
            sql.append(" WHERE ").append(mWhere);
        }
        if (mOrderBy != null) {
            sql.append(" ORDER BY ").append(mOrderBy);
        }
        if (mLimit != null) {
            // The limit is bound as a parameter here, while ActiveAndroid writes the number
            // straight into the SQL text.
            sql.append(" LIMIT ?");
        }
        if (mOffset != null) {
            sql.append(" OFFSET ?");
        }
        return sql.toString();
    }

    /** The where clause's values, then LIMIT's and OFFSET's, in the order of their marks. */
    private String[] arguments() {
        List<String> arguments = new ArrayList<String>(Arrays.asList(mArguments));
        if (mLimit != null) {
            arguments.add(String.valueOf(mLimit));
        }
        if (mOffset != null) {
            arguments.add(String.valueOf(mOffset));
        }
        return arguments.toArray(new String[arguments.size()]);
    }

    public class Join {
        public From on(String constraint) {
            mJoins.append(" ON ").append(constraint);
            return From.this;
        }
    }
}
