package com.bridazo.test.module.cpucooler.adapter;

import android.graphics.drawable.Drawable;

/**
 * One app of the CPU detail list. Apps start checked; the list tells the screen when the checks
 * change.
 */
public final class AppItem {
    public final String packageName;
    final String label;
    final Drawable icon;
    public boolean checked = true;
    private AppListItem parent;

    public AppItem(String packageName, String label, Drawable icon) {
        this.packageName = packageName;
        this.label = label;
        this.icon = icon;
    }

    /**
     * The list that shows this app.
     */
    public void setParent(AppListItem parent) {
        this.parent = parent;
    }

    void setChecked(boolean checked) {
        this.checked = checked;
        if (parent != null) {
            parent.onCheckedChanged();
        }
    }
}
