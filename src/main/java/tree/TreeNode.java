/*
 * Mutable tree node holding an Mp4BoxHeader, with children in a lazily created Vector and a parent
 * link. insertChild keeps both links in step: it rejects cycles, detaches the child from any old
 * parent, then inserts it, and appendChild computes the end index for it.
 */
package tree;

import org.jaudiotagger.audio.mp4.atom.Mp4BoxHeader;

import java.io.Serializable;
import java.util.Vector;

public final class TreeNode implements Cloneable, Serializable {
    /**
     * Transient, so serialization keeps the tree shape but not the header.
     */
    public final transient Mp4BoxHeader userObject;
    public Vector children;
    public TreeNode parent = null;

    public TreeNode(Mp4BoxHeader userObject) {
        this.userObject = userObject;
    }

    public final void appendChild(TreeNode child) {
        int index;
        // A child already under this node is removed before reinsertion, which shrinks the list by
        // one; with 3 children, moving one of them to the end uses index 2, not 3.
        if (child.parent == this) {
            index = (children != null ? children.size() : 0) - 1;
        } else {
            index = children != null ? children.size() : 0;
        }

        insertChild(child, index);
    }

    public final void insertChild(TreeNode child, int index) {
        TreeNode pt = this;
        // Walking up from this node catches both inserting a node into itself and inserting one of
        // its ancestors, either of which would make a cycle.
        do {
            if (pt == child) {
                throw new IllegalArgumentException("new child is an ancestor");
            }

            pt = pt.parent;
        } while (pt != null);

        // Detach the child from its current parent first
        TreeNode oldParent = child.parent;
        if (oldParent != null) {
            if (!oldParent.hasChild(child)) {
                throw new IllegalArgumentException("argument is not a child");
            }

            int oldIndex;
            if (!oldParent.hasChild(child)) {
                oldIndex = -1;
            } else {
                oldIndex = oldParent.children.indexOf(child);
            }

            if (oldParent.children == null) {
                throw new ArrayIndexOutOfBoundsException("node has no children");
            }

            TreeNode removed = (TreeNode) oldParent.children.elementAt(oldIndex);
            oldParent.children.removeElementAt(oldIndex);
            removed.parent = null;
        }

        child.parent = this;
        if (children == null) {
            children = new Vector();
        }

        children.insertElementAt(child, index);
    }

    public final boolean hasChild(TreeNode child) {
        // Membership is decided by the parent link alone, once this node has any children.
        if ((children == null ? 0 : children.size()) == 0) {
            return false;
        }

        if (child.parent == this) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final Object clone() {
        try {
            TreeNode node = (TreeNode) super.clone();
            node.children = null;
            node.parent = null;
            return node;
        } catch (CloneNotSupportedException e) {
            throw new Error(e.toString());
        }
    }

    @Override
    public final String toString() {
        if (userObject == null) {
            return null;
        }

        return userObject.toString();
    }
}
