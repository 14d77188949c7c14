/*
 * Stand-in for the Realm library (see README): a table in memory, with its columns (name, type,
 * link target) and its rows.
 */
package io.realm.internal;

import io.realm.RealmFieldType;

import java.util.ArrayList;
import java.util.List;

public class Table {

    private final String name;
    private final List<String> columnNames = new ArrayList<String>();
    private final List<RealmFieldType> columnTypes = new ArrayList<RealmFieldType>();
    private final List<Table> linkTargets = new ArrayList<Table>();
    private final List<Row> rows = new ArrayList<Row>();
    private String primaryKey = "";

    Table(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long addColumn(RealmFieldType type, String columnName) {
        return addColumnLink(type, columnName, null);
    }

    public long addColumnLink(RealmFieldType type, String columnName, Table target) {
        columnNames.add(columnName);
        columnTypes.add(type);
        linkTargets.add(target);
        return columnNames.size() - 1;
    }

    /**
     * An empty name means that the table has no primary key.
     */
    public void setPrimaryKey(String columnName) {
        primaryKey = columnName;
    }

    public long getColumnCount() {
        return columnNames.size();
    }

    public String getColumnName(long columnIndex) {
        return columnNames.get((int) columnIndex);
    }

    public RealmFieldType getColumnType(long columnIndex) {
        return columnTypes.get((int) columnIndex);
    }

    /**
     * Returns -1 when the table has no column of that name.
     */
    public long getColumnIndex(String columnName) {
        return columnNames.indexOf(columnName);
    }

    public Table getLinkTarget(long columnIndex) {
        return linkTargets.get((int) columnIndex);
    }

    /**
     * True when both tables have the same columns in the same order, with the same types, link
     * targets (by name) and primary key.
     */
    public boolean hasSameSchema(Table other) {
        if (!columnNames.equals(other.columnNames) || !columnTypes.equals(other.columnTypes)
                || !primaryKey.equals(other.primaryKey)) {
            return false;
        }
        for (int i = 0; i < linkTargets.size(); i++) {
            Table target = linkTargets.get(i);
            Table otherTarget = other.linkTargets.get(i);
            if (target == null ? otherTarget != null : otherTarget == null || !target.name.equals(otherTarget.name)) {
                return false;
            }
        }
        return true;
    }

    public long addEmptyRow() {
        rows.add(new Row(this, rows.size()));
        return rows.size() - 1;
    }

    public Row getRow(long rowIndex) {
        return rows.get((int) rowIndex);
    }
}
