// Stand-in for the Firebase realtime database client's DataSnapshot (see Firebase): the JSON
// value at a location, as maps, lists, strings, numbers and booleans.
package com.firebase.client;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public <T> T getValue(Class<T> valueType) {
        return Firebase.JSON.convertValue(value, valueType);
    }

    public boolean exists() {
        return value != null;
    }
}
