/*
 * Base of every junk entry: subclasses supply name, description, size and type, while the
 * selection flag and hashCode live here.
 */
package com.bridazo.test.module.junkclean.items;

public abstract class JunkItem {
    /**
     * Starts true, so a new item counts as selected until setSelected(false).
     */
    protected boolean selected = true;

    public abstract String getDescription();

    public abstract String getName();

    public abstract long getSize();

    public abstract String getType();

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    @Override
    public int hashCode() {
        // Type and name joined, as in APP_JUNK followed by the package name, so equal names of
        // different types hash apart.
        return (getType() + getName()).hashCode();
    }
}
