/*
 * Stand-in for FlexibleAdapter's AbstractFlexibleItem (not served on Maven Central; see README,
 * "Stand-ins"). Holds the flags of IFlexible; subclasses give the layout and the view holder.
 */
package eu.davidea.flexibleadapter.items;

public abstract class AbstractFlexibleItem implements IFlexible {

    private boolean enabled = true;
    private boolean selectable = true;
    private boolean draggable;
    private boolean swipeable;

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    /**
     * A swipeable row can be swiped away once the adapter's swipe is enabled.
     */
    @Override
    public boolean isSwipeable() {
        return swipeable;
    }

    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }

    /**
     * Items are compared by their content, so every item says what makes two of them the same.
     */
    @Override
    public abstract boolean equals(Object o);
}
