/*
 * Parses each argument twice: as a JSONObject to make a Favorite, and through a streaming
 * JsonReader to make a HistoryItem. That item is then detached and copied back. All of this runs
 * on one Realm, opened before the loop and closed after it. Rows stored by earlier steps stay when
 * a later step throws, and a failure ends only the current argument.
 */
package com.raldetix.bus;

import android.util.JsonReader;

import com.raldetix.bus.data.BusStop;
import com.raldetix.bus.data.Favorite;
import com.raldetix.bus.data.HistoryItem;

import io.realm.FavoriteRealmProxy;
import io.realm.HistoryItemRealmProxy;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Imports each JSON object given on the command line, such as {"stop":{"name":"Harbour Road"}},
 * as a Favorite and as a HistoryItem, takes a detached copy of the HistoryItem and copies it back
 * in, printing what each step gave back. The Realm is the stand-in in stubs/.
 */
public class Example {

    public static void main(String[] args) {
        Realm realm = Realm.getInstance("example.realm");
        for (String json : args) {
            System.out.println(json);
            try {
                Favorite favorite = FavoriteRealmProxy.createOrUpdateUsingJsonObject(realm, new JSONObject(json), false);
                print("Favorite from JSON object", favorite, favorite.getStop());
                HistoryItem item = HistoryItemRealmProxy.createUsingJsonStream(realm, new JsonReader(new StringReader(json)));
                print("HistoryItem from JSON stream", item, item.getStop());
                // Depth starts at 0 for the item with a limit of 1, so its stop is reached at
                // depth 1 and still copied. A fresh cache serves this one call only.
                HistoryItem detached = HistoryItemRealmProxy.createDetachedCopy(item, 0, 1,
                    new HashMap<RealmObject, RealmObjectProxy.CacheData<RealmObject>>());
                print("detached copy", detached, detached.getStop());
                HistoryItem copied = HistoryItemRealmProxy.copyOrUpdate(realm, detached, false, new HashMap<RealmObject, RealmObjectProxy>());
                print("copied back in", copied, copied.getStop());
            } catch (JSONException | IOException | IllegalStateException e) {
                // JSONException comes from parsing the text. IOException and IllegalStateException
                // come from JsonReader meeting bad text or an unexpected token.
                // IllegalStateException can also come from a closed Realm.
                System.out.println("  refused: " + e.getMessage());
            }
        }
        realm.close();
    }

    /**
     * A detached HistoryItem is a plain object with no toString of its own, so it prints as class
     * name and hash, unlike the managed objects.
     */
    private static void print(String step, RealmObject object, BusStop stop) {
        System.out.println("  " + step + ": " + object + ", stop " + (stop == null ? "none" : "'" + stop.getName() + "'"));
    }
}
