// Stand-in for the Firebase realtime database client's ChildEventListener (see Firebase). The
// previous child's name is the key before it in the server's order.
package com.firebase.client;

public interface ChildEventListener {

    void onChildAdded(DataSnapshot dataSnapshot, String previousChildName);

    void onChildChanged(DataSnapshot dataSnapshot, String previousChildName);

    void onChildRemoved(DataSnapshot dataSnapshot);

    void onCancelled(FirebaseError firebaseError);
}
