/*
 * Stand-in for the Realm library (see README): the tables of one Realm path, held in memory. Every
 * transaction on one path shares that path's tables for the life of the JVM.
 */
package io.realm.internal;

import java.util.HashMap;
import java.util.Map;

public class ImplicitTransaction {

    private static final Map<String, Map<String, Table>> TABLES_BY_PATH = new HashMap<String, Map<String, Table>>();

    private final String path;
    private final Map<String, Table> tables;

    public ImplicitTransaction(String path) {
        synchronized (TABLES_BY_PATH) {
            Map<String, Table> tables = TABLES_BY_PATH.get(path);
            if (tables == null) {
                tables = new HashMap<String, Table>();
                TABLES_BY_PATH.put(path, tables);
            }
            this.path = path;
            this.tables = tables;
        }
    }

    public boolean hasTable(String name) {
        return tables.containsKey(name);
    }

    /**
     * Returns the named table, creating an empty one when it is absent.
     */
    public Table getTable(String name) {
        Table table = tables.get(name);
        if (table == null) {
            table = new Table(name);
            tables.put(name, table);
        }
        return table;
    }

    public String getPath() {
        return path;
    }
}
