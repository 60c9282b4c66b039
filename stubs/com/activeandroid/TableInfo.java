// Stand-in for ActiveAndroid 3.1's TableInfo: the table name and @Column fields of a Model class,
// and how their values are written to and read from SQLite.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TableInfo {
    private static final Map<Class<?>, TableInfo> sInfos = new HashMap<Class<?>, TableInfo>();

    private final String mTableName;
    private final List<Field> mFields = new ArrayList<Field>();

    private TableInfo(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        mTableName = table != null ? table.name() : type.getSimpleName();
        // Superclass columns first, as far up as Model.
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            int position = 0;
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    mFields.add(position++, field);
                }
            }
        }
    }

    public static synchronized TableInfo get(Class<?> type) {
        TableInfo info = sInfos.get(type);
        if (info == null) {
            info = new TableInfo(type);
            sInfos.put(type, info);
        }
        return info;
    }

    public String getTableName() {
        return mTableName;
    }

    @SuppressWarnings("unchecked")
    List<Class<? extends Model>> getReferencedTypes() {
        List<Class<? extends Model>> types = new ArrayList<Class<? extends Model>>();
        for (Field field : mFields) {
            if (Model.class.isAssignableFrom(field.getType())) {
                types.add((Class<? extends Model>) field.getType());
            }
        }
        return types;
    }

    String getCreateSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + mTableName
                + " (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : mFields) {
            Column column = field.getAnnotation(Column.class);
            Class<?> type = field.getType();
            sql.append(", ").append(column.name());
            if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
                sql.append(" REAL");
            } else if (type == String.class || type == File.class || type.isEnum()) {
                sql.append(" TEXT");
            } else {
                sql.append(" INTEGER");
            }
            // Only unique and the ON DELETE action of a reference reach the table definition here.
            // ActiveAndroid also writes the column's length, NOT NULL, ON UPDATE and conflict
            // clauses from @Column.
            if (column.unique()) {
                sql.append(" UNIQUE");
            }
            if (Model.class.isAssignableFrom(type)) {
                sql.append(" REFERENCES ").append(get(type).mTableName).append("(Id) ON DELETE ")
                        .append(column.onDelete().name().replace('_', ' '));
            }
        }
        return sql.append(")").toString();
    }

    /** The value as SQLite stores it: numbers and text as they are, the others converted. */
    public static Object toSqlValue(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1L : 0L;
        } else if (value instanceof Date) {
            return ((Date) value).getTime();
        } else if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        } else if (value instanceof Model) {
            return ((Model) value).getId();
        } else if (value instanceof File) {
            return ((File) value).getPath();
        }
        return value;
    }

    ContentValues toValues(Model model) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field field : mFields) {
            String name = field.getAnnotation(Column.class).name();
            Object value = toSqlValue(field.get(model));
            if (value == null) {
                values.putNull(name);
            } else if (value instanceof Float || value instanceof Double) {
                values.put(name, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                values.put(name, ((Number) value).longValue());
            } else {
                values.put(name, value.toString());
            }
        }
        return values;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    void load(Model model, Cursor cursor) throws IllegalAccessException {
        for (Field field : mFields) {
            int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
            Class<?> type = field.getType();
            if (index < 0 || (cursor.isNull(index) && type.isPrimitive())) {
                continue;
            }
            Object value;
            if (cursor.isNull(index)) {
                value = null;
            } else if (type == long.class || type == Long.class) {
                value = cursor.getLong(index);
            } else if (type == int.class || type == Integer.class) {
                value = cursor.getInt(index);
            } else if (type == boolean.class || type == Boolean.class) {
                value = cursor.getInt(index) != 0;
            } else if (type == double.class || type == Double.class) {
                value = cursor.getDouble(index);
            } else if (type == float.class || type == Float.class) {
                value = cursor.getFloat(index);
            } else if (type == Date.class) {
                value = new Date(cursor.getLong(index));
            } else if (type == File.class) {
                value = new File(cursor.getString(index));
            } else if (type.isEnum()) {
                value = Enum.valueOf((Class<Enum>) type, cursor.getString(index));
            } else if (Model.class.isAssignableFrom(type)) {
                value = Model.load((Class<? extends Model>) type, cursor.getLong(index));
            } else {
                value = cursor.getString(index);
            }
            field.set(model, value);
        }
    }
}
