/*
 * Stand-in for the Firebase Realtime Database client: the callback of addValueEventListener,
 * called on the main looper with the data at the location, now and after every change there.
 */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
