// Stand-in for Firebase Realtime Database's DatabaseReference: a path into the in-memory tree that
// FirebaseDatabase keeps (see there). Writes apply at once and their Tasks are already complete.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DatabaseReference {

    private static long lastPushTime;
    private static int pushCounter;

    private final List<String> path;

    DatabaseReference(List<String> path) {
        this.path = Collections.unmodifiableList(new ArrayList<>(path));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(FirebaseDatabase.split(pathString));
        return new DatabaseReference(childPath);
    }

    /** A child with a new key that sorts after every key pushed before it. */
    public DatabaseReference push() {
        long now = System.currentTimeMillis();
        synchronized (DatabaseReference.class) {
            pushCounter = (now == lastPushTime) ? pushCounter + 1 : 0;
            lastPushTime = now;
            return child(String.format("-%013d%06d", now, pushCounter));
        }
    }

    public Task<Void> setValue(Object value) {
        FirebaseDatabase.write(path, Collections.singletonMap("", value));
        return Tasks.forResult(null);
    }

    /** Each key may be a relative path ("a/b"); all keys are written together and listeners hear one change. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        FirebaseDatabase.write(path, update);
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
        StringBuilder url = new StringBuilder();
        for (String key : path) {
            url.append('/').append(key);
        }
        return url.length() == 0 ? "/" : url.toString();
    }
}
