/*
 * Stand-in for Cloud Firestore (firebase-firestore, not served): a small working in-memory
 * document database. Documents live under their full path ("users/u1/music_logs/x"); every call
 * answers with a real play-services Task, and snapshot listeners run on the main thread, once when
 * added and again on every change until removed. The system property "firestore.seed" may name a
 * JSON file {"collection/doc": {fields}, ...} of documents loaded at start.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    private final TreeMap<String, HashMap<String, Object>> docs = new TreeMap<>();
    private final List<Object[]> listeners = new ArrayList<>(); // {path, is query, EventListener}
    private FirebaseFirestoreSettings settings;

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
            String seed = System.getProperty("firestore.seed");
            if (seed != null) instance.load(seed);
        }
        return instance;
    }

    /**
     * Settings are only stored; nothing in this stub reads them, so the persistence flag changes
     * nothing.
     */
    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        this.settings = settings;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    private void load(String file) {
        try {
            JSONObject all = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            for (Iterator<String> it = all.keys(); it.hasNext(); ) {
                String path = it.next();
                docs.put(path, (HashMap<String, Object>) plain(all.getJSONObject(path)));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("firestore.seed " + file, e);
        }
    }

    /** Stored form of a value: whole numbers as Long, maps as HashMap, lists as ArrayList (copies). */
    static Object plain(Object v) {
        if (v == null || v == JSONObject.NULL) return null;
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) return ((Number) v).longValue();
        if (v instanceof Float) return ((Float) v).doubleValue();
        if (v instanceof FieldValue) return ((FieldValue) v).apply(null);
        if (v instanceof Map || v instanceof JSONObject) {
            HashMap<String, Object> m = new HashMap<>();
            if (v instanceof JSONObject) {
                JSONObject o = (JSONObject) v;
                for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                    String k = it.next();
                    m.put(k, plain(o.opt(k)));
                }
            } else {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put(String.valueOf(e.getKey()), plain(e.getValue()));
            }
            return m;
        }
        if (v instanceof Collection || v instanceof JSONArray) {
            ArrayList<Object> l = new ArrayList<>();
            if (v instanceof JSONArray) {
                for (int i = 0; i < ((JSONArray) v).length(); i++) l.add(plain(((JSONArray) v).opt(i)));
            } else {
                for (Object o : (Collection<?>) v) l.add(plain(o));
            }
            return l;
        }
        return v;
    }

    private static Object value(Object v, Object current) {
        return v instanceof FieldValue ? ((FieldValue) v).apply(current) : plain(v);
    }

    /** Merges src into target; nested maps are merged key by key. */
    private static void mergeInto(HashMap<String, Object> target, Map<?, ?> src) {
        for (Map.Entry<?, ?> e : src.entrySet()) {
            String k = String.valueOf(e.getKey());
            Object cur = target.get(k);
            if (e.getValue() instanceof Map && cur instanceof HashMap) {
                mergeInto((HashMap<String, Object>) cur, (Map<?, ?>) e.getValue());
            } else {
                target.put(k, value(e.getValue(), cur));
            }
        }
    }

    synchronized DocumentSnapshot snapshot(String path) {
        return new DocumentSnapshot(path.substring(path.lastIndexOf('/') + 1),
                (HashMap<String, Object>) plain(docs.get(path)));
    }

    synchronized QuerySnapshot query(String collection) {
        List<QueryDocumentSnapshot> list = new ArrayList<>();
        String prefix = collection + "/";
        for (Map.Entry<String, HashMap<String, Object>> e : docs.subMap(prefix, prefix + '\uffff').entrySet()) {
            String id = e.getKey().substring(prefix.length());
            if (id.indexOf('/') < 0) list.add(new QueryDocumentSnapshot(id, (HashMap<String, Object>) plain(e.getValue())));
        }
        return new QuerySnapshot(list);
    }

    /** set (merge or not), update (field path, value) or delete (data and field both null). */
    synchronized Task<Void> write(String path, Map<?, ?> data, boolean merge, String field, Object fieldValue) {
        HashMap<String, Object> old = docs.get(path);
        HashMap<String, Object> doc = null;
        if (field != null) {
            if (old == null) return Tasks.forException(new FirebaseFirestoreException("NOT_FOUND: No document to update: " + path));
            doc = (HashMap<String, Object>) plain(old);
            HashMap<String, Object> m = doc;
            String[] parts = field.split("\\.");
            for (int i = 0; i < parts.length - 1; i++) {
                Object c = m.get(parts[i]);
                if (!(c instanceof HashMap)) m.put(parts[i], c = new HashMap<String, Object>());
                m = (HashMap<String, Object>) c;
            }
            String last = parts[parts.length - 1];
            m.put(last, value(fieldValue, m.get(last)));
        } else if (data != null) {
            doc = merge && old != null ? (HashMap<String, Object>) plain(old) : new HashMap<>();
            mergeInto(doc, data);
        }
        if (doc == null) docs.remove(path); else docs.put(path, doc);
        if (!Objects.equals(old, doc)) {
            String parent = path.substring(0, path.lastIndexOf('/'));
            for (Object[] l : listeners) {
                if ((Boolean) l[1] ? l[0].equals(parent) : l[0].equals(path)) fire(l);
            }
        }
        return Tasks.forResult(null);
    }

    synchronized ListenerRegistration listen(String path, boolean query, EventListener<?> listener) {
        Object[] l = {path, query, listener};
        listeners.add(l);
        fire(l);
        return () -> {
            synchronized (this) {
                listeners.remove(l);
            }
        };
    }

    private void fire(Object[] l) {
        Object snap = (Boolean) l[1] ? query((String) l[0]) : snapshot((String) l[0]);
        EventListener<Object> listener = (EventListener<Object>) l[2];
        TaskExecutors.MAIN_THREAD.execute(() -> {
            synchronized (this) {
                if (!listeners.contains(l)) return;
            }
            // The error argument is always null in this stub, while Firestore passes an exception
            // when a listen fails.
            listener.onEvent(snap, null);
        });
    }
}
