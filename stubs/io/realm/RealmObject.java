// Stand-in for the Realm SDK's RealmObject (part of the small keyed object store in stubs/io/realm):
// the base class of the objects a Realm stores.
package io.realm;

/**
 * Empty here, unlike Realm's RealmObject, which has methods such as isValid().
 */
public abstract class RealmObject {
}
