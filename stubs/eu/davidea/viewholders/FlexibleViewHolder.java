/*
 * Stand-in for FlexibleAdapter's FlexibleViewHolder (eu.davidea:flexible-adapter is not served on
 * Maven Central; see README, "Stand-ins"). A view holder that knows its adapter, hears clicks and
 * long clicks on its row (a click goes to the adapter's OnItemClickListener), and gives the
 * animators its row plays when it scrolls into view.
 */
package eu.davidea.viewholders;

import android.animation.Animator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.List;

public abstract class FlexibleViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnLongClickListener {

    protected final FlexibleAdapter mAdapter;

    public FlexibleViewHolder(View view, FlexibleAdapter adapter) {
        this(view, adapter, false);
    }

    /**
     * @param stickyHeader whether the row is a sticky header; this stand-in has no sticky headers,
     *                     so such a row scrolls like the others
     */
    public FlexibleViewHolder(View view, FlexibleAdapter adapter, boolean stickyHeader) {
        super(view);
        mAdapter = adapter;
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    /**
     * The position in the adapter, or the layout position while the adapter's is not known.
     */
    public final int getFlexibleAdapterPosition() {
        int position = getAdapterPosition();
        return position == RecyclerView.NO_POSITION ? getLayoutPosition() : position;
    }

    /**
     * Shows the row as activated while its position is selected in the adapter.
     */
    public void toggleActivation() {
        itemView.setActivated(mAdapter.isSelected(getFlexibleAdapterPosition()));
    }

    /**
     * Adds the animators the row plays when it scrolls into view; none by default.
     */
    public void scrollAnimators(List<Animator> animators) {
    }

    /**
     * Passes a tap on an enabled row to the adapter's OnItemClickListener; when that changed the
     * row's selection, the row shows it (toggleActivation).
     */
    @Override
    public void onClick(View view) {
        int position = getFlexibleAdapterPosition();
        IFlexible item = mAdapter.getItem(position);
        if (item == null || !item.isEnabled() || mAdapter.mItemClickListener == null) {
            return;
        }
        if (mAdapter.mItemClickListener.onItemClick(position)) {
            toggleActivation();
        }
    }

    @Override
    public boolean onLongClick(View view) {
        return false;
    }
}
