/*
 * Iterates a rope's leaves from left to right. A stack holds the nodes whose right subtrees are
 * still to be visited. Example: for ((A,B),C) the stack starts as [root, inner] with nextLeaf A.
 * Each next() returns the current leaf and then pops a node and descends its right side leftward,
 * giving B and then C; then the stack is empty and nextLeaf becomes null.
 */
package app.measurement.internal;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class RopeIterator implements Iterator {
    public final ArrayDeque<RopeNode> pendingStack;
    public RopeLeaf nextLeaf;

    public RopeIterator(RopeBase ropeBase, RopeAccessMarker marker) {
        RopeNode ropeNode;
        if (ropeBase instanceof RopeNode) {
            ropeNode = (RopeNode) ropeBase;
            this.pendingStack = new ArrayDeque(ropeNode.depth);
            this.pendingStack.push(ropeNode);
            // Walk down the left side to the first leaf, remembering the nodes passed.
            RopeBase child = ropeNode.left;
            while (child instanceof RopeNode) {
                ropeNode = (RopeNode) child;
                this.pendingStack.push(ropeNode);
                child = ropeNode.left;
            }
            this.nextLeaf = (RopeLeaf) child;
            // An empty first leaf is skipped by calling next() once, which discards it and
            // advances.
            if (this.nextLeaf.size() == 0) next();
            return;
        }
        // A lone leaf needs no stack; it is returned as the only element, even when it is empty.
        this.pendingStack = null;
        this.nextLeaf = (RopeLeaf) ropeBase;
    }

    @Override
    public final boolean hasNext() {
        return this.nextLeaf != null;
    }

    @Override
    public final Object next() {
        if (this.nextLeaf != null) {
            RopeLeaf ropeLeaf;
            Object current = this.nextLeaf;
            // Advance to the next non-empty leaf, or null when none is left.
            do {
                // An empty stack means no right subtree is left, so iteration ends after the leaf
                // being returned.
                if (this.pendingStack == null || this.pendingStack.isEmpty()) {
                    ropeLeaf = null;
                    break;
                }
                RopeNode ropeNode;
                // The popped node's left side is finished; its right subtree is walked down its
                // left edge, and each node passed is pushed.
                RopeBase ropeBase = this.pendingStack.pop().right;
                while (ropeBase instanceof RopeNode) {
                    ropeNode = (RopeNode) ropeBase;
                    this.pendingStack.push(ropeNode);
                    ropeBase = ropeNode.left;
                }
                ropeLeaf = (RopeLeaf) ropeBase;
            } while (ropeLeaf.size() == 0);
            this.nextLeaf = ropeLeaf;
            return current;
        }
        throw new NoSuchElementException();
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
