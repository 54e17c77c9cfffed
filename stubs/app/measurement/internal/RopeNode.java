// Stand-in of the ads SDK internals that app/measurement/internal needs: a rope node joining two ropes.
package app.measurement.internal;

public final class RopeNode extends RopeBase {
    final int depth;
    final RopeBase left;
    final RopeBase right;

    public RopeNode(RopeBase left, RopeBase right) {
        this.left = left;
        this.right = right;
        this.depth = 1 + Math.max(depthOf(left), depthOf(right));
    }

    private static int depthOf(RopeBase rope) {
        return rope instanceof RopeNode ? ((RopeNode) rope).depth : 0;
    }
}
