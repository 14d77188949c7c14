/*
 * Stand-in for the Realm library (see README): a Realm over the in-memory tables of one path. Each
 * class's proxy, io.realm.<Class>RealmProxy, is found by name; on the first use of a class in an
 * instance its getTableName, initTable and validateTable run, and the ColumnInfo that validateTable
 * returns is handed to every proxy of that class.
 */
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.Table;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public final class Realm {

    private final ImplicitTransaction transaction;
    private final Map<Class<?>, Table> tables = new HashMap<Class<?>, Table>();
    private final Map<Class<?>, ColumnInfo> columnInfos = new HashMap<Class<?>, ColumnInfo>();
    boolean closed;

    private Realm(String path) {
        transaction = new ImplicitTransaction(path);
    }

    /**
     * Opens a new instance on the tables of path.
     */
    public static Realm getInstance(String path) {
        // Every call builds a new instance in this stub, while Realm hands back one cached,
        // reference-counted instance for a file on a given thread.
        return new Realm(path);
    }

    public String getPath() {
        return transaction.getPath();
    }

    public void close() {
        closed = true;
    }

    public void checkIfValid() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    /**
     * Adds an empty row to the class's table and returns its proxy.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        // This stub needs no write transaction, while Realm throws IllegalStateException when
        // createObject is called outside beginTransaction and commitTransaction.
        return get(clazz, table(clazz).addEmptyRow());
    }

    /**
     * Returns a new proxy on the given row of the class's table.
     */
    public <E extends RealmObject> E get(Class<E> clazz, long rowIndex) {
        Table table = table(clazz);
        E object;
        try {
            object = clazz.cast(proxyClass(clazz).getDeclaredConstructor(ColumnInfo.class).newInstance(columnInfos.get(clazz)));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        object.realm = this;
        object.row = table.getRow(rowIndex);
        return object;
    }

    private Table table(Class<? extends RealmObject> clazz) {
        checkIfValid();
        Table table = tables.get(clazz);
        if (table == null) {
            Class<?> proxy = proxyClass(clazz);
            String tableName = (String) callStatic(proxy, "getTableName");
            callStatic(proxy, "initTable", transaction);
            columnInfos.put(clazz, (ColumnInfo) callStatic(proxy, "validateTable", transaction));
            table = transaction.getTable(tableName);
            tables.put(clazz, table);
        }
        return table;
    }

    private static Class<?> proxyClass(Class<? extends RealmObject> clazz) {
        try {
            return Class.forName("io.realm." + clazz.getSimpleName() + "RealmProxy");
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(clazz.getName() + " is not part of the schema for this Realm", e);
        }
    }

    /**
     * Runs a proxy's static method; what it throws reaches the caller as it is.
     */
    private static Object callStatic(Class<?> proxy, String methodName, Object... args) {
        Class<?>[] parameterTypes = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            parameterTypes[i] = args[i].getClass();
        }
        try {
            return proxy.getMethod(methodName, parameterTypes).invoke(null, args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
