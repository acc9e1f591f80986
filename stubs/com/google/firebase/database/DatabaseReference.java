/*
 * Stand-in for the Realtime Database client's reference to one location of the tree kept by
 * FirebaseDatabase (see there), with only the members the app calls.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference {

    private final FirebaseDatabase mDatabase;
    private final List<String> mPath;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        mDatabase = database;
        mPath = Collections.unmodifiableList(path);
    }

    /**
     * Keys holding '.', '#', '$', '[' or ']' pass unchecked in this stub, unlike the real client,
     * which throws a DatabaseException for them.
     */
    public DatabaseReference child(String pathString) {
        List<String> path = new ArrayList<>(mPath);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                path.add(key);
            }
        }
        return new DatabaseReference(mDatabase, path);
    }

    /**
     * Stores the value here; a bean is stored as a map of its getter properties.
     */
    public Task<Void> setValue(Object value) {
        mDatabase.write(mPath, toNode(value));
        // The returned task is already complete here, while the real client's task completes only
        // once the server has accepted the write.
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        mDatabase.write(mPath, null);
        return Tasks.forResult(null);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        mDatabase.addChildEventListener(mPath, listener);
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        mDatabase.removeEventListener(mPath, listener);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        mDatabase.addListenerForSingleValueEvent(mPath, listener);
    }

    /**
     * The value as the tree keeps it: integral numbers as Long, other numbers as Double, maps and
     * beans as maps without their null values, and nothing (null) for an empty one.
     */
    private static Object toNode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        TreeMap<String, Object> node = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                put(node, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else {
            // Only public no-argument get- and is-methods are read here; the real client's class
            // mapper also reads public fields.
            for (Method method : value.getClass().getMethods()) {
                String name = method.getName();
                if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length > 0
                        || method.getDeclaringClass() == Object.class) {
                    continue;
                }
                String property;
                if (name.startsWith("get") && name.length() > 3) {
                    property = name.substring(3);
                } else if (name.startsWith("is") && name.length() > 2
                        && Arrays.asList(boolean.class, Boolean.class).contains(method.getReturnType())) {
                    property = name.substring(2);
                } else {
                    continue;
                }
                try {
                    put(node, Character.toLowerCase(property.charAt(0)) + property.substring(1), method.invoke(value));
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new IllegalArgumentException("Can't read " + name + " of " + value, e);
                }
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static void put(TreeMap<String, Object> node, String key, Object value) {
        Object child = toNode(value);
        if (child != null) {
            node.put(key, child);
        }
    }
}
