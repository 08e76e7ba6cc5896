// Stand-in for the Realm object store's RealmObject (io.realm, not served): the base class of the
// models Realm stores.
package io.realm;

public class RealmObject {
}
