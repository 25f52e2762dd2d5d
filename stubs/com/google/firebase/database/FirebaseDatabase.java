// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database, not served on Maven Central).
// No network: one in-memory tree per process, shared by every FirebaseDatabase and DatabaseReference.
// Value listeners get a DataSnapshot on the Android main looper when added and again after each change under
// their path. The host of a URL is ignored; only its path counts. Anyone may read; the app (signed in through
// FirebaseAuth) may write only its user's own user_active_order node, as the database's rules allow: the rest
// is the backend's, which writes through writeAsBackend (the Admin SDK, past the rules).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {

    /** Reads a list or array field also from a stored node whose keys are indexes, as lists are stored. */
    static final Gson GSON = new GsonBuilder().registerTypeAdapterFactory(new TypeAdapterFactory() {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            if (!Collection.class.isAssignableFrom(type.getRawType()) && !type.getRawType().isArray()) {
                return null;
            }
            final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    delegate.write(out, value);
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    JsonElement json = new JsonParser().parse(in);
                    if (json instanceof JsonObject) {
                        int size = 0;
                        for (Map.Entry<String, JsonElement> entry : ((JsonObject) json).entrySet()) {
                            Integer index = index(entry.getKey());
                            size = index != null ? Math.max(size, index + 1) : size;
                        }
                        JsonArray array = new JsonArray();
                        for (int i = 0; i < size; i++) {
                            array.add(((JsonObject) json).get(Integer.toString(i)));
                        }
                        json = array;
                    }
                    return delegate.fromJsonTree(json);
                }
            };
        }
    }).create();

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final Object LOCK = new Object();
    private static Map<String, Object> root = new HashMap<>();
    private static final List<Registration> registrations = new ArrayList<>();

    private static final class Registration {
        final List<String> path;
        final ValueEventListener listener;
        volatile boolean active = true;

        Registration(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReferenceFromUrl(String url) {
        return new DatabaseReference(split(URI.create(url).getPath()));
    }

    static List<String> split(String path) {
        List<String> segments = new ArrayList<>();
        if (path != null) {
            for (String segment : path.split("/")) {
                if (!segment.isEmpty()) {
                    segments.add(segment);
                }
            }
        }
        return segments;
    }

    /** The stored node at path: nested maps and leaves. Stored maps are never changed, only replaced. */
    static Object read(List<String> path) {
        synchronized (LOCK) {
            Object node = root;
            for (String key : path) {
                if (!(node instanceof Map)) {
                    return null;
                }
                node = ((Map<?, ?>) node).get(key);
            }
            return node;
        }
    }

    /** The backend's write at the URL (the replacement server's, or the restaurant's side in tests). */
    public static void writeAsBackend(String url, Object value) {
        write(split(URI.create(url).getPath()), value);
    }

    /** The database's rules for the app's own writes. */
    static boolean mayWrite(List<String> path) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        return user != null && path.equals(Arrays.asList("user_active_order", user.getUid()));
    }

    /** Writes the value at path (null removes it), then tells the listeners whose value changed. */
    static void write(List<String> path, Object value) {
        synchronized (LOCK) {
            List<Object> before = new ArrayList<>();
            for (Registration registration : registrations) {
                before.add(read(registration.path));
            }
            root = (Map<String, Object>) put(root, path, 0, toTree(value));
            if (root == null) {
                root = new HashMap<>();
            }
            for (int i = 0; i < registrations.size(); i++) {
                Object after = read(registrations.get(i).path);
                if (!Objects.equals(before.get(i), after)) {
                    deliver(registrations.get(i), after);
                }
            }
        }
    }

    private static Object put(Object node, List<String> path, int depth, Object value) {
        if (depth == path.size()) {
            return value;
        }
        Map<String, Object> map = node instanceof Map ? new HashMap<>((Map<String, Object>) node) : new HashMap<String, Object>();
        Object child = put(map.get(path.get(depth)), path, depth + 1, value);
        if (child == null) {
            map.remove(path.get(depth));
        } else {
            map.put(path.get(depth), child);
        }
        return map.isEmpty() ? null : map;
    }

    static void addListener(List<String> path, ValueEventListener listener) {
        synchronized (LOCK) {
            Registration registration = new Registration(path, listener);
            registrations.add(registration);
            deliver(registration, read(path));
        }
    }

    static void addSingleListener(List<String> path, ValueEventListener listener) {
        deliver(new Registration(path, listener), read(path));
    }

    static void removeListener(List<String> path, ValueEventListener listener) {
        synchronized (LOCK) {
            for (int i = registrations.size() - 1; i >= 0; i--) {
                Registration registration = registrations.get(i);
                if (registration.listener == listener && registration.path.equals(path)) {
                    registration.active = false;
                    registrations.remove(i);
                }
            }
        }
    }

    private static void deliver(final Registration registration, final Object value) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (registration.active) {
                    registration.listener.onDataChange(new DataSnapshot(registration.path, value));
                }
            }
        });
    }

    /** Maps, lists, arrays, primitives and model objects (through Gson) to the stored form: nested maps and leaves. */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            return number(new BigDecimal(value.toString()));
        }
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = toTree(entry.getValue());
                if (child != null) {
                    map.put(String.valueOf(entry.getKey()), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof Object[]) {
            value = Arrays.asList((Object[]) value);
        }
        if (value instanceof List) {
            Map<String, Object> map = new HashMap<>();
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                map.put(Integer.toString(i), list.get(i));
            }
            return toTree(map);
        }
        return toTree(fromJson(GSON.toJsonTree(value)));
    }

    private static Object fromJson(JsonElement json) {
        if (json instanceof JsonObject) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) json).entrySet()) {
                map.put(entry.getKey(), fromJson(entry.getValue()));
            }
            return map;
        }
        if (json instanceof JsonArray) {
            List<Object> list = new ArrayList<>();
            for (JsonElement element : (JsonArray) json) {
                list.add(fromJson(element));
            }
            return list;
        }
        if (json instanceof JsonPrimitive) {
            JsonPrimitive primitive = (JsonPrimitive) json;
            if (primitive.isBoolean()) {
                return primitive.getAsBoolean();
            }
            return primitive.isNumber() ? number(primitive.getAsBigDecimal()) : primitive.getAsString();
        }
        return null;
    }

    private static Object number(BigDecimal number) {
        try {
            return number.longValueExact();
        } catch (ArithmeticException e) {
            return number.doubleValue();
        }
    }

    /** A copy of a stored node as Firebase hands it out: maps, with lists where every key is an index 0..2n. */
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> map = new HashMap<>();
        int maxIndex = -1;
        boolean array = true;
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet()) {
            map.put(entry.getKey(), toPlain(entry.getValue()));
            Integer index = index(entry.getKey());
            if (index == null || index < 0) {
                array = false;
            } else {
                maxIndex = Math.max(maxIndex, index);
            }
        }
        if (!array || maxIndex >= 2 * map.size()) {
            return map;
        }
        List<Object> list = new ArrayList<>();
        for (int i = 0; i <= maxIndex; i++) {
            list.add(map.get(Integer.toString(i)));
        }
        return list;
    }

    /** The key as a 32-bit integer in canonical form, else null (Firebase sorts such keys first, by number). */
    static Integer index(String key) {
        try {
            int value = Integer.parseInt(key);
            return Integer.toString(value).equals(key) ? value : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
