// Stand-in for Firebase Realtime Database's DataSnapshot: an immutable copy of the value at a path
// (maps, lists, Long, Double, Boolean, String). getValue(Class) maps it onto a model class with Gson,
// so model fields are matched by @SerializedName (or field name).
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
        return value;
    }

    public <T> T getValue(Class<T> valueType) {
        if (value == null || valueType.isInstance(value)) {
            return valueType.cast(value);
        }
        return FirebaseDatabase.GSON.fromJson(FirebaseDatabase.GSON.toJsonTree(value), valueType);
    }

    public DataSnapshot child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        Object child = value;
        for (String key : FirebaseDatabase.split(pathString)) {
            childPath.add(key);
            child = childValue(child, key);
        }
        return new DataSnapshot(childPath, child);
    }

    public long getChildrenCount() {
        return childKeys().size();
    }

    /** The children in Firebase's key order: integer keys first by number, then the others by text. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        for (String key : childKeys()) {
            children.add(child(key));
        }
        return children;
    }

    private List<String> childKeys() {
        List<String> keys = new ArrayList<>();
        if (value instanceof Map) {
            keys.addAll(((Map<String, ?>) value).keySet());
        } else if (value instanceof List) {
            for (int i = 0; i < ((List<?>) value).size(); i++) {
                if (((List<?>) value).get(i) != null) {
                    keys.add(Integer.toString(i));
                }
            }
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

    private static Object childValue(Object node, String key) {
        if (node instanceof Map) {
            return ((Map<?, ?>) node).get(key);
        }
        Integer index = FirebaseDatabase.index(key);
        if (node instanceof List && index != null && index >= 0 && index < ((List<?>) node).size()) {
            return ((List<?>) node).get(index);
        }
        return null;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + value + " }";
    }
}
