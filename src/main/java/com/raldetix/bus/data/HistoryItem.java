/*
 * Record with one BusStop link, the same shape as Favorite but kept in its own class_HistoryItem
 * table.
 */
package com.raldetix.bus.data;

import io.realm.RealmObject;

public class HistoryItem extends RealmObject {

    private BusStop stop;

    public BusStop getStop() {
        return stop;
    }

    public void setStop(BusStop stop) {
        this.stop = stop;
    }
}
