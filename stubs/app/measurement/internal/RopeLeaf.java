// Stand-in of the ads SDK internals that app/measurement/internal needs: a rope leaf holding bytes.
package app.measurement.internal;

public final class RopeLeaf extends RopeBase {
    private final byte[] bytes;

    public RopeLeaf(byte[] bytes) {
        this.bytes = bytes;
    }

    public int size() {
        return bytes.length;
    }
}
