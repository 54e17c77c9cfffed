/* Stand-in for Firestore's query document snapshot (firebase-firestore, not served): an existing document of a query. */
package com.google.firebase.firestore;

import java.util.HashMap;

public class QueryDocumentSnapshot extends DocumentSnapshot {
    QueryDocumentSnapshot(String id, HashMap<String, Object> data) {
        super(id, data);
    }
}
