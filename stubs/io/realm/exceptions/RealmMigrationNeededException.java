/*
 * Stand-in for the Realm library (see README): thrown when a stored table does not have the shape
 * that the class's proxy expects.
 */
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {

    /**
     * path names the Realm whose table was refused; this stand-in keeps only the message.
     */
    public RealmMigrationNeededException(String path, String message) {
        super(message);
    }
}
