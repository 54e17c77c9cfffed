// Stand-in of the ads SDK internals that app/measurement/internal needs: a rope, a node or a leaf.
package app.measurement.internal;

public abstract class RopeBase {
}
