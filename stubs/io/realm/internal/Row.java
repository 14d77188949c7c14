/*
 * Stand-in for the Realm library (see README): one row of a Table. A link cell holds the index of a
 * row of the column's target table.
 */
package io.realm.internal;

import java.util.HashMap;
import java.util.Map;

public class Row {

    private final Table table;
    private final long index;
    private final Map<Long, Object> cells = new HashMap<Long, Object>();

    Row(Table table, long index) {
        this.table = table;
        this.index = index;
    }

    public Table getTable() {
        return table;
    }

    public long getIndex() {
        return index;
    }

    public String getString(long columnIndex) {
        return (String) cells.get(columnIndex);
    }

    public void setString(long columnIndex, String value) {
        cells.put(columnIndex, value);
    }

    public boolean isNullLink(long columnIndex) {
        return cells.get(columnIndex) == null;
    }

    public long getLink(long columnIndex) {
        return (Long) cells.get(columnIndex);
    }

    public void setLink(long columnIndex, long targetRowIndex) {
        cells.put(columnIndex, targetRowIndex);
    }

    public void nullifyLink(long columnIndex) {
        cells.remove(columnIndex);
    }
}
