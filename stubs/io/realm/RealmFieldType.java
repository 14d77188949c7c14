/*
 * Stand-in for the Realm library (see README): only the field types that the project's proxies use.
 */
package io.realm;

public enum RealmFieldType {
    OBJECT,
    STRING
}
