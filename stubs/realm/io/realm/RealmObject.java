/*
 * Deletion for stored models removes the exact stored instance from its class's table; a detached
 * copy matches nothing and is left silently, where Realm throws for an unmanaged object.
 */
package io.realm;

/**
 * Stand-in for Realm's base class of stored models (see Realm).
 */
public abstract class RealmObject {

    public void deleteFromRealm() {
        Realm.table(getClass()).removeIf(stored -> stored == this);
    }
}
