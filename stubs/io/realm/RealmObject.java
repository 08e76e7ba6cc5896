// Stand-in for Realm's (local object store) RealmObject: the base of the classes the in-memory
// io.realm stand-in stores.
package io.realm;

public abstract class RealmObject {
}
