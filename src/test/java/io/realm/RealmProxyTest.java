/*
 * Each test gets a Realm on a random path through the instance field, so it starts with empty
 * tables. Tests create managed objects, import JSON, copy between standalone and managed objects,
 * or build stored tables by hand through ImplicitTransaction to see validation refuse them.
 * Refusals are checked by exact message, so rewording in the proxies or ColumnInfo breaks these
 * tests.
 */
package io.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.JsonReader;

import com.raldetix.bus.data.BusStop;
import com.raldetix.bus.data.Favorite;
import com.raldetix.bus.data.HistoryItem;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the Favorite and HistoryItem proxies do, run through the stand-in Realm. Tables live
 * per path for the life of the JVM, so every Realm here has a path of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class RealmProxyTest {

    private final Realm realm = Realm.getInstance(newPath());

    private static String newPath() {
        // A random UUID keeps paths from colliding, since tables for a path outlive each test
        // within the JVM.
        return UUID.randomUUID() + ".realm";
    }

    private BusStop managedStop(String name) {
        BusStop stop = realm.createObject(BusStop.class);
        stop.setName(name);
        return stop;
    }

    @Test
    public void firstUseCreatesTheTableWithItsLinkToBusStop() {
        // The first createObject of Favorite runs its initTable. A fresh ImplicitTransaction on
        // the same path then sees the very tables that call created.
        realm.createObject(Favorite.class);
        ImplicitTransaction stored = new ImplicitTransaction(realm.getPath());
        Table favorites = stored.getTable("class_Favorite");
        Table stops = stored.getTable("class_BusStop");
        assertEquals(1, favorites.getColumnCount());
        assertEquals("stop", favorites.getColumnName(0));
        assertEquals(RealmFieldType.OBJECT, favorites.getColumnType(0));
        // assertSame shows the link column holds the stored class_BusStop table itself, not a copy
        // with the same name.
        assertSame(stops, favorites.getLinkTarget(0));
        assertEquals(1, stops.getColumnCount());
        assertEquals("name", stops.getColumnName(0));
        assertEquals(RealmFieldType.STRING, stops.getColumnType(0));
    }

    @Test
    public void storedTablesOfAnotherShapeNeedAMigration() {
        // validateTable is called directly on an empty path, without initTable, so the table is
        // absent.
        assertEquals("The HistoryItem class is missing from the schema for this Realm.",
            assertThrows(RealmMigrationNeededException.class,
                () -> HistoryItemRealmProxy.validateTable(new ImplicitTransaction(newPath()))).getMessage());

        ImplicitTransaction extraColumn = new ImplicitTransaction(newPath());
        Table table = extraColumn.getTable("class_HistoryItem");
        table.addColumnLink(RealmFieldType.OBJECT, "stop", extraColumn.getTable("class_BusStop"));
        table.addColumn(RealmFieldType.STRING, "note");
        // The stored table has the link plus an extra column, so the count check fails before any
        // name is looked at.
        assertEquals("Field count does not match - expected 1 but was 2", refusal(extraColumn));

        ImplicitTransaction renamed = new ImplicitTransaction(newPath());
        renamed.getTable("class_HistoryItem").addColumnLink(RealmFieldType.OBJECT, "place", renamed.getTable("class_BusStop"));
        // The count of one passes, but no column is named "stop", so the refusal comes from
        // ColumnInfo.getValidColumnIndex.
        assertEquals("Field 'stop' not found for type HistoryItem", refusal(renamed));

        ImplicitTransaction wrongType = new ImplicitTransaction(newPath());
        wrongType.getTable("class_HistoryItem").addColumn(RealmFieldType.STRING, "stop");
        // The name matches but the column holds STRING instead of an OBJECT link.
        assertEquals("Invalid type 'BusStop' for field 'stop'", refusal(wrongType));

        ImplicitTransaction noBusStop = new ImplicitTransaction(newPath());
        noBusStop.getTable("class_HistoryItem").addColumnLink(RealmFieldType.OBJECT, "stop", noBusStop.getTable("class_Place"));
        // The link points at class_Place, and the path has no class_BusStop table at all.
        assertEquals("Missing class 'class_BusStop' for field 'stop'", refusal(noBusStop));

        ImplicitTransaction otherTarget = new ImplicitTransaction(newPath());
        otherTarget.getTable("class_HistoryItem").addColumnLink(RealmFieldType.OBJECT, "stop", otherTarget.getTable("class_Place"));
        // initTable adds class_BusStop, so the missing-class check passes and the link-target
        // check is reached. The assertion pins that message's exact word order.
        BusStopRealmProxy.initTable(otherTarget);
        assertEquals("Invalid RealmObject for field 'stop': 'class_Place' expected - was 'class_BusStop'", refusal(otherTarget));
    }

    /**
     * Opens a new instance on the prepared path. The refusal surfaces from createObject because
     * Realm validates on first use, and callStatic rethrows the RuntimeException unwrapped, so
     * assertThrows sees RealmMigrationNeededException itself.
     */
    private static String refusal(ImplicitTransaction stored) {
        Realm other = Realm.getInstance(stored.getPath());
        return assertThrows(RealmMigrationNeededException.class, () -> other.createObject(HistoryItem.class)).getMessage();
    }

    @Test
    public void setStopLinksAManagedStopAndNullClearsIt() {
        Favorite favorite = realm.createObject(Favorite.class);
        favorite.setStop(managedStop("Harbour Road"));
        assertEquals("Harbour Road", favorite.getStop().getName());
        favorite.setStop(null);
        assertNull(favorite.getStop());
    }

    @Test
    public void setStopRefusesStopsOutsideThisRealmAndAClosedRealmRefusesReads() {
        HistoryItem item = realm.createObject(HistoryItem.class);
        // A standalone BusStop has no Realm, so setStop refuses it with IllegalArgumentException.
        assertEquals("'value' is not a valid managed object.",
            assertThrows(IllegalArgumentException.class, () -> item.setStop(new BusStop())).getMessage());
        // This is a second instance on the same path. setStop refuses its object, so the check is
        // against the instance, not the path.
        BusStop samePathOtherInstance = Realm.getInstance(realm.getPath()).createObject(BusStop.class);
        assertEquals("'value' belongs to a different Realm.",
            assertThrows(IllegalArgumentException.class, () -> item.setStop(samePathOtherInstance)).getMessage());
        // After close, the getter throws IllegalStateException instead of reading the row.
        realm.close();
        assertThrows(IllegalStateException.class, item::getStop);
    }

    @Test
    public void jsonObjectImportMakesANewItemEachCall() throws JSONException {
        HistoryItem linked = HistoryItemRealmProxy.createOrUpdateUsingJsonObject(realm, new JSONObject("{\"stop\":{\"name\":\"Quay\"}}"), false);
        HistoryItem cleared = HistoryItemRealmProxy.createOrUpdateUsingJsonObject(realm, new JSONObject("{\"stop\":null}"), false);
        HistoryItem unset = HistoryItemRealmProxy.createOrUpdateUsingJsonObject(realm, new JSONObject("{}"), false);
        assertTrue(linked.getStop().isValid());
        assertEquals("Quay", linked.getStop().getName());
        assertNull(cleared.getStop());
        assertNull(unset.getStop());
        // Each call made its own row even for equal input. An explicit null stop and an absent key
        // both leave the stop null.
        assertNotEquals(linked, cleared);
        assertNotEquals(cleared, unset);
    }

    @Test
    public void jsonStreamImportSkipsUnknownKeysAndReadsPastANullStop() throws IOException {
        // The unknown top-level key "id" and the nested array "code" are skipped, and "name" is
        // still read after them.
        Favorite linked = FavoriteRealmProxy.createUsingJsonStream(realm,
            new JsonReader(new StringReader("{\"id\":7,\"stop\":{\"code\":[1],\"name\":\"Quay\"}}")));
        assertEquals("Quay", linked.getStop().getName());
        // The null stop is consumed, so the following "note" key is still read without error.
        Favorite cleared = FavoriteRealmProxy.createUsingJsonStream(realm,
            new JsonReader(new StringReader("{\"stop\":null,\"note\":\"after\"}")));
        assertNull(cleared.getStop());
    }

    @Test
    public void copyInCopiesAStopSharedThroughOneCacheOnce() {
        BusStop shared = new BusStop();
        shared.setName("Quay");
        Favorite favorite = new Favorite();
        favorite.setStop(shared);
        HistoryItem item = new HistoryItem();
        item.setStop(shared);
        // One cache is shared by both calls, which lets the second copy find the stop the first
        // one already stored.
        Map<RealmObject, RealmObjectProxy> cache = new HashMap<RealmObject, RealmObjectProxy>();

        Favorite managedFavorite = FavoriteRealmProxy.copyOrUpdate(realm, favorite, false, cache);
        HistoryItem managedItem = HistoryItemRealmProxy.copyOrUpdate(realm, item, false, cache);

        assertTrue(managedFavorite.isValid());
        assertEquals("Quay", managedItem.getStop().getName());
        // Equal row indexes show the shared stop was stored once, not once per owner.
        assertEquals(managedFavorite.getStop().row.getIndex(), managedItem.getStop().row.getIndex());
        // A favorite already managed on this path comes back as the same object even through
        // another instance, because copyOrUpdate compares paths.
        assertSame(managedFavorite, FavoriteRealmProxy.copyOrUpdate(Realm.getInstance(realm.getPath()), managedFavorite, false, cache));
    }

    @Test
    public void detachedCopyTakesTheStopOnlyWithinMaxDepth() {
        Favorite favorite = realm.createObject(Favorite.class);
        favorite.setStop(managedStop("Quay"));

        // Depth runs from 0 with a limit of 1, so the stop at depth 1 is copied. Both copies are
        // standalone and so not valid.
        Favorite detached = FavoriteRealmProxy.createDetachedCopy(favorite, 0, 1, new HashMap<RealmObject, RealmObjectProxy.CacheData<RealmObject>>());
        assertFalse(detached.isValid());
        assertFalse(detached.getStop().isValid());
        assertEquals("Quay", detached.getStop().getName());
        // With maxDepth 0 the stop, reached at depth 1, is left null.
        assertNull(FavoriteRealmProxy.createDetachedCopy(favorite, 0, 0, new HashMap<RealmObject, RealmObjectProxy.CacheData<RealmObject>>()).getStop());
    }

    @Test
    public void toStringAndEqualityFollowTheRow() {
        HistoryItem item = realm.createObject(HistoryItem.class);
        HistoryItem otherRow = realm.createObject(HistoryItem.class);
        assertEquals("HistoryItem = [{stop:null}]", item.toString());
        item.setStop(managedStop("Quay"));
        assertEquals("HistoryItem = [{stop:BusStop}]", item.toString());

        // realm.get makes a new proxy on the same row, and equals and hashCode treat the two as
        // equal.
        HistoryItem sameRow = realm.get(HistoryItem.class, item.row.getIndex());
        assertEquals(item, sameRow);
        assertEquals(item.hashCode(), sameRow.hashCode());
        assertNotEquals(item, otherRow);

        realm.close();
        // Once the Realm is closed, toString no longer reads the row.
        assertEquals("Invalid object", item.toString());
    }
}
