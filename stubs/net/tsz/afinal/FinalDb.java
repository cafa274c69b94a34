/*
 * Stand-in for afinal (net.tsz.afinal): FinalDb, a small ORM over SQLite. Only the members the app
 * calls; written from the call sites, not from the library.
 */
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A class maps to a table named by its simple name. Each non-static, non-transient field of type
 * int, long, boolean, float, double (or their boxes) or String maps to a column of the same name;
 * a field named {@code id} is the INTEGER PRIMARY KEY AUTOINCREMENT, left out on save and used by
 * update and delete. A table is created on first use. Values go through bound parameters.
 */
public class FinalDb {

    public interface DbUpdateListener {
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    private static final String TAG = "FinalDb";

    private final SQLiteOpenHelper helper;
    private final boolean debug;
    private final Set<Class<?>> createdTables = new HashSet<>();

    private FinalDb(Context context, String dbName, boolean debug, int version,
            DbUpdateListener listener) {
        this.debug = debug;
        this.helper = new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // When no listener is given, this stub leaves the old tables and their rows as
                // they are, unlike afinal, which drops every table on a version upgrade without a
                // listener.
                if (listener != null) {
                    listener.onUpgrade(db, oldVersion, newVersion);
                }
            }
        };
    }

    /** debug logs each statement. */
    public static FinalDb create(Context context, String dbName, boolean debug, int dbVersion,
            DbUpdateListener listener) {
        return new FinalDb(context, dbName, debug, dbVersion, listener);
    }

    public void save(Object entity) {
        db(entity.getClass()).insert(table(entity.getClass()), null, values(entity));
    }

    public void update(Object entity) {
        db(entity.getClass()).update(table(entity.getClass()), values(entity), "id=?",
                new String[] {String.valueOf(get(idField(entity.getClass()), entity))});
    }

    public void delete(Object entity) {
        deleteById(entity.getClass(), get(idField(entity.getClass()), entity));
    }

    public void deleteById(Class<?> clazz, Object id) {
        db(clazz).delete(table(clazz), "id=?", new String[] {String.valueOf(id)});
    }

    public void deleteAll(Class<?> clazz) {
        db(clazz).delete(table(clazz), null, null);
    }

    public <T> List<T> findAll(Class<T> clazz) {
        return query(clazz, "SELECT * FROM " + table(clazz), null);
    }

    /** orderBy is an ORDER BY clause written by the caller, e.g. "date DESC". */
    public <T> List<T> findAll(Class<T> clazz, String orderBy) {
        return query(clazz, "SELECT * FROM " + table(clazz) + " ORDER BY " + orderBy, null);
    }

    public <T> T findById(Object id, Class<T> clazz) {
        List<T> rows = query(clazz, "SELECT * FROM " + table(clazz) + " WHERE id=?",
                new String[] {String.valueOf(id)});
        return rows.isEmpty() ? null : rows.get(0);
    }

    private <T> List<T> query(Class<T> clazz, String sql, String[] args) {
        List<T> rows = new ArrayList<>();
        try (Cursor cursor = db(clazz).rawQuery(log(sql), args)) {
            while (cursor.moveToNext()) {
                T row = clazz.getDeclaredConstructor().newInstance();
                for (Field field : fields(clazz)) {
                    int column = cursor.getColumnIndex(field.getName());
                    if (column >= 0 && !cursor.isNull(column)) {
                        field.set(row, read(cursor, column, field.getType()));
                    }
                }
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + clazz.getName(), e);
        }
        return rows;
    }

    /** The writable database, with the class's table created if this instance has not yet. */
    private synchronized SQLiteDatabase db(Class<?> clazz) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (createdTables.add(clazz)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(clazz)).append(" (");
            String separator = "";
            for (Field field : fields(clazz)) {
                sql.append(separator).append(field.getName()).append(' ').append(columnType(field));
                separator = ", ";
            }
            db.execSQL(log(sql.append(')').toString()));
        }
        return db;
    }

    private String log(String sql) {
        if (debug) {
            Log.d(TAG, sql);
        }
        return sql;
    }

    private static String table(Class<?> clazz) {
        // The table takes the class's simple name here, so two classes with the same simple name
        // in different packages share one table. Afinal instead uses the full class name with dots
        // turned into underscores, unless a @Table annotation names the table.
        return clazz.getSimpleName();
    }

    private static String columnType(Field field) {
        Class<?> type = field.getType();
        if (field.getName().equals("id")) {
            return "INTEGER PRIMARY KEY AUTOINCREMENT";
        }
        if (type == String.class) {
            return "TEXT";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        return "INTEGER";
    }

    /** The mapped fields of the class and its superclasses. */
    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                        && !field.isSynthetic() && isSimple(field.getType())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static boolean isSimple(Class<?> type) {
        return type == String.class || type == int.class || type == Integer.class
                || type == long.class || type == Long.class || type == boolean.class
                || type == Boolean.class || type == float.class || type == Float.class
                || type == double.class || type == Double.class;
    }

    private static Field idField(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            // Only a field literally named id serves as the key in this stub. Afinal also accepts
            // a field marked with its @Id annotation or a field named _id.
            if (field.getName().equals("id")) {
                return field;
            }
        }
        throw new IllegalArgumentException(clazz.getName() + " has no id field");
    }

    private static Object get(Field field, Object entity) {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Every mapped field except id. */
    private static ContentValues values(Object entity) {
        ContentValues values = new ContentValues();
        for (Field field : fields(entity.getClass())) {
            if (field.getName().equals("id")) {
                continue;
            }
            Object value = get(field, entity);
            String name = field.getName();
            if (value == null) {
                values.putNull(name);
            } else if (value instanceof Boolean) {
                values.put(name, (Boolean) value ? 1 : 0);
            } else if (value instanceof String) {
                values.put(name, (String) value);
            } else if (value instanceof Float || value instanceof Double) {
                values.put(name, ((Number) value).doubleValue());
            } else {
                values.put(name, ((Number) value).longValue());
            }
        }
        return values;
    }

    private static Object read(Cursor cursor, int column, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(column);
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(column);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(column);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(column) != 0;
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(column);
        }
        return cursor.getDouble(column);
    }
}
