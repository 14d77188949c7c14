/*
 * Backs BusStop with rows of the class_BusStop table. On first use of the class, Realm calls
 * getTableName, initTable and then validateTable. validateTable returns the column index that
 * every proxy reads through. The static helpers build managed stops from a JSONObject or a
 * JsonReader, copy a standalone stop into a Realm, or make a standalone copy of a managed one down
 * to a depth limit. A caller-supplied cache records which source maps to which copy.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.raldetix.bus.data.BusStop;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Managed view of one BusStop row. Each accessor checks that the Realm is still usable before it
 * reads or writes the stored row.
 */
public class BusStopRealmProxy extends BusStop
    implements RealmObjectProxy {

    /**
     * Maps the single field "name" to its column index in the BusStop table.
     */
    static final class BusStopColumnInfo extends ColumnInfo {

        /**
         * Index of the "name" column as found in the stored table; getName and setName read it on
         * every call.
         */
        public final long nameIndex;

        /**
         * Throws RealmMigrationNeededException through getValidColumnIndex when the table has no
         * "name" column, so a built instance always holds a real index.
         */
        BusStopColumnInfo(String path, Table table) {
            final Map<String, Long> indicesMap = new HashMap<String, Long>(1);
            this.nameIndex = getValidColumnIndex(path, table, "BusStop", "name");
            indicesMap.put("name", this.nameIndex);

            setIndicesMap(indicesMap);
        }

    }
    private final BusStopColumnInfo columnInfo;

    /**
     * Realm hands every proxy of BusStop the one ColumnInfo that validateTable returned. Anything
     * other than a BusStopColumnInfo fails this cast.
     */
    BusStopRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (BusStopColumnInfo) columnInfo;
    }

    @Override
    public String getName() {
        // Reads the stored cell, not the inherited field. Realm.get sets realm and row right after
        // construction, and checkIfValid throws IllegalStateException once that Realm is closed.
        realm.checkIfValid();
        return row.getString(columnInfo.nameIndex);
    }

    @Override
    public void setName(String value) {
        realm.checkIfValid();
        // A null value is stored as it is and reads back as null.
        row.setString(columnInfo.nameIndex, value);
    }

    /**
     * Builds the one-column table only when it is absent, with an empty primary key, meaning none.
     * An existing table comes back untouched whatever its shape, and validateTable then judges it.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_BusStop")) {
            Table table = transaction.getTable("class_BusStop");
            table.addColumn(RealmFieldType.STRING, "name");
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_BusStop");
    }

    /**
     * Checks in this order: the table exists, it has exactly one column, that column is named
     * "name" (the BusStopColumnInfo constructor throws if not), and its type is STRING. For a
     * stored table whose only column is "title", the refusal is the constructor's "Field 'name'
     * not found for type BusStop".
     */
    public static BusStopColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_BusStop")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The BusStop class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_BusStop");
        final long expectedColumnCount = 1;
        if (expectedColumnCount != table.getColumnCount()) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected " + expectedColumnCount + " but was " + table.getColumnCount());
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        for (long i = 0; i < expectedColumnCount; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        final BusStopColumnInfo columnInfo = new BusStopColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("name")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'name' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("name") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'name' in existing Realm file.");
        }

        return columnInfo;
    }

    public static String getTableName() {
        return "class_BusStop";
    }

    /**
     * Always creates a new BusStop. An absent "name" key leaves the name unset, while an explicit
     * null clears it.
     */
    public static BusStop createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // Each call adds a new row, since BusStop has no primary key to look up, so two imports of
        // one name give two stops. Keys other than "name" are ignored.
        final BusStop obj = realm.createObject(BusStop.class);
        if (json.has("name")) {
            if (json.isNull("name")) {
                obj.setName(null);
            } else {
                obj.setName(json.getString("name"));
            }
        }
        return obj;
    }

    public static BusStop createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // The row exists before parsing starts, so text that fails partway still leaves a new stop
        // behind, possibly without its name.
        final BusStop obj = realm.createObject(BusStop.class);
        // The reader must sit at the start of an object; JsonReader throws IllegalStateException
        // otherwise.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("name")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The null token must be consumed before the next name can be read.
                    reader.skipValue();
                    obj.setName(null);
                } else {
                    obj.setName(reader.nextString());
                }
            } else {
                // Skips any other key together with its whole value, nested arrays and objects
                // included.
                reader.skipValue();
            }
        }
        // Consumes the closing brace so that a caller reading an enclosing object can go on with
        // its next key.
        reader.endObject();
        return obj;
    }

    public static BusStop copyOrUpdate(Realm realm, BusStop object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // Only paths are compared, so a stop managed by another instance on the same path is
        // returned as it is. A standalone stop, whose realm is null, or a stop from another path
        // is copied.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        return copy(realm, object, update, cache);
    }

    public static BusStop copy(Realm realm, BusStop newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        BusStop realmObject = realm.createObject(BusStop.class);
        // The source is recorded under its new managed row before the fields are copied. copy
        // never looks in cache itself, so calling it twice for one object adds two rows.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setName(newObject.getName());
        return realmObject;
    }

    @SuppressWarnings("unchecked")
    public static BusStop createDetachedCopy(BusStop realmObject, int currentDepth, int maxDepth, Map<RealmObject, CacheData<RealmObject>> cache) {
        // With maxDepth 0, a stop reached at depth 1 gives null (1 > 0); with maxDepth 1 it is
        // copied.
        if ((currentDepth > maxDepth) || realmObject == null) {
            return null;
        }

        BusStop standaloneObject;
        // The double cast through the raw type changes the stored CacheData's type argument.
        // BusStopRealmProxy defines no equals, so lookups match the very proxy object rather than
        // its row.
        CacheData<BusStop> cachedObject = (CacheData<BusStop>) (CacheData) cache.get(realmObject);
        if (cachedObject != null) {
            // A copy first made at this depth or a shallower one is reused as it is. When reached
            // now at a shallower depth, it is refilled and its minDepth lowered, so later visits
            // compare against the shallowest depth seen.
            if (currentDepth >= cachedObject.minDepth) {
                return cachedObject.object;
            }
            standaloneObject = cachedObject.object;
            cachedObject.minDepth = currentDepth;
        } else {
            standaloneObject = new BusStop();
            cache.put(realmObject, new CacheData<RealmObject>(currentDepth, standaloneObject));
        }
        standaloneObject.setName(realmObject.getName());
        return standaloneObject;
    }

}
