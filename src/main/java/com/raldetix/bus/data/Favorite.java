/*
 * Record with one BusStop link, which is null when no stop is set.
 */
package com.raldetix.bus.data;

import io.realm.RealmObject;

public class Favorite extends RealmObject {

    private BusStop stop;

    public BusStop getStop() {
        return stop;
    }

    public void setStop(BusStop stop) {
        this.stop = stop;
    }
}
