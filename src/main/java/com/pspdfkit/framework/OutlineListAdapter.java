/*
 * Shows a document outline as an expandable, indented list and filters it by title. The
 * constructor turns the outline elements into a tree of OutlineItem nodes on a computation thread.
 * It records every node in pre-order in flattenedItems and hides the descendants of each element
 * not marked expanded. The main thread then hands the visible rows and the hidden map to the base
 * adapter. filter searches flattenedItems on a background scheduler and replaces the rows with the
 * matches and their ancestors, restoreExpandedState puts the full tree back, and the searching
 * flag blocks expanding and collapsing in between.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.R;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.ActionType;
import com.pspdfkit.annotations.actions.GoToAction;
import com.pspdfkit.document.OutlineElement;
import com.pspdfkit.framework.utilities.DimensionUtils;
import com.pspdfkit.framework.utilities.DisposableUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class OutlineListAdapter extends ExpandableAdapter {

    /**
     * Called on the main thread once the initial rows have been added and any initial filter has
     * been started.
     */
    public interface OnLoadingListener {
        void onLoadingOutlineListCompleted();
    }

    /**
     * Receives true when a search matched nothing, and false when a query is cleared or the full
     * list is restored.
     */
    public interface OnEmptyStateListener {
        void showEmptyMessage(boolean isEmpty);
    }

    public interface OnElementClickListener {
        void onOutlineElementContainerClick(OutlineElement outlineElement);
    }

    @NonNull
    private final LayoutInflater inflater;
    /**
     * Left padding per outline level: 16dp converted to pixels, multiplied by an item's depth when
     * binding.
     */
    private final int indentStep;

    @NonNull
    private final RecyclerView recyclerView;

    @NonNull
    private final OutlineListAdapter.OnElementClickListener clickListener;

    @NonNull
    private final OutlineListAdapter.OnEmptyStateListener emptyStateListener;

    @NonNull
    private final OutlineListAdapter.OnLoadingListener loadingListener;

    /**
     * Set while an expand or collapse animation runs, so further taps are ignored until
     * onExpandAnimationEnd clears it.
     */
    @NonNull
    private final AtomicBoolean clickBusy;

    /**
     * Every node of the outline tree in pre-order, each parent before its children, filled once on
     * a computation thread by buildItems; searches and restoreExpandedState read it.
     */
    @NonNull
    private ArrayList<OutlineListAdapter.OutlineItem> flattenedItems;

    /**
     * The running search, disposed before a new one starts so an older, slower search cannot
     * overwrite newer results.
     */
    @Nullable
    private Disposable searchDisposable;

    private int defaultColor;
    /**
     * Expand button tint, where 0 leaves the drawable untinted. It is read when a holder is
     * created, so holders made earlier keep their tint.
     */
    private int iconTint = 0;
    private boolean usePageLabels;
    /**
     * True from the start of a search until restoreExpandedState; onExpandClicked and
     * onBindViewHolder use it to block expanding and collapsing.
     */
    private boolean searching = false;

    public OutlineListAdapter(
        @NonNull Context context,
        @NonNull List<OutlineElement> entries,
        @NonNull RecyclerView recyclerView,
        @NonNull OutlineListAdapter.OnElementClickListener clickListener,
        @NonNull OutlineListAdapter.OnEmptyStateListener emptyStateListener,
        @NonNull OutlineListAdapter.OnLoadingListener loadingListener,
        @NonNull final String initialFilter
    ) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.indentStep = DimensionUtils.dpToPx(context, 16);
        this.recyclerView = recyclerView;
        this.clickListener = clickListener;
        this.emptyStateListener = emptyStateListener;
        this.loadingListener = loadingListener;
        this.clickBusy = new AtomicBoolean(false);
        this.flattenedItems = new ArrayList<>();
        Modules.getThreading();
        // buildItems runs off the main thread, and its result is added on the main thread, after
        // which the initial filter is applied.
        Single.fromCallable(
                () -> buildItems(entries)
            )
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(items -> applyLoadedItems(initialFilter, items));
    }

    public void filter(@NonNull final String query) {
        DisposableUtils.dispose(searchDisposable, null);
        // An empty query only hides the empty message; the full list comes back through
        // restoreExpandedState. A non-empty query delivers its results to showResults on the main
        // thread.
        if (query.isEmpty()) {
            emptyStateListener.showEmptyMessage(false);
        } else {
            searchDisposable =
                Single.fromCallable(
                        () -> searchItems(query)
                    )
                    .subscribeOn(Modules.getThreading().getPriorityScheduler(10))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::showResults);
        }
    }

    /**
     * Replaces all rows with the search result and shows the empty message when nothing matched.
     */
    private void showResults(@NonNull final ArrayList<OutlineItem> results) {
        clearItems();
        addItems(results);
        emptyStateListener.showEmptyMessage(results.isEmpty());
    }

    @NonNull
    private ArrayList<OutlineItem> searchItems(@NonNull String query) {
        // Set before the results reach the main thread, so the rows bound from them get
        // unclickable expand buttons.
        searching = true;
        final ArrayList<OutlineItem> results = new ArrayList<>();
        // Walks in pre-order, so results keep the outline order and every ancestor is visited
        // before its descendants.
        for (final OutlineItem candidate : flattenedItems) {
            if (containsIgnoreCase(candidate.element.getTitle(), query)) {
                // Ancestors go in first, from the root down, so each match appears under its path.
                addAncestors(candidate.parent, results);
                OutlineItem added = new OutlineItem(candidate);
                // A matching parent is shown collapsed, with its direct child count as hidden
                // count; its children appear only if they or their descendants match.
                if (added.getChildren() != null && !added.getChildren().isEmpty()) {
                    added.setChildCount(added.getChildren().size());
                }
                results.add(added);
            }
        }
        return results;
    }

    /**
     * Scans possible start positions from the last one down to 0, checking the first character in
     * both cases before the full case-insensitive regionMatches. A null string never matches and
     * an empty query always does. A query longer than the string gives a negative start, so the
     * loop does not run. Example: "Introduction" and "DUC" start at 9; 'd' at index 5 passes the
     * first-character check and regionMatches confirms it.
     */
    private static boolean containsIgnoreCase(@Nullable final String string, @NonNull final String substring) {
        if (string == null) {
            return false;
        }
        final int substringLength = substring.length();
        if (substringLength == 0) {
            return true;
        }
        final char firstLower = Character.toLowerCase(substring.charAt(0));
        final char firstUpper = Character.toUpperCase(substring.charAt(0));
        for (int i = string.length() - substringLength; i >= 0; i--) {
            final char c = string.charAt(i);
            if ((c == firstLower || c == firstUpper) && string.regionMatches(true, i, substring, 0, substringLength)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds ancestor copies from the root down. An ancestor already in the results, found by equals
     * on depth, element and parent, gets its hidden count reset to 0 instead. A matching parent
     * added collapsed therefore shows as open once one of its descendants matches too.
     */
    private void addAncestors(@Nullable final OutlineItem ancestor, @NonNull final ArrayList<OutlineItem> results) {
        if (ancestor == null) {
            return;
        }
        addAncestors(ancestor.parent, results);
        final int ancestorIndexInResult = results.indexOf(ancestor);
        if (ancestorIndexInResult == -1) {
            results.add(new OutlineItem(ancestor));
        } else {
            final OutlineItem resultAncestor = results.get(ancestorIndexInResult);
            resultAncestor.setChildCount(0);
        }
    }

    /**
     * Leaves search mode and shows every node from flattenedItems, then passes the given positions
     * to resetAndExpandPositions.
     */
    public void restoreExpandedState(@NonNull final List<Integer> expandedItems) {
        searching = false;
        emptyStateListener.showEmptyMessage(false);
        clearItems();
        addItems(flattenedItems);
        resetAndExpandPositions(expandedItems, false);
    }

    @NonNull
    private Pair<ArrayList<OutlineItem>, HashMap<ExpandableNode, List<? extends ExpandableNode>>> buildItems(
        @NonNull final List<OutlineElement> entries
    ) throws Exception {
        final ArrayList<OutlineItem> newItems = new ArrayList<>();
        final HashMap<ExpandableNode, List<? extends ExpandableNode>> hiddenItems = new HashMap<>();
        // Each top-level element builds its whole subtree in the OutlineItem constructor, and
        // addWithChildren then lists that subtree in pre-order.
        for (int i = 0; i < entries.size(); i++) {
            final OutlineElement element = entries.get(i);
            final OutlineItem item = new OutlineItem(element);
            addWithChildren(item, newItems);
        }
        // Reverse pre-order handles descendants before their ancestors. A collapsed inner node is
        // already expandable when its ancestor collapses, so collapseDescendants hides it without
        // its own hidden children, which stay in that node's hiddenItems entry.
        for (int i = flattenedItems.size() - 1; i >= 0; i--) {
            final OutlineItem item = flattenedItems.get(i);
            if (!item.element.isExpanded()) {
                collapseDescendants(item, newItems, hiddenItems);
            }
        }
        return new Pair<>(newItems, hiddenItems);
    }

    private void applyLoadedItems(
        @NonNull String initialFilter,
        @NonNull Pair<ArrayList<OutlineItem>, HashMap<ExpandableNode, List<? extends ExpandableNode>>> prepareData
    ) throws Exception {
        // With an initial filter the full rows are not added here, and filter fills the list with
        // search results instead.
        if (initialFilter.isEmpty()) {
            addItemsWithChildren(prepareData.first, prepareData.second);
        }
        if (initialFilter != null) {
            filter(initialFilter);
        }
        loadingListener.onLoadingOutlineListCompleted();
    }

    /**
     * Removes every descendant of item from items and stores them, in pre-order, under item in
     * hiddenItems; item's hidden count becomes how many were stored. A descendant that is itself
     * expandable is stored but not descended into. Example: A has child B, and B has hidden child
     * C, so collapsing A stores [B] and sets A's count to 1.
     */
    private static void collapseDescendants(
        @NonNull final OutlineListAdapter.OutlineItem item,
        @NonNull ArrayList<OutlineListAdapter.OutlineItem> items,
        @NonNull HashMap<ExpandableNode, List<? extends ExpandableNode>> hiddenItems
    ) {
        if (item.getChildren() == null || item.getChildren().isEmpty()) {
            return;
        }
        final ArrayList<ExpandableNode> children = new ArrayList<>();
        final ArrayList<OutlineListAdapter.OutlineItem> pending = new ArrayList<>();
        int totalHiddenItems = 0;
        // Children are pushed in reverse so that popping from the end yields them in their
        // original order.
        for (int i = item.getChildren().size() - 1; i >= 0; i--) {
            pending.add(item.getChildren().get(i));
        }
        while (!pending.isEmpty()) {
            OutlineListAdapter.OutlineItem child = pending.remove(pending.size() - 1);
            children.add(child);
            totalHiddenItems++;
            if (child.getChildren() != null && !child.getChildren().isEmpty() && !child.isExpandable()) {
                for (int i = child.getChildren().size() - 1; i >= 0; i--) {
                    pending.add(child.getChildren().get(i));
                }
            }
            items.remove(child);
        }
        hiddenItems.put(item, children);
        item.setChildCount(totalHiddenItems);
    }

    private void addWithChildren(
        @NonNull final OutlineListAdapter.OutlineItem item,
        @NonNull ArrayList<OutlineListAdapter.OutlineItem> newItems
    ) {
        // flattenedItems receives every node, collapsed or not, while newItems is trimmed to the
        // visible rows afterwards.
        flattenedItems.add(item);
        newItems.add(item);
        for (OutlineItem child : item.getChildren()) {
            addWithChildren(child, newItems);
        }
    }

    public final void setDefaultColor(@ColorInt int defaultColor) {
        this.defaultColor = defaultColor;
    }

    public final void setUsePageLabels(boolean usePageLabels) {
        this.usePageLabels = usePageLabels;
    }

    public final void setIconTint(@ColorInt int tint) {
        iconTint = tint;
    }

    @Nullable
    private String getPageText(@NonNull final OutlineElement element) {
        final Action action = element.getAction();
        // Only GoTo actions have a page; any other action, or none, yields no page text.
        if (action == null || action.getType() != ActionType.GOTO) {
            return null;
        }
        // The page label is used only when page labels are enabled and the element has one.
        // Otherwise the zero-based page index is shown one-based, so index 4 gives "5".
        if (element.getPageLabel() != null && usePageLabels) {
            return element.getPageLabel();
        }
        return String.valueOf(((GoToAction) action).getPageIndex() + 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Both view types share one layout and differ only in how onBindViewHolder treats the
        // expand button.
        switch (viewType) {
            case 0:
            case 1:
                View rootView = inflater.inflate(R.layout.pspdf__outline_pager_outline_list_item, parent, false);
                OutlineListAdapter.OutlineViewHolder holder = new OutlineListAdapter.OutlineViewHolder(rootView, iconTint);
                // The listeners capture the row view and look up its position at click time, since
                // a holder's position changes as rows are inserted and removed.
                holder.rootView.findViewById(R.id.pspdf__outline_expand_group).setOnClickListener(view -> onExpandClicked(rootView, view));
                rootView.setOnClickListener(v -> onItemClicked(rootView, v));
                return holder;
            default:
                throw new IllegalStateException("unknown viewType");
        }
    }

    private void onExpandClicked(final View rootView, final View imageViewExpandCollapse) {
        if (searching) {
            return;
        }
        // Only one toggle runs at a time, and the rotation animates between 0 and 180 degrees over
        // 150 ms.
        if (clickBusy.compareAndSet(false, true)) {
            toggleItem(recyclerView.getChildLayoutPosition(rootView));
            ViewCompat
                .animate(imageViewExpandCollapse)
                .setDuration(150)
                .rotation(imageViewExpandCollapse.getRotation() == 180 ? 0 : 180)
                .withEndAction(() -> onExpandAnimationEnd(rootView, imageViewExpandCollapse));
        }
    }

    /**
     * Sets the final rotation from the item's state after the toggle: 180 when it has hidden
     * descendants and 0 otherwise. The position check skips rows no longer in the adapter.
     */
    private void onExpandAnimationEnd(final View rootView, final View imageViewExpandCollapse) {
        final int itemPosition = recyclerView.getChildLayoutPosition(rootView);
        if (itemPosition >= 0 && itemPosition < getItemCount()) {
            imageViewExpandCollapse.setRotation(getItem(itemPosition).isExpandable() ? 180 : 0);
        }
        clickBusy.set(false);
    }

    private void onItemClicked(@NonNull final View rootView, @NonNull final View container) {
        final int position = recyclerView.getChildLayoutPosition(rootView);
        if (position != RecyclerView.NO_POSITION && isValidPosition(position)) {
            final OutlineListAdapter.OutlineItem item = (OutlineListAdapter.OutlineItem) getItem(position);
            clickListener.onOutlineElementContainerClick(item.element);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                final OutlineListAdapter.OutlineItem item = (OutlineListAdapter.OutlineItem) getItem(position);
                final OutlineListAdapter.OutlineViewHolder viewHolder = bindElement(holder, item);
                viewHolder.expandButton.setClickable(!searching);
                // A rotation of 180 marks a collapsed item, one with hidden descendants.
                if (item.isExpandable()) {
                    viewHolder.expandButton.setRotation(180);
                } else {
                    viewHolder.expandButton.setRotation(0);
                }

                break;
            case 1:
                OutlineViewHolder outlineViewHolder = bindElement(holder, (OutlineItem) getItem(position));
                // INVISIBLE keeps the button's space, so leaf titles line up with parents at the
                // same depth.
                outlineViewHolder.expandButton.setVisibility(View.INVISIBLE);
                break;

            default:
                throw new IllegalStateException("unknown viewType");
        }
    }

    @Override
    public int getItemViewType(final int position) {
        // Type 0 is any node with children or hidden descendants, and type 1 is a leaf.
        if (getItem(position).isExpandable() || getItem(position).getChildren().size() != 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @NonNull
    private OutlineListAdapter.OutlineViewHolder bindElement(@NonNull final RecyclerView.ViewHolder holder, @NonNull final OutlineItem item) {
        final OutlineListAdapter.OutlineViewHolder viewHolder = (OutlineViewHolder) holder;
        viewHolder.titleView.setText(item.element.getTitle());
        // This text is replaced below for GoTo elements and hidden for all others.
        viewHolder.pageLabelView.setText(item.element.getPageLabel());
        viewHolder.titleView.setTextColor(getTextColor(item));
        viewHolder.titleView.setTypeface(null, item.element.getStyle());
        Action action = item.element.getAction();
        if (action != null && action.getType() == ActionType.GOTO) {
            viewHolder.pageLabelView.setVisibility(View.VISIBLE);
            viewHolder.pageLabelView.setText(getPageText(item.element));
            viewHolder.pageLabelView.setTextColor(getTextColor(item));
        } else {
            viewHolder.pageLabelView.setVisibility(View.GONE);
        }
        // Example: at a density of 2, indentStep is 32 px, so a depth-2 row gets 64 px of left
        // padding; setPadding also zeroes the other three sides.
        if (item.depth == 0) {
            viewHolder.setIndentPadding(0);
        } else {
            viewHolder.setIndentPadding(indentStep * item.depth);
        }
        return viewHolder;
    }

    @ColorInt
    private int getTextColor(@NonNull final OutlineListAdapter.OutlineItem item) {
        // Opaque black counts as no explicit color and is replaced by the default color; any other
        // element color is used as is.
        if (item.element.getColor() != Color.BLACK) {
            return item.element.getColor();
        }
        return defaultColor;
    }

    /**
     * Holds the views of one outline row; the expand button's background is cleared, and its icon
     * is tinted when a non-zero tint is given.
     */
    public static final class OutlineViewHolder extends RecyclerView.ViewHolder {
        View rootView;

        @NonNull
        TextView titleView;

        @NonNull
        TextView pageLabelView;

        @NonNull
        LinearLayout bookmarkContainer;

        @NonNull
        ImageView expandButton;

        OutlineViewHolder(@NonNull final View v, @ColorInt final int expandButtonTint) {
            super(v);
            this.rootView = v;
            this.titleView = v.findViewById(R.id.pspdf__outline_text);
            this.pageLabelView = v.findViewById(R.id.pspdf__outline_page_number);
            this.bookmarkContainer = v.findViewById(R.id.pspdf__outline_bookmark_item_container);
            this.expandButton = v.findViewById(R.id.pspdf__outline_expand_group);
            expandButton.setBackgroundColor(Color.TRANSPARENT);
            if (expandButtonTint != 0) {
                expandButton.setImageDrawable(DimensionUtils.tintDrawable(expandButton.getDrawable(), expandButtonTint));
            }
        }

        public final void setIndentPadding(int indentPadding) {
            this.rootView.setPadding(indentPadding, 0, 0, 0);
        }
    }

    /**
     * Tree node wrapping one outline element with its depth, parent and children. hiddenCount is
     * the number of descendants stored away by a collapse, and the node reports itself expandable
     * while that count is above 0.
     */
    private static final class OutlineItem implements ExpandableNode {

        final OutlineElement element;

        int depth;

        @NonNull
        private List<OutlineListAdapter.OutlineItem> children;

        private int hiddenCount;

        @Nullable
        private OutlineItem parent;

        OutlineItem(@NonNull final OutlineElement element) {
            this(element, 0, null);
        }

        private OutlineItem(@NonNull final OutlineElement element, final int depth, final OutlineItem parent) {
            this.element = element;
            this.depth = depth;
            // Constructing a node builds its whole subtree recursively, each child one level
            // deeper and pointing back to this node.
            this.children = new ArrayList<>(element.getChildren().size());
            this.parent = parent;
            buildChildren();
        }

        /**
         * Copy constructor.
         */
        @SuppressWarnings("CopyConstructorMissesField")
        private OutlineItem(@NonNull OutlineItem o) {
            // The copy shares the children list and parent by reference and starts with no hidden
            // descendants, so search results can set counts without touching the tree nodes.
            this.element = o.element;
            this.depth = o.depth;
            this.children = o.children;
            this.parent = o.parent;
            this.hiddenCount = 0;
        }

        @Override
        public List<OutlineListAdapter.OutlineItem> getChildren() {
            return children;
        }

        @Override
        public boolean isExpandable() {
            return hiddenCount > 0;
        }

        @Override
        public void setChildCount(final int count) {
            hiddenCount = count;
        }

        /**
         * equals and hashCode use depth, element and the whole parent chain but not children or
         * hidden count, so a copy equals its source; addAncestors and the hiddenItems map rely on
         * this.
         */
        @Override
        public int hashCode() {
            int result = depth;
            result = 31 * result + element.hashCode();
            result = 31 * result + (parent != null ? parent.hashCode() : 0);
            return result;
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof OutlineListAdapter.OutlineItem)) {
                return false;
            }

            final OutlineListAdapter.OutlineItem that = (OutlineListAdapter.OutlineItem) o;

            if (depth != that.depth) {
                return false;
            }
            if (!element.equals(that.element)) {
                return false;
            }
            return (parent != null ? parent.equals(that.parent) : that.parent == null);
        }

        private void buildChildren() {
            for (OutlineElement child : element.getChildren()) {
                children.add(new OutlineItem(child, depth + 1, this));
            }
        }
    }
}
