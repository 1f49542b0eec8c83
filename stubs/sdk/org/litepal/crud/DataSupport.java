/*
 * Maps model classes onto one SQLite file by reflection: database(Class) opens the helper for the
 * current application context and creates a class's table on its first use in the process,
 * fields() picks the persisted fields, and save, query, count and deleteAll each run under the
 * class lock.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.LitePalApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for LitePal's DataSupport (LitePal is not served by any registry): a model class extending it
 * is kept in SQLite (database "litepal.db"), one table per class named after it, one column per field of
 * type String, number or boolean, and an "id" row id written back into the model's own id field.
 * Conditions are LitePal-style: a where clause with ? placeholders followed by its values, which are bound
 * as SQL parameters.
 */
public class DataSupport {

    private static final String ID = "id";

    private static SQLiteOpenHelper helper;
    private static Context helperContext;
    private static final Set<String> createdTables = new HashSet<String>();

    /**
     * Inserts this object as a new row, or updates its row when its id names an existing one.
     */
    public boolean save() {
        synchronized (DataSupport.class) {
            SQLiteDatabase db = database(getClass());
            String table = getClass().getSimpleName();
            ContentValues values = new ContentValues();
            Field idField = null;
            try {
                for (Field field : fields(getClass())) {
                    if (ID.equalsIgnoreCase(field.getName())) {
                        idField = field;
                    } else {
                        putValue(values, field.getName(), field.get(this));
                    }
                }
                Object idValue = idField == null ? null : idField.get(this);
                long id = idValue == null ? 0 : ((Number) idValue).longValue();
                if (id > 0 && db.update(table, values, ID + " = ?", new String[]{String.valueOf(id)}) > 0) {
                    return true;
                }
                long rowId = db.insert(table, null, values);
                if (rowId == -1) {
                    return false;
                }
                if (idField != null) {
                    setValue(idField, this, rowId);
                }
                return true;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Starts a query: conditions[0] is the where clause ("uniqueName = ? and next = ?"), the rest its values.
     */
    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    /**
     * Deletes the rows of modelClass matching the conditions (all rows when none are given); returns how
     * many were deleted.
     */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        synchronized (DataSupport.class) {
            return database(modelClass).delete(modelClass.getSimpleName(), whereClause(conditions),
                    whereArgs(conditions));
        }
    }

    static <T> List<T> query(Class<T> modelClass, String[] conditions, String limit) {
        synchronized (DataSupport.class) {
            List<T> rows = new ArrayList<T>();
            Cursor cursor = database(modelClass).query(modelClass.getSimpleName(), null, whereClause(conditions),
                    whereArgs(conditions), null, null, ID, limit);
            try {
                List<Field> fields = fields(modelClass);
                while (cursor.moveToNext()) {
                    T row = modelClass.newInstance();
                    for (Field field : fields) {
                        int column = cursor.getColumnIndex(ID.equalsIgnoreCase(field.getName()) ? ID : field.getName());
                        if (column >= 0 && !cursor.isNull(column)) {
                            setValue(field, row, readValue(cursor, column, field.getType()));
                        }
                    }
                    rows.add(row);
                }
            } catch (InstantiationException e) {
                throw new IllegalStateException(e);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } finally {
                cursor.close();
            }
            return rows;
        }
    }

    static int count(Class<?> modelClass, String[] conditions) {
        synchronized (DataSupport.class) {
            return (int) DatabaseUtils.queryNumEntries(database(modelClass), modelClass.getSimpleName(),
                    whereClause(conditions), whereArgs(conditions));
        }
    }

    private static String whereClause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    private static String[] whereArgs(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    /**
     * The database of the current application, with modelClass's table created on first use.
     */
    private static SQLiteDatabase database(Class<?> modelClass) {
        Context context = LitePalApplication.getContext();
        if (helper == null || helperContext != context) {
            if (helper != null) {
                helper.close();
            }
            // The database name and version are fixed, and no litepal.xml is read, so a field
            // added to a model whose table already exists never gets a column and writes that
            // include it fail; LitePal instead alters its tables when the version in litepal.xml
            // rises.
            helper = new SQLiteOpenHelper(context, "litepal.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // Tables are created per model class on first use, see database(Class).
                    createdTables.clear();
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    createdTables.clear();
                }
            };
            helperContext = context;
            createdTables.clear();
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        String table = modelClass.getSimpleName();
        if (createdTables.add(table)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                    .append(" (").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : fields(modelClass)) {
                if (!ID.equalsIgnoreCase(field.getName())) {
                    sql.append(", ").append(field.getName()).append(' ').append(columnType(field.getType()));
                }
            }
            db.execSQL(sql.append(')').toString());
        }
        return db;
    }

    /**
     * The persisted fields of modelClass and its superclasses below DataSupport: not static, not transient,
     * of a type that has a column type.
     */
    private static List<Field> fields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = modelClass; c != null && c != DataSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()
                        && columnType(field.getType()) != null) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /**
     * Only strings, numbers and booleans get a column here, so fields of other types, such as
     * java.util.Date or char, are skipped silently, whereas LitePal stores those too.
     */
    private static String columnType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        if (type == long.class || type == Long.class || type == int.class || type == Integer.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        return null;
    }

    private static void putValue(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof String) {
            values.put(column, (String) value);
        } else if (value instanceof Boolean) {
            values.put(column, ((Boolean) value) ? 1L : 0L);
        } else if (value instanceof Double || value instanceof Float) {
            values.put(column, ((Number) value).doubleValue());
        } else {
            values.put(column, ((Number) value).longValue());
        }
    }

    private static Object readValue(Cursor cursor, int column, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(column);
        }
        if (type == boolean.class || type == Boolean.class) {
            return cursor.getLong(column) != 0;
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return cursor.getDouble(column);
        }
        return cursor.getLong(column);
    }

    /**
     * Sets a field from a stored value, narrowing longs and doubles to the field's own type.
     */
    private static void setValue(Field field, Object target, Object value) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == int.class || type == Integer.class) {
                value = number.intValue();
            } else if (type == short.class || type == Short.class) {
                value = number.shortValue();
            } else if (type == byte.class || type == Byte.class) {
                value = number.byteValue();
            } else if (type == float.class || type == Float.class) {
                value = number.floatValue();
            }
        }
        field.set(target, value);
    }
}
