/*
 * Realm record of an invited contact, keyed by id, whose number and lookup key are never null:
 * every constructor and setter turns null into an empty string.
 */
package com.evnetro.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class InvitedContact extends RealmObject {

    @PrimaryKey
    private long id;
    private String number = "";
    private String lookupKey = "";

    /**
     * Realm needs this no-argument constructor to build the objects it reads back.
     */
    public InvitedContact() {}

    public InvitedContact(long id, String number, String lookupKey) {
        this.id = id;
        this.number = number == null ? "" : number;
        this.lookupKey = lookupKey == null ? "" : lookupKey;
    }

    /**
     * Contact here is com.evnetro.models.Contact from this package, not the flowrunner model.
     */
    public InvitedContact(Contact contact) {
        // Delegates so that a null number or lookup key is turned into an empty string.
        this(contact.getId(), contact.getNumber(), contact.getLookupKey());
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number == null ? "" : number;
    }

    public String getLookupKey() {
        return lookupKey;
    }

    public void setLookupKey(String lookupKey) {
        this.lookupKey = lookupKey == null ? "" : lookupKey;
    }
}
