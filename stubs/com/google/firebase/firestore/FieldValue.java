/* Stand-in for Firestore's field values (firebase-firestore, not served): increment, applied when written. */
package com.google.firebase.firestore;

public final class FieldValue {
    private final long delta;

    private FieldValue(long delta) {
        this.delta = delta;
    }

    public static FieldValue increment(long delta) {
        return new FieldValue(delta);
    }

    /** The field's new value; a missing or non-numeric field becomes the delta. */
    Object apply(Object current) {
        if (current instanceof Long) return (Long) current + delta;
        if (current instanceof Number) return ((Number) current).doubleValue() + delta;
        return delta;
    }
}
