/*
 * Stores a Favorite as a row in the "class_Favorite" table, whose single column "stop" links to a
 * row of the BusStop table. initTable sets up the schema. validateTable checks an existing file
 * and returns the FavoriteColumnInfo that the constructor needs, because getStop and setStop read
 * the link through its resolved column index. Each static JSON and copy method first creates a
 * managed Favorite, then fills its link by delegating to BusStopRealmProxy, with a cache so one
 * source object maps to one copy. equals and hashCode identify a proxy by Realm path, table name
 * and row index.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.raldetix.bus.data.BusStop;
import com.raldetix.bus.data.Favorite;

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

public class FavoriteRealmProxy extends Favorite
    implements RealmObjectProxy {

    /**
     * Looks up where the "stop" column sits in the given table once, so the accessors do no name
     * lookup per call.
     */
    static final class FavoriteColumnInfo extends ColumnInfo {

        public final long stopIndex;

        FavoriteColumnInfo(String path, Table table) {
            final Map<String, Long> indicesMap = new HashMap<String, Long>(1);
            // The same index goes into the field and into the map registered through
            // setIndicesMap, keyed by the field name.
            this.stopIndex = getValidColumnIndex(path, table, "Favorite", "stop");
            indicesMap.put("stop", this.stopIndex);

            setIndicesMap(indicesMap);
        }

    }
    /**
     * Column indices given at construction; the cast from the generic ColumnInfo means any other
     * ColumnInfo subclass fails with ClassCastException.
     */
    private final FavoriteColumnInfo columnInfo;

    /**
     * Names of the persisted fields, here only "stop"; wrapped unmodifiable so callers of
     * getFieldNames cannot change the shared list.
     */
    private final static List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("stop");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    FavoriteRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (FavoriteColumnInfo) columnInfo;
    }

    @Override
    public BusStop getStop() {
        // Checks that the Realm is still usable before the row is read.
        realm.checkIfValid();
        // An unset link gives null rather than a BusStop for some row.
        if (row.isNullLink(columnInfo.stopIndex)) {
            return null;
        }
        // getLink returns the target row index in the BusStop table, and realm.get wraps that row
        // as a managed BusStop.
        return realm.get(BusStop.class, row.getLink(columnInfo.stopIndex));
    }

    @Override
    public void setStop(BusStop value) {
        realm.checkIfValid();
        // A null value only clears the link; the BusStop row it pointed at is left in place.
        if (value == null) {
            row.nullifyLink(columnInfo.stopIndex);
            return;
        }
        // Only a managed, valid BusStop can be linked, because the link stores a row index taken
        // from value.row.
        if (!value.isValid()) {
            throw new IllegalArgumentException("'value' is not a valid managed object.");
        }
        // This compares Realm instances by reference, so a BusStop from another instance is
        // rejected even if it has the same file; copy handles this by passing foreign or
        // standalone stops through BusStopRealmProxy.copyOrUpdate first.
        if (value.realm != this.realm) {
            throw new IllegalArgumentException("'value' belongs to a different Realm.");
        }
        row.setLink(columnInfo.stopIndex, value.row.getIndex());
    }

    /**
     * Creates the Favorite table on first use and otherwise returns the existing one unchanged;
     * this method does not check an existing table's columns, validateTable does.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Favorite")) {
            Table table = transaction.getTable("class_Favorite");
            // The BusStop table has to exist before the link column can name it as its target.
            if (!transaction.hasTable("class_BusStop")) {
                BusStopRealmProxy.initTable(transaction);
            }
            table.addColumnLink(RealmFieldType.OBJECT, "stop", transaction.getTable("class_BusStop"));
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_Favorite");
    }

    /**
     * Checks an existing file against the expected one-column schema and throws
     * RealmMigrationNeededException at the first mismatch; on success it returns the column
     * indices to pass to the constructor.
     */
    public static FavoriteColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Favorite")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The Favorite class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_Favorite");
        final long expectedColumnCount = 1;
        // Any column count other than exactly 1, for example 2, fails here before any column names
        // are read.
        if (expectedColumnCount != table.getColumnCount()) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected " + expectedColumnCount + " but was " + table.getColumnCount());
        }
        // Maps each present column name to its type, so the "stop" checks below need no index.
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        for (long i = 0; i < expectedColumnCount; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        final FavoriteColumnInfo columnInfo = new FavoriteColumnInfo(transaction.getPath(), table);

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
        // The column must link to a table with BusStop's schema, not merely be some object link.
        if (!table.getLinkTarget(columnInfo.stopIndex).hasSameSchema(busStopTable)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmObject for field 'stop': '" + table.getLinkTarget(columnInfo.stopIndex).getName() + "' expected - was '" + busStopTable.getName() + "'");
        }

        return columnInfo;
    }

    public static String getTableName() {
        return "class_Favorite";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Always creates a new Favorite row; the update flag only goes down to the BusStop creation. A
     * missing "stop" key leaves the link unset, an explicit JSON null clears it, and an object is
     * first built into a BusStop and then linked.
     */
    public static Favorite createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        final Favorite obj = realm.createObject(Favorite.class);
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
     * Reads one JSON object; any key other than "stop" is skipped together with its value.
     */
    public static Favorite createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        final Favorite obj = realm.createObject(Favorite.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("stop")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The null token has to be consumed, or the next nextName call would land on a
                    // value instead of a name.
                    reader.skipValue();
                    obj.setStop(null);
                } else {
                    // BusStopRealmProxy reads the nested object from the same reader and leaves
                    // the reader just after it.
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
     * An object already managed by a Realm with the same path is returned as is; a standalone
     * object (realm null) or one from another file goes to copy.
     */
    public static Favorite copyOrUpdate(Realm realm, Favorite object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        return copy(realm, object, update, cache);
    }

    /**
     * Copies newObject into a new Favorite in realm; cache maps each source object to its copy for
     * the whole copy run.
     */
    public static Favorite copy(Realm realm, Favorite newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        Favorite realmObject = realm.createObject(Favorite.class);
        // Registering the copy before its stop is copied means a later reference back to newObject
        // in the same run finds this row instead of creating another.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        BusStop stopObj = newObject.getStop();
        if (stopObj != null) {
            // A BusStop already copied in this run is reused, so two favorites that share a stop
            // still share one BusStop row.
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
    public static Favorite createDetachedCopy(Favorite realmObject, int currentDepth, int maxDepth, Map<RealmObject, CacheData<RealmObject>> cache) {
        // Only depth 0 (the current object) and below are considered
        // any object below that is just replaced with it's default value
        if ((currentDepth > maxDepth) || realmObject == null) {
            return null;
        }

        Favorite standaloneObject;
        CacheData<Favorite> cachedObject = (CacheData<Favorite>) (CacheData) cache.get(realmObject);
        if (cachedObject != null) {
            // drop out if we already added this object with a lower depth
            if (currentDepth >= cachedObject.minDepth) {
                return cachedObject.object;
            }
            // update the cache and "upgrade" the cached object
            standaloneObject = cachedObject.object;
            // If the object is met again at a shallower depth, the same standalone object is
            // reused and its link is rebuilt below, so deeper levels now get filled.
            cachedObject.minDepth = currentDepth;
        } else {
            // create the standalone object and track it in the cache
            standaloneObject = new Favorite();
            cache.put(realmObject, new CacheData<RealmObject>(currentDepth, standaloneObject));
        }
        // Each link followed adds one to the depth.
        standaloneObject.setStop(BusStopRealmProxy.createDetachedCopy(realmObject.getStop(), currentDepth + 1, maxDepth, cache));
        return standaloneObject;
    }

    @Override
    public String toString() {
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("Favorite = [");
        stringBuilder.append("{stop:");
        // Shows only whether a stop is linked, not the BusStop's own fields.
        stringBuilder.append(getStop() != null ? "BusStop" : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // The hash uses the same three values that equals compares, so equal proxies hash equally.
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into an int by xoring its high half into the low half; row 5
        // gives 5, and row 2^32 gives 1.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only another FavoriteRealmProxy can be equal; a standalone Favorite never equals a
        // proxy.
        if (o == null || getClass() != o.getClass()) return false;

        FavoriteRealmProxy aFavorite = (FavoriteRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aFavorite.realm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aFavorite.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Two proxies are equal when they point at the same row of the same table in a Realm with
        // the same path, whatever their field values.
        if (row.getIndex() != aFavorite.row.getIndex()) return false;

        return true;
    }

}
