/*
 * Keeps a flat list of tree nodes for a RecyclerView and hides or shows each node's descendants in
 * place. Hiding (expandItem) removes a node's visible descendants from items and stores them in
 * childrenMap under that node; showing (collapseItem) puts that stored list back right after the
 * node. toggleItem picks between the two from isExpandable, which the code treats as true for a
 * node whose children are stored away. The bulk methods switch notifications off, record or replay
 * positions, and send at most one notifyDataSetChanged.
 */
package com.pspdfkit.framework;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public abstract class ExpandableAdapter extends RecyclerView.Adapter {

    /**
     * setChildCount gets the number of descendants hidden under the node, or 0 when they are shown
     * again.
     */
    public interface ExpandableNode {

        List<? extends ExpandableNode> getChildren();

        void setChildCount(int numChildren);

        boolean isExpandable();

    }

    private List<ExpandableNode> items;
    /**
     * Hidden descendants per node, in list order. Lookups rely on the nodes' equals and hashCode.
     */
    private HashMap<ExpandableNode, List<? extends ExpandableNode>> childrenMap;
    /**
     * While false, list changes send no RecyclerView notifications; the bulk methods use this to
     * batch their changes.
     */
    private boolean notifyEnabled;

    public ExpandableAdapter() {
        items = new ArrayList<>();
        childrenMap = new HashMap<>();
        notifyEnabled = true;
    }

    /**
     * Null or empty input changes nothing and sends no notification.
     */
    private void insertItems(int position, Collection<? extends ExpandableNode> items) {
        if (items != null && items.size() > 0) {
            this.items.addAll(position, items);
            if (notifyEnabled) {
                notifyItemRangeInserted(position, items.size());
            }
        }
    }

    public final void addItems(Collection<? extends ExpandableNode> items) {
        insertItems(this.items.size(), items);
    }

    public final void clearItems() {
        if (items.size() > 0) {
            int size = items.size();
            items.clear();
            childrenMap.clear();
            if (notifyEnabled) {
                notifyItemRangeRemoved(0, size);
            }
        }
    }

    public final ExpandableNode getItem(int position) {
        return items.get(position);
    }

    public final boolean isValidPosition(int position) {
        return position >= 0 && position < items.size();
    }

    @Override public int getItemCount() {
        return items.size();
    }

    /**
     * Puts the whole stored list back directly after the node, including deeper levels that were
     * visible when it was hidden. A node that is not isExpandable is left alone. A node with no
     * stored list only gets its child count reset, because insertItems ignores null.
     */
    private void collapseItem(int position) {
        ExpandableNode item = items.get(position);
        if (!item.isExpandable()) {
            return;
        }

        // take the stored children and put them back into the list
        List<? extends ExpandableNode> children = childrenMap.remove(item);

        item.setChildCount(0);

        insertItems(position + 1, children);
    }

    private void expandItem(int position) {
        // The row itself is rebound first, even for an invalid position, as long as notifications
        // are on.
        if (notifyEnabled) {
            notifyItemChanged(position);
        }

        if (!isValidPosition(position)) {
            return;
        }

        ExpandableNode item = items.get(position);

        if (item.getChildren() == null || item.getChildren().isEmpty()) {
            return;
        }

        // Walks the visible subtree in pre-order, using tempItems as a stack and descending only
        // into nodes whose children are shown. For example, A with children B and C, where B shows
        // B1 and B2, stores B, B1, B2, C, counts 4 and removes rows position+1 to position+4.
        List<ExpandableNode> newItems = new ArrayList<>();
        List<ExpandableNode> tempItems = new ArrayList<>();
        int children = 0;

        // push children onto stack so lvl-1-first child will be popped first
        for (int i = item.getChildren().size() - 1; i >= 0; i--) {
            tempItems.add(item.getChildren().get(i));
        }

        while (!tempItems.isEmpty()) {
            // pop item
            ExpandableNode node = tempItems.remove(tempItems.size() - 1);

            // add item
            newItems.add(node);
            children++;

            if (node.getChildren() != null && !node.getChildren().isEmpty() && !node.isExpandable()) {
                // the node's subtree is also in items, so push its children onto the stack
                for (int i = node.getChildren().size() - 1; i >= 0; i--) {
                    tempItems.add(node.getChildren().get(i));
                }
            }
            // Removes the first equal row; the range notification below requires these rows to sit
            // together right after position.
            items.remove(node);
        }
        // store children
        childrenMap.put(item, newItems);

        // Set their parent's children count
        item.setChildCount(children);

        if (notifyEnabled) {
            notifyItemRangeRemoved(position + 1, children);
        }
    }

    /**
     * Also merges stored children for nodes whose descendants start out hidden, so toggling those
     * nodes inserts them.
     */
    public final void addItemsWithChildren(Collection<? extends ExpandableNode> items,
            HashMap<ExpandableNode, List<? extends ExpandableNode>> children) {
        addItems(items);
        childrenMap.putAll(children);
    }

    public final void toggleItem(int position) {
        if (position < 0 || position >= items.size()) {
            // Ignore invalid positions.
            return;
        }
        // Stored children are shown; otherwise the visible children are hidden.
        if (getItem(position).isExpandable()) {
            collapseItem(position);
        } else {
            expandItem(position);
        }
    }

    private void collapseAll() {
        // items grows as children are inserted after i, and the loop re-reads the size, so nested
        // nodes that come back are checked too and every level ends up shown.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isExpandable()) {
                collapseItem(i);
            }
        }
    }

    public final ArrayList<Integer> collapseAllTracked() {
        return collapseAllAndRestore(false);
    }

    /**
     * Records the index of each node that had hidden children; inserts go after i, so each
     * recorded index stays valid in the fully shown list. With silent true, the nodes are hidden
     * again from the last index back, so earlier indexes are unaffected. No notification is sent
     * here.
     */
    public final ArrayList<Integer> collapseAllAndRestore(boolean silent) {
        final boolean previousNotifyState = notifyEnabled;
        notifyEnabled = false;
        ArrayList<Integer> positions = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            ExpandableNode node = items.get(i);
            if (node.isExpandable()) {
                collapseItem(i);
                positions.add(i);
            }
        }
        if (silent) {
            // reset changes
            for (int i = positions.size() - 1; i >= 0; i--) {
                expandItem(positions.get(i));
            }
        }

        notifyEnabled = previousNotifyState;
        return positions;
    }

    /**
     * Resets first, so positions must be indexes into the fully shown list, as collapseAllTracked
     * returns them.
     */
    public final void expandPositions(List<Integer> positions) {
        resetAndExpandPositions(positions, true);
    }

    /**
     * With reset false, positions must match the current list. Hiding runs from the last position
     * back so that earlier indexes stay valid, and one notifyDataSetChanged covers all changes
     * when notifications were on.
     */
    public final void resetAndExpandPositions(List<Integer> positions, boolean reset) {
        if (positions == null) {
            return;
        }

        final boolean oldNotifyState = notifyEnabled;
        notifyEnabled = false;
        if (reset) {
            // reset old changes
            collapseAll();
        }
        for (int i = positions.size() - 1; i >= 0; i--) {
            expandItem(positions.get(i));
        }

        notifyEnabled = oldNotifyState;
        if (oldNotifyState) {
            notifyDataSetChanged();
        }
    }
}
