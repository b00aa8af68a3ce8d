/*
 * Stand-in for FlexibleAdapter's IFlexible (eu.davidea:flexible-adapter is not served on Maven
 * Central; see README, "Stand-ins"). One row of a FlexibleAdapter: its layout, how it makes and
 * fills its view holder, and its flags.
 */
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public interface IFlexible {

    boolean isEnabled();

    boolean isSelectable();

    boolean isDraggable();

    boolean isSwipeable();

    /**
     * The row's layout; the adapter also uses it as the view type.
     */
    int getLayoutRes();

    RecyclerView.ViewHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent);

    void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position);
}
