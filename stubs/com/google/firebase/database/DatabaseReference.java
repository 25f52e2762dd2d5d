// Stand-in for Firebase Realtime Database's DatabaseReference: a path into the in-memory tree that
// FirebaseDatabase keeps (see there). Writes apply at once and their Tasks are already complete; a write
// that the database's rules refuse changes nothing and its Task fails, as Firebase's does.
package com.google.firebase.database;

import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

public class DatabaseReference {

    private final List<String> path;

    DatabaseReference(List<String> path) {
        this.path = path;
    }

    public Task<Void> setValue(Object value) {
        if (!FirebaseDatabase.mayWrite(path)) {
            return Tasks.forException(new DatabaseError(DatabaseError.PERMISSION_DENIED, "Permission denied").toException());
        }
        FirebaseDatabase.write(path, value);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.addListener(path, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.addSingleListener(path, listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.removeListener(path, listener);
    }

    @Override
    public String toString() {
        return "/" + TextUtils.join("/", path);
    }
}
