// Stand-in for xUtils' DbUtils: a small ORM over the app's SQLite database "xUtils.db". Each entity
// class has a table named after its simple class name, with a column per non-static, non-transient
// field of a plain type (primitives, their boxes, String, enums stored by name, booleans as 1/0);
// the field "id" is the INTEGER PRIMARY KEY AUTOINCREMENT. Values always go in as SQL parameters.
// findAll answers null while the entity's table does not exist yet.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DbUtils {

    private static final String DB_NAME = "xUtils.db";
    private static final String ID = "id";

    private static DbUtils instance;

    private final SQLiteDatabase db;
    private final String path;
    private final Set<Class<?>> tables = ConcurrentHashMap.newKeySet();

    private DbUtils(SQLiteDatabase db, String path) {
        this.db = db;
        this.path = path;
    }

    /** One shared instance per database file. */
    public static synchronized DbUtils create(Context context) {
        String path = context.getDatabasePath(DB_NAME).getPath();
        if (instance == null || !instance.db.isOpen() || !instance.path.equals(path)) {
            instance = new DbUtils(context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null), path);
        }
        return instance;
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        return query(selector, "");
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = query(selector, " LIMIT 1");
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /** Inserts the entity as a new row and sets its id field to the new row's id. */
    public void saveBindingId(Object entity) throws DbException {
        try {
            createTableIfNotExists(entity.getClass());
            long rowId = insert("INSERT", entity, false);
            Field id = idField(entity.getClass());
            id.set(entity, id.getType() == int.class || id.getType() == Integer.class ? (Object) (int) rowId : (Object) rowId);
        } catch (SQLException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    /** Inserts an entity whose id is 0 (binding the new id), else writes the row with its id. */
    public void saveOrUpdate(Object entity) throws DbException {
        try {
            createTableIfNotExists(entity.getClass());
            if (idValue(entity) == 0) {
                saveBindingId(entity);
            } else {
                insert("INSERT OR REPLACE", entity, true);
            }
        } catch (SQLException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        db.beginTransaction();
        try {
            for (Object entity : entities) {
                saveOrUpdate(entity);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void delete(Object entity) throws DbException {
        try {
            if (tableExists(entity.getClass())) {
                db.execSQL("DELETE FROM " + table(entity.getClass()) + " WHERE " + quote(ID) + " = ?",
                        new Object[] { idValue(entity) });
            }
        } catch (SQLException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    public void deleteAll(List<?> entities) throws DbException {
        db.beginTransaction();
        try {
            for (Object entity : entities) {
                delete(entity);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Runs a statement that gives no rows, with its values as parameters. */
    public void execNonQuery(String sql, Object[] bindArgs) throws DbException {
        try {
            db.execSQL(sql, bindArgs);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> query(Selector selector, String limit) throws DbException {
        Class<T> type = (Class<T>) selector.getEntityType();
        Cursor cursor = null;
        try {
            if (!tableExists(type)) {
                return null;
            }
            cursor = db.rawQuery("SELECT * FROM " + table(type) + selector.getWhereClause() + limit,
                    selector.getArgs());
            List<Field> fields = columns(type);
            fields.add(idField(type));
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            List<T> result = new ArrayList<T>();
            while (cursor.moveToNext()) {
                T entity = constructor.newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0 && !cursor.isNull(index)) {
                        field.set(entity, read(cursor, index, field.getType()));
                    }
                }
                result.add(entity);
            }
            return result;
        } catch (SQLException | ReflectiveOperationException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private long insert(String verb, Object entity, boolean withId) throws ReflectiveOperationException {
        List<Field> fields = columns(entity.getClass());
        if (withId) {
            fields.add(idField(entity.getClass()));
        }
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (Field field : fields) {
            names.append(names.length() > 0 ? ", " : "").append(quote(field.getName()));
            marks.append(marks.length() > 0 ? ", ?" : "?");
        }
        String sql = verb + " INTO " + table(entity.getClass())
                + (fields.isEmpty() ? " DEFAULT VALUES" : " (" + names + ") VALUES (" + marks + ")");
        SQLiteStatement statement = db.compileStatement(sql);
        try {
            for (int i = 0; i < fields.size(); i++) {
                DatabaseUtils.bindObjectToProgram(statement, i + 1, toSql(fields.get(i).get(entity)));
            }
            return statement.executeInsert();
        } finally {
            statement.close();
        }
    }

    private boolean tableExists(Class<?> type) {
        if (tables.contains(type)) {
            return true;
        }
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[] { type.getSimpleName() });
        try {
            if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                tables.add(type);
                return true;
            }
            return false;
        } finally {
            cursor.close();
        }
    }

    private void createTableIfNotExists(Class<?> type) {
        if (tables.contains(type)) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(type))
                .append(" (").append(quote(ID)).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(type)) {
            sql.append(", ").append(quote(field.getName())).append(' ').append(sqlType(field.getType()));
        }
        db.execSQL(sql.append(')').toString());
        tables.add(type);
    }

    /** The stored fields of the class and its superclasses, without the id. */
    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !field.isSynthetic()
                        && sqlType(field.getType()) != null && !field.getName().equals(ID)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Field idField(Class<?> type) throws NoSuchFieldException {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(ID);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(type.getName() + " has no id field");
    }

    private static long idValue(Object entity) throws ReflectiveOperationException {
        Object id = idField(entity.getClass()).get(entity);
        return id == null ? 0 : ((Number) id).longValue();
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == byte.class || t == Byte.class || t == boolean.class
                || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == String.class || t.isEnum()) {
            return "TEXT";
        }
        return null;
    }

    private static Object toSql(Object value) {
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        return value;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static Object read(Cursor cursor, int index, Class<?> t) {
        if (t == int.class || t == Integer.class) {
            return cursor.getInt(index);
        } else if (t == long.class || t == Long.class) {
            return cursor.getLong(index);
        } else if (t == short.class || t == Short.class) {
            return cursor.getShort(index);
        } else if (t == byte.class || t == Byte.class) {
            return (byte) cursor.getInt(index);
        } else if (t == boolean.class || t == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (t == float.class || t == Float.class) {
            return cursor.getFloat(index);
        } else if (t == double.class || t == Double.class) {
            return cursor.getDouble(index);
        } else if (t.isEnum()) {
            return Enum.valueOf((Class) t, cursor.getString(index));
        }
        return cursor.getString(index);
    }

    private static String table(Class<?> type) {
        return quote(type.getSimpleName());
    }

    private static String quote(String name) {
        return '"' + name + '"';
    }
}
