/*
 * Stores a HistoryItem as a row in "class_HistoryItem", whose only column "stop" links to a
 * BusStop row. initTable creates the table, and validateTable checks an existing file and returns
 * the HistoryItemColumnInfo that the constructor needs. getStop and setStop work through that
 * resolved column index. Each static JSON and copy method first creates a managed HistoryItem and
 * then sets its link through BusStopRealmProxy; the copy methods share a cache so a source object
 * is copied at most once per run. equals and hashCode identify a proxy by Realm path, table name
 * and row index.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.raldetix.bus.data.BusStop;
import com.raldetix.bus.data.HistoryItem;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryItemRealmProxy extends HistoryItem
    implements RealmObjectProxy {

    /**
     * Resolves the index of the "stop" column once at construction, so the accessors do no name
     * lookups.
     */
    static final class HistoryItemColumnInfo extends ColumnInfo {

        public final long stopIndex;

        HistoryItemColumnInfo(String path, Table table) {
            final Map<String, Long> indicesMap = new HashMap<String, Long>(1);
            // The index is kept both in this field and in the map passed to setIndicesMap under
            // the key "stop".
            this.stopIndex = getValidColumnIndex(path, table, "HistoryItem", "stop");
            indicesMap.put("stop", this.stopIndex);

            setIndicesMap(indicesMap);
        }

    }
    /**
     * Indices given at construction; the cast fails with ClassCastException for any ColumnInfo
     * that is not a HistoryItemColumnInfo.
     */
    private final HistoryItemColumnInfo columnInfo;

    /**
     * The single persisted field name, wrapped unmodifiable because getFieldNames returns this
     * shared list itself.
     */
    private final static List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("stop");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    HistoryItemRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (HistoryItemColumnInfo) columnInfo;
    }

    @Override
    public BusStop getStop() {
        // Checks that the Realm is still usable before the row is touched.
        realm.checkIfValid();
        // An unset link gives null instead of a BusStop.
        if (row.isNullLink(columnInfo.stopIndex)) {
            return null;
        }
        // The link holds a row index in the BusStop table, which realm.get wraps as a managed
        // BusStop.
        return realm.get(BusStop.class, row.getLink(columnInfo.stopIndex));
    }

    @Override
    public void setStop(BusStop value) {
        realm.checkIfValid();
        // Clearing the link leaves the BusStop row it pointed to in place.
        if (value == null) {
            row.nullifyLink(columnInfo.stopIndex);
            return;
        }
        // Only a managed, valid BusStop can be linked, since the link stores value.row's index.
        if (!value.isValid()) {
            throw new IllegalArgumentException("'value' is not a valid managed object.");
        }
        // This is a reference check on the Realm instance, so a stop from another instance is
        // rejected even for the same file; copy moves such stops in through
        // BusStopRealmProxy.copyOrUpdate first.
        if (value.realm != this.realm) {
            throw new IllegalArgumentException("'value' belongs to a different Realm.");
        }
        row.setLink(columnInfo.stopIndex, value.row.getIndex());
    }

    /**
     * Creates the HistoryItem table only when it is absent; an existing table is returned without
     * checking its columns, which validateTable does.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_HistoryItem")) {
            Table table = transaction.getTable("class_HistoryItem");
            // The link column needs its BusStop target table to exist first.
            if (!transaction.hasTable("class_BusStop")) {
                BusStopRealmProxy.initTable(transaction);
            }
            table.addColumnLink(RealmFieldType.OBJECT, "stop", transaction.getTable("class_BusStop"));
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_HistoryItem");
    }

    /**
     * Compares an existing file with the expected schema, throwing RealmMigrationNeededException
     * on the first mismatch; the returned indices are what the constructor needs.
     */
    public static HistoryItemColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_HistoryItem")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The HistoryItem class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_HistoryItem");
        final long expectedColumnCount = 1;
        // Exactly one column is allowed; a table with 0 or 2 columns fails here.
        if (expectedColumnCount != table.getColumnCount()) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected " + expectedColumnCount + " but was " + table.getColumnCount());
        }
        // Collects name-to-type pairs so the checks below can look up "stop" by name.
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        for (long i = 0; i < expectedColumnCount; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        final HistoryItemColumnInfo columnInfo = new HistoryItemColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("stop")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'stop' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("stop") != RealmFieldType.OBJECT) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'BusStop' for field 'stop'");
        }
        if (!transaction.hasTable("class_BusStop")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_BusStop' for field 'stop'");
        }
        Table busStopTable = transaction.getTable("class_BusStop");
        // "stop" must point at a table whose schema matches BusStop, not just at any object table.
        if (!table.getLinkTarget(columnInfo.stopIndex).hasSameSchema(busStopTable)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmObject for field 'stop': '" + table.getLinkTarget(columnInfo.stopIndex).getName() + "' expected - was '" + busStopTable.getName() + "'");
        }

        return columnInfo;
    }

    public static String getTableName() {
        return "class_HistoryItem";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Always adds a new HistoryItem row; update only affects the nested BusStop creation. No
     * "stop" key leaves the link unset, a JSON null clears it, and an object becomes a BusStop
     * that is then linked.
     */
    public static HistoryItem createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        final HistoryItem obj = realm.createObject(HistoryItem.class);
        if (json.has("stop")) {
            if (json.isNull("stop")) {
                obj.setStop(null);
            } else {
                obj.setStop(BusStopRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("stop"), update));
            }
        }
        return obj;
    }

    /**
     * Parses one JSON object; values under keys other than "stop" are skipped.
     */
    public static HistoryItem createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        final HistoryItem obj = realm.createObject(HistoryItem.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("stop")) {
                if (reader.peek() == JsonToken.NULL) {
                    // Consumes the null token so the next nextName call starts on a name.
                    reader.skipValue();
                    obj.setStop(null);
                } else {
                    // The nested BusStop is read from the same reader, which ends up just after
                    // that object.
                    obj.setStop(BusStopRealmProxy.createUsingJsonStream(realm, reader));
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * Returns the object itself when a Realm with the same path already manages it; standalone
     * objects (realm null) or ones from another file are copied.
     */
    public static HistoryItem copyOrUpdate(Realm realm, HistoryItem object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        return copy(realm, object, update, cache);
    }

    /**
     * Creates a new HistoryItem in realm from newObject; cache maps source objects to their copies
     * throughout the run.
     */
    public static HistoryItem copy(Realm realm, HistoryItem newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        HistoryItem realmObject = realm.createObject(HistoryItem.class);
        // Registering the copy before the stop is copied lets a later reference back to newObject
        // reuse this row.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        BusStop stopObj = newObject.getStop();
        if (stopObj != null) {
            // A stop already copied in this run is reused, so history items sharing a stop keep
            // sharing one BusStop row.
            BusStop cachestop = (BusStop) cache.get(stopObj);
            if (cachestop != null) {
                realmObject.setStop(cachestop);
            } else {
                realmObject.setStop(BusStopRealmProxy.copyOrUpdate(realm, stopObj, update, cache));
            }
        } else {
            realmObject.setStop(null);
        }
        return realmObject;
    }

    @SuppressWarnings("unchecked")
    public static HistoryItem createDetachedCopy(HistoryItem realmObject, int currentDepth, int maxDepth, Map<RealmObject, CacheData<RealmObject>> cache) {
        // Only depth 0 (the current object) and below are considered
        // any object below that is just replaced with it's default value
        if ((currentDepth > maxDepth) || realmObject == null) {
            return null;
        }

        HistoryItem standaloneObject;
        CacheData<HistoryItem> cachedObject = (CacheData<HistoryItem>) (CacheData) cache.get(realmObject);
        if (cachedObject != null) {
            // drop out if we already added this object with a lower depth
            if (currentDepth >= cachedObject.minDepth) {
                return cachedObject.object;
            }
            // update the cache and "upgrade" the cached object
            standaloneObject = cachedObject.object;
            // Meeting the object again at a shallower depth keeps the same standalone object but
            // rebuilds its link below, so deeper levels now get filled.
            cachedObject.minDepth = currentDepth;
        } else {
            // create the standalone object and track it in the cache
            standaloneObject = new HistoryItem();
            cache.put(realmObject, new CacheData<RealmObject>(currentDepth, standaloneObject));
        }
        // Following the link raises the depth by one.
        standaloneObject.setStop(BusStopRealmProxy.createDetachedCopy(realmObject.getStop(), currentDepth + 1, maxDepth, cache));
        return standaloneObject;
    }

    @Override
    public String toString() {
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("HistoryItem = [");
        stringBuilder.append("{stop:");
        // Prints only whether a stop is linked, not its contents.
        stringBuilder.append(getStop() != null ? "BusStop" : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // Built from the same path, table name and row index that equals compares, so equal
        // proxies share a hash.
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Xors the high 32 bits of the row index into the low 32 before narrowing to int; row 7
        // gives 7, and row 2^32 + 3 gives 2.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only another HistoryItemRealmProxy can be equal; a standalone HistoryItem never is.
        if (o == null || getClass() != o.getClass()) return false;

        HistoryItemRealmProxy aHistoryItem = (HistoryItemRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aHistoryItem.realm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aHistoryItem.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Two proxies are equal when they refer to the same row of the same table in a Realm with
        // the same path, whatever the field contents.
        if (row.getIndex() != aHistoryItem.row.getIndex()) return false;

        return true;
    }

}
