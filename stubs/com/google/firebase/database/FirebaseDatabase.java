/*
 * Stand-in for the Firebase Realtime Database service and its client, neither of which can be had
 * here: one in-memory tree per process, starting empty, with only the members the app calls.
 * Writes change the tree at once; listeners hear of them on the main thread, posted, as the real
 * client delivers its events.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase sInstance;

    /**
     * The root's children; a node with children is a TreeMap, so children come in key order.
     */
    private final TreeMap<String, Object> mRoot = new TreeMap<>();
    private final List<Registration> mRegistrations = new ArrayList<>();
    private Handler mMainHandler;

    public static synchronized FirebaseDatabase getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseDatabase();
        }
        return sInstance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, new ArrayList<String>()).child(path);
    }

    private static class Registration {
        final List<String> path;
        final ChildEventListener listener;

        Registration(List<String> path, ChildEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    synchronized Object read(List<String> path) {
        Object node = mRoot;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map) node).get(key);
        }
        return node;
    }

    /**
     * Stores a value (a null removes it), drops the parents it leaves empty, and posts each
     * registered child listener the changes among its children.
     */
    synchronized void write(List<String> path, Object value) {
        List<Map<String, Object>> before = new ArrayList<>();
        for (Registration registration : mRegistrations) {
            before.add(children(read(registration.path)));
        }

        TreeMap<String, Object> node = mRoot;
        List<TreeMap<String, Object>> parents = new ArrayList<>();
        for (String key : path.subList(0, path.size() - 1)) {
            parents.add(node);
            if (!(node.get(key) instanceof TreeMap)) {
                if (value == null) {
                    node = null;
                    break;
                }
                node.put(key, new TreeMap<String, Object>());
            }
            node = (TreeMap<String, Object>) node.get(key);
        }
        if (node != null) {
            String last = path.get(path.size() - 1);
            if (value == null) {
                node.remove(last);
            } else {
                node.put(last, value);
            }
            for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
                parents.get(i).remove(path.get(i));
                node = parents.get(i);
            }
        }

        for (int i = 0; i < before.size(); i++) {
            notifyChanges(mRegistrations.get(i), before.get(i), children(read(mRegistrations.get(i).path)));
        }
    }

    private void notifyChanges(final Registration registration, Map<String, Object> before, Map<String, Object> after) {
        for (Map.Entry<String, Object> entry : before.entrySet()) {
            if (!after.containsKey(entry.getKey())) {
                final DataSnapshot snapshot = new DataSnapshot(entry.getValue());
                post(registration, new Runnable() {
                    @Override
                    public void run() {
                        registration.listener.onChildRemoved(snapshot);
                    }
                });
            }
        }
        String previous = null;
        for (Map.Entry<String, Object> entry : after.entrySet()) {
            final DataSnapshot snapshot = new DataSnapshot(entry.getValue());
            final String previousKey = previous;
            if (!before.containsKey(entry.getKey())) {
                post(registration, new Runnable() {
                    @Override
                    public void run() {
                        registration.listener.onChildAdded(snapshot, previousKey);
                    }
                });
            } else if (!Objects.equals(before.get(entry.getKey()), entry.getValue())) {
                post(registration, new Runnable() {
                    @Override
                    public void run() {
                        registration.listener.onChildChanged(snapshot, previousKey);
                    }
                });
            }
            previous = entry.getKey();
        }
    }

    /**
     * Registers the listener and posts it each existing child, in key order.
     */
    synchronized void addChildEventListener(List<String> path, ChildEventListener listener) {
        Registration registration = new Registration(path, listener);
        mRegistrations.add(registration);
        notifyChanges(registration, new HashMap<String, Object>(), children(read(path)));
    }

    synchronized void removeEventListener(List<String> path, ChildEventListener listener) {
        for (int i = mRegistrations.size() - 1; i >= 0; i--) {
            if (mRegistrations.get(i).listener == listener && mRegistrations.get(i).path.equals(path)) {
                mRegistrations.remove(i);
            }
        }
    }

    synchronized void addListenerForSingleValueEvent(List<String> path, final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(copy(read(path)));
        post(null, new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    /**
     * Runs the event on the main thread, unless its listener has been removed by then.
     */
    private synchronized void post(final Registration registration, final Runnable event) {
        if (mMainHandler == null) {
            mMainHandler = new Handler(Looper.getMainLooper());
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseDatabase.this) {
                    if (registration != null && !mRegistrations.contains(registration)) {
                        return;
                    }
                }
                event.run();
            }
        });
    }

    /**
     * A copy of a node's children, so later writes leave it as it was.
     */
    private static Map<String, Object> children(Object node) {
        Map<String, Object> children = new TreeMap<>();
        if (node instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet()) {
                children.put(entry.getKey(), copy(entry.getValue()));
            }
        }
        return children;
    }

    /**
     * A node as getValue gives it: a leaf as it is, a node with children as a HashMap.
     */
    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet()) {
            map.put(entry.getKey(), copy(entry.getValue()));
        }
        return map;
    }
}
