/*
 * Stand-in for the Realm library (see README): the base of every stored class. A standalone object
 * has no Realm and no row; a managed one is given both by Realm.
 */
package io.realm;

import io.realm.internal.Row;

public abstract class RealmObject {

    protected Realm realm;
    protected Row row;

    /**
     * True only for a managed object whose Realm is still open.
     */
    public boolean isValid() {
        return realm != null && row != null && !realm.closed;
    }
}
