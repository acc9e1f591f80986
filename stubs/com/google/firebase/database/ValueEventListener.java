/*
 * Stand-in for the Realtime Database client's listener of the value of one location (see
 * FirebaseDatabase).
 */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
