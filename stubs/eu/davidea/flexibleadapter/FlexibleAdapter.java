/*
 * Stand-in for FlexibleAdapter (eu.davidea:flexible-adapter is not served on Maven Central; see
 * README, "Stand-ins"). A RecyclerView adapter over IFlexible rows: each row gives its layout
 * (also its view type) and makes and fills its own view holder. Expanded IExpandable rows show
 * their sub rows right below them; swipeable rows can be swiped away once swipe is enabled, which
 * is reported to the OnItemSwipeListener given as listener; taps on enabled rows go to the
 * OnItemClickListener given as listener.
 */
package eu.davidea.flexibleadapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import eu.davidea.flexibleadapter.items.IExpandable;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FlexibleAdapter<T extends IFlexible> extends AnimatorAdapter {

    /**
     * Told when the user swipes a row away; the listener removes it (removeItem).
     */
    public interface OnItemSwipeListener {
        void onItemSwipe(int position);
    }

    /**
     * Told when the user taps an enabled row; returns true when it changed the row's selection
     * (the row then shows it).
     */
    public interface OnItemClickListener {
        boolean onItemClick(int position);
    }

    /**
     * The listener given, when it is an OnItemClickListener; read by FlexibleViewHolder.
     */
    public final OnItemClickListener mItemClickListener;

    /**
     * The rows shown, sub rows of expanded rows included.
     */
    private final List<T> items = new ArrayList<>();
    private final Set<Integer> selectedPositions = new HashSet<>();
    private final Object listener;
    private RecyclerView recyclerView;
    private ItemTouchHelper itemTouchHelper;

    public FlexibleAdapter(List<T> items) {
        this(items, null);
    }

    /**
     * @param items    the rows; may be null for none
     * @param listener an OnItemSwipeListener or OnItemClickListener (or both), or null
     */
    public FlexibleAdapter(List<T> items, Object listener) {
        this.listener = listener;
        mItemClickListener = listener instanceof OnItemClickListener ? (OnItemClickListener) listener : null;
        setItems(items);
    }

    private void setItems(List<T> newItems) {
        items.clear();
        selectedPositions.clear();
        if (newItems != null) {
            for (T item : newItems) {
                items.add(item);
                addShownSubItems(item, items.size());
            }
        }
    }

    /**
     * Inserts the sub rows of an expanded row at index and returns how many were inserted.
     */
    @SuppressWarnings("unchecked")
    private int addShownSubItems(T item, int index) {
        if (!(item instanceof IExpandable) || !((IExpandable) item).isExpanded()) {
            return 0;
        }
        List<? extends IFlexible> subItems = ((IExpandable) item).getSubItems();
        if (subItems == null) {
            return 0;
        }
        items.addAll(index, (List<T>) subItems);
        return subItems.size();
    }

    /**
     * Replaces all rows. Both values of animate give a plain refresh here.
     */
    public void updateDataSet(List<T> newItems, boolean animate) {
        setItems(newItems);
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /**
     * A copy of the rows shown.
     */
    public List<T> getCurrentItems() {
        return new ArrayList<>(items);
    }

    /**
     * The header rows shown, without the sub rows below them.
     */
    public List<IHeader> getHeaderItems() {
        List<IHeader> headers = new ArrayList<>();
        for (T item : items) {
            if (item instanceof IHeader) {
                headers.add((IHeader) item);
            }
        }
        return headers;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void removeItem(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        if (isExpanded(position)) {
            collapse(position);
        }
        items.remove(position);
        selectedPositions.clear();
        notifyItemRemoved(position);
    }

    public boolean isExpanded(int position) {
        T item = getItem(position);
        return item instanceof IExpandable && ((IExpandable) item).isExpanded();
    }

    /**
     * Shows the sub rows of the expandable row at position.
     */
    public void expand(int position) {
        T item = getItem(position);
        if (!(item instanceof IExpandable) || ((IExpandable) item).isExpanded()) {
            return;
        }
        ((IExpandable) item).setExpanded(true);
        int count = addShownSubItems(item, position + 1);
        notifyItemRangeInserted(position + 1, count);
        notifyItemChanged(position);
    }

    /**
     * Hides the sub rows of the expandable row at position.
     */
    public void collapse(int position) {
        T item = getItem(position);
        if (!(item instanceof IExpandable) || !((IExpandable) item).isExpanded()) {
            return;
        }
        List<? extends IFlexible> subItems = ((IExpandable) item).getSubItems();
        int count = 0;
        while (position + 1 < items.size() && subItems != null && subItems.contains(items.get(position + 1))) {
            items.remove(position + 1);
            count++;
        }
        ((IExpandable) item).setExpanded(false);
        notifyItemRangeRemoved(position + 1, count);
        notifyItemChanged(position);
    }

    public boolean isSelected(int position) {
        return selectedPositions.contains(position);
    }

    public void toggleSelection(int position) {
        if (!selectedPositions.remove(position)) {
            selectedPositions.add(position);
        }
        notifyItemChanged(position);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Lets the user swipe swipeable rows away, left or right. Needs the adapter to be set on its
     * RecyclerView first.
     */
    public void setSwipeEnabled(boolean enabled) {
        if (itemTouchHelper != null) {
            itemTouchHelper.attachToRecyclerView(null);
            itemTouchHelper = null;
        }
        if (!enabled || recyclerView == null) {
            return;
        }
        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public int getSwipeDirs(RecyclerView parent, RecyclerView.ViewHolder holder) {
                T item = getItem(holder.getAdapterPosition());
                return item != null && item.isSwipeable() ? super.getSwipeDirs(parent, holder) : 0;
            }

            @Override
            public boolean onMove(RecyclerView parent, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
                if (listener instanceof OnItemSwipeListener) {
                    ((OnItemSwipeListener) listener).onItemSwipe(holder.getAdapterPosition());
                }
            }
        });
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getLayoutRes();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        for (T item : items) {
            if (item.getLayoutRes() == viewType) {
                return item.createViewHolder(this, LayoutInflater.from(parent.getContext()), parent);
            }
        }
        throw new IllegalStateException("No item with layout " + viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        items.get(position).bindViewHolder(this, holder, position);
        animateView(holder, position);
    }
}
