package com.alvero.model;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;

/**
 * Posted when the order in the realtime database changed. Carries the order reference and its
 * new snapshot, both null when the change was made locally.
 */
public class FirebaseUpdatedEvent {

    public final DatabaseReference mFirebase;
    public final DataSnapshot mDataSnapshot;
    public final EventType mEventType;

    public enum EventType {
        ITEMS_CHANGED
    }

    public FirebaseUpdatedEvent (final DatabaseReference firebase, final DataSnapshot dataSnapshot, final EventType eventType) {
        mFirebase = firebase;
        mDataSnapshot = dataSnapshot;
        mEventType = eventType;
    }

}
