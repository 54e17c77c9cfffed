/* Stand-in for Firestore's document reference (firebase-firestore, not served): see FirebaseFirestore. */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore db;
    private final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(db, path + "/" + name);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(db.snapshot(path));
    }

    public Task<Void> set(Object data) {
        // Only a Map works here; a plain object, which Firestore maps field by field, throws
        // ClassCastException in this stub.
        return db.write(path, (Map<?, ?>) data, false, null, null);
    }

    public Task<Void> set(Object data, SetOptions options) {
        return db.write(path, (Map<?, ?>) data, options.merge, null, null);
    }

    public Task<Void> update(String field, Object value) {
        return db.write(path, null, false, field, value);
    }

    public Task<Void> delete() {
        return db.write(path, null, false, null, null);
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return db.listen(path, false, listener);
    }
}
