// Stand-in for Realm's (local object store) RealmChangeListener: told when a RealmResults changed.
package io.realm;

public interface RealmChangeListener {

    void onChange();
}
