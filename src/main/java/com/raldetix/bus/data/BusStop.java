/*
 * Stored stop with a single name field, read and written through BusStopRealmProxy once managed.
 */
package com.raldetix.bus.data;

import io.realm.RealmObject;

public class BusStop extends RealmObject {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
