/*
 * Stand-in for the Realtime Database client's snapshot of one location (see FirebaseDatabase):
 * a copy of its value as it was when the event was made.
 */
package com.google.firebase.database;

public class DataSnapshot {

    private final Object mValue;

    DataSnapshot(Object value) {
        mValue = value;
    }

    /**
     * A leaf's value, a HashMap for a location with children, or null where nothing is stored.
     */
    public Object getValue() {
        return mValue;
    }
}
