package com.bridazo.test.module.junkclean;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.tormerio.device.clean.accessibility.AccessibilityCleaner;
import com.bridazo.test.R;
import com.bridazo.test.common.FileSize;
import com.bridazo.test.module.junkclean.data.JunkDataManager;
import com.bridazo.test.module.junkclean.items.JunkItem;
import com.bridazo.test.module.junkclean.items.SystemJunkItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The window shown over other apps while the accessibility service clears the cache of each
 * selected app with system junk. Each app's row leaves the list once its cache is cleared. When
 * all are done the window closes and the detail page cleans the rest (JunkDetailActivity
 * dismissDialog); when the user stops it or the clean fails, the window closes and the page shows
 * what is left (refreshSummary). JunkDetailActivity sets the list, its animations and the window
 * up and adds rootView.
 */
final class JunkCleanDialog {
    /**
     * Clear-cache action of the accessibility cleaner.
     */
    private static final int ACTION_CLEAR_CACHE = 2;

    final JunkDetailActivity activity;
    final Context context;
    final WindowManager windowManager;
    final View rootView;
    final RecyclerView recyclerView;
    private final View panel;
    private final TextView sizeText;
    FlexibleAdapter adapter;
    /**
     * 1 while the window is added, 0 otherwise.
     */
    int state;
    boolean isDismissed = true;
    /**
     * The selected system junk items, in list order, and which of them are cleared so far.
     */
    private final List<SystemJunkItem> systemItems = new ArrayList<>();
    private final List<JunkItem> cleanedItems = new ArrayList<>();

    JunkCleanDialog(JunkDetailActivity activity) {
        this.activity = activity;
        context = activity.getApplicationContext();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        rootView = LayoutInflater.from(activity).inflate(R.layout.window_junk_clean, null);
        panel = rootView.findViewById(R.id.junk_clean_window_panel);
        sizeText = (TextView) rootView.findViewById(R.id.junk_clean_window_size);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.junk_clean_window_list);
        rootView.findViewById(R.id.junk_clean_window_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccessibilityCleaner.CleanerHolder.getInstance().cancel();
            }
        });
    }

    /**
     * One row per selected system junk item.
     */
    List<AbstractFlexibleItem> buildItems() {
        systemItems.clear();
        List<AbstractFlexibleItem> rows = new ArrayList<>();
        long size = 0;
        for (JunkItem item : JunkDataManager.getInstance().junkItems) {
            if (item.getType().equals("SYSTEM_JUNK") && item.isSelected()) {
                systemItems.add((SystemJunkItem) item);
                rows.add(new CleanRow((SystemJunkItem) item));
                size += item.getSize();
            }
        }
        sizeText.setText(new FileSize(size).displayText);
        return rows;
    }

    private void startClean() {
        List<String> packages = new ArrayList<>();
        for (SystemJunkItem item : systemItems) {
            packages.add(item.getName());
        }
        // As for PowerBoostDetailsActivity, the cleaner reports its start with onFinished and the
        // end of its queue with onCancelled; Stop reaches onError (1, "Canceled").
        AccessibilityCleaner.CleanerHolder.getInstance().startAction(ACTION_CLEAR_CACHE, packages, new AccessibilityCleaner.CleanListener() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onProgress(int index, int total, String packageName) {
                onAppCleaned(packageName);
            }

            @Override
            public void onError(int code, String errorInfo) {
                stop();
            }

            @Override
            public void onCancelled() {
                dismiss();
                activity.dismissDialog();
            }
        });
    }

    /**
     * Takes the app's row out of the list and its size off the total.
     */
    void onAppCleaned(String packageName) {
        long size = 0;
        for (SystemJunkItem item : systemItems) {
            if (item.getName().equals(packageName) && !cleanedItems.contains(item)) {
                cleanedItems.add(item);
            }
            if (!cleanedItems.contains(item)) {
                size += item.getSize();
            }
        }
        sizeText.setText(new FileSize(size).displayText);
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object row = adapter.getItem(i);
            if (row instanceof CleanRow && ((CleanRow) row).item.getName().equals(packageName)) {
                adapter.removeItem(i);
                break;
            }
        }
    }

    /**
     * Closes the window; the apps already cleared leave the junk list and the page shows the rest.
     */
    private void stop() {
        dismiss();
        JunkDataManager.getInstance().junkItems.removeAll(cleanedItems);
        activity.refreshSummary();
    }

    private void dismiss() {
        if (isDismissed) {
            return;
        }
        isDismissed = true;
        if (state == 1) {
            try {
                windowManager.removeView(rootView);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            state = 0;
        }
    }

    /**
     * The window's entry: the panel rises into place as the backdrop darkens.
     */
    final class ShowUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float fraction = animation.getAnimatedFraction();
            rootView.setBackgroundColor(((int) (0x99 * fraction) << 24));
            panel.setTranslationY(panel.getHeight() * (1f - fraction));
        }
    }

    /**
     * The clean starts once the window is in place (and only if it could be added).
     */
    final class ShowListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationEnd(Animator animation) {
            if (!isDismissed && state == 1) {
                startClean();
            }
        }
    }

    /**
     * A cleared row slides out to the left as it fades.
     */
    final class CleanItemAnimator extends DefaultItemAnimator {
        @Override
        public boolean animateRemove(final RecyclerView.ViewHolder holder) {
            final View view = holder.itemView;
            view.animate().translationX(-view.getWidth()).alpha(0f).setDuration(getRemoveDuration())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            view.animate().setListener(null);
                            view.setTranslationX(0f);
                            view.setAlpha(1f);
                            dispatchRemoveFinished(holder);
                        }
                    }).start();
            return false;
        }
    }

    /**
     * An app's row in the window: its name and cache size.
     */
    static final class CleanRow extends AbstractFlexibleItem {
        final SystemJunkItem item;

        CleanRow(SystemJunkItem item) {
            this.item = item;
        }

        @Override
        public boolean equals(Object o) {
            return this == o;
        }

        @Override
        public int hashCode() {
            return item.hashCode();
        }

        @Override
        public int getLayoutRes() {
            return R.layout.item_junk_clean_window;
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
            return new FlexibleViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter) {
            };
        }

        @Override
        public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView.findViewById(R.id.junk_clean_window_item_title)).setText(item.getDescription());
            ((TextView) holder.itemView.findViewById(R.id.junk_clean_window_item_size)).setText(new FileSize(item.getSize()).displayText);
        }
    }
}
