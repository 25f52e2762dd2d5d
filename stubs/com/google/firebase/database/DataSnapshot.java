// Stand-in for Firebase Realtime Database's DataSnapshot: the stored node at a path when it was taken (stored
// nodes are never changed). getValue() hands out a copy as Firebase does (maps, lists, Long, Double, Boolean,
// String); getValue(Class) maps the node onto a model class with Gson, so model fields are matched by
// @SerializedName (or field name), Map fields may have index-like keys, and List fields read stored lists.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final List<String> path;
    private final Object value;

    DataSnapshot(List<String> path, Object value) {
        this.path = path;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public Object getValue() {
        return FirebaseDatabase.toPlain(value);
    }

    public <T> T getValue(Class<T> valueType) {
        Object plain = getValue();
        if (plain == null || valueType.isInstance(plain)) {
            return valueType.cast(plain);
        }
        return FirebaseDatabase.GSON.fromJson(FirebaseDatabase.GSON.toJsonTree(value), valueType);
    }

    /** The children in Firebase's key order: integer keys first by number, then the others by text. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        for (String key : childKeys()) {
            List<String> childPath = new ArrayList<>(path);
            childPath.add(key);
            children.add(new DataSnapshot(childPath, ((Map<?, ?>) value).get(key)));
        }
        return children;
    }

    private List<String> childKeys() {
        List<String> keys = new ArrayList<>();
        if (value instanceof Map) {
            keys.addAll(((Map<String, ?>) value).keySet());
        }
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                Integer indexA = FirebaseDatabase.index(a);
                Integer indexB = FirebaseDatabase.index(b);
                if (indexA != null && indexB != null) {
                    return indexA.compareTo(indexB);
                }
                if (indexA != null || indexB != null) {
                    return indexA != null ? -1 : 1;
                }
                return a.compareTo(b);
            }
        });
        return keys;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
