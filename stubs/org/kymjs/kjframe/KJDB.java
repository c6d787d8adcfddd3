// Stand-in for KJFrame's KJDB (not served by Maven Central): keeps plain beans in the SQLite file
// "KJLibrary.db", one table per bean class (its name with '.' as '_', one column per String, number
// or boolean field, the @Id field - else a field named id - as primary key).
package org.kymjs.kjframe;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.kymjs.kjframe.database.annotate.Id;
import org.kymjs.kjframe.ui.KJActivityStack;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Only reading is offered here, so rows must already be in the file; KJFrame's KJDB also saves,
 * updates and deletes beans.
 */
public class KJDB {

    private static final String DB_NAME = "KJLibrary.db";
    private static KJDB instance;

    private final SQLiteDatabase db;

    private KJDB(Context context) {
        db = context.getApplicationContext().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
    }

    /** The database of the app, opened through the top screen's application. */
    public static synchronized KJDB create() {
        if (instance == null) {
            instance = new KJDB(KJActivityStack.create().topActivity());
        }
        return instance;
    }

    /** Every stored row of the bean's table (empty, never null, when there is none). */
    public <T> List<T> findAll(Class<T> clazz) {
        List<T> result = new ArrayList<T>();
        List<Field> fields = columns(clazz);
        createTableIfNeeded(clazz, fields);
        Cursor cursor = db.rawQuery("SELECT * FROM " + tableName(clazz), null);
        try {
            Constructor<T> ctor = clazz.getDeclaredConstructor();
            ctor.setAccessible(true);
            while (cursor.moveToNext()) {
                T bean = ctor.newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0 && !cursor.isNull(index)) {
                        field.set(bean, read(cursor, index, field.getType()));
                    }
                }
                result.add(bean);
            }
        } catch (Exception e) {
            throw new RuntimeException("KJDB cannot read " + clazz.getName(), e);
        } finally {
            cursor.close();
        }
        return result;
    }

    private static String tableName(Class<?> clazz) {
        return clazz.getName().replace('.', '_').replace('$', '_');
    }

    private static List<Field> columns(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || sqlType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static Field idField(List<Field> fields) {
        for (Field field : fields) {
            if (field.isAnnotationPresent(Id.class)) {
                return field;
            }
        }
        for (Field field : fields) {
            if (field.getName().equals("id") || field.getName().equals("_id")) {
                return field;
            }
        }
        return null;
    }

    private void createTableIfNeeded(Class<?> clazz, List<Field> fields) {
        Field id = idField(fields);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(clazz)).append(" (");
        boolean first = true;
        for (Field field : fields) {
            if (!first) {
                sql.append(", ");
            }
            first = false;
            String type = sqlType(field.getType());
            sql.append(field.getName()).append(' ').append(type);
            if (field == id) {
                sql.append(type.equals("INTEGER") ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
        }
        if (first) {
            sql.append("_id INTEGER PRIMARY KEY AUTOINCREMENT");
        }
        db.execSQL(sql.append(')').toString());
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class || type == char.class || type == Character.class) {
            return "TEXT";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        return null;
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(index);
        }
        if (type == char.class || type == Character.class) {
            String s = cursor.getString(index);
            return s.isEmpty() ? Character.valueOf('\0') : Character.valueOf(s.charAt(0));
        }
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        }
        if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        }
        if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        }
        if (type == byte.class || type == Byte.class) {
            return (byte) cursor.getInt(index);
        }
        if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        }
        if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        }
        return cursor.getDouble(index);
    }
}
