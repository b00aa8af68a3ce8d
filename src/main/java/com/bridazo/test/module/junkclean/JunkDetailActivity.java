/*
 * Shows scanned junk as a grouped, selectable list and runs the clean. buildCategories turns the
 * shared item list in JunkDataManager into a tree of categories, subcategories and item nodes for
 * a FlexibleAdapter, and an adapter data observer keeps the clean button's label and clickability
 * in step with the selected size. The clean button either shows a floating JunkCleanDialog overlay
 * or opens JunkCleanActivity. dismissDialog runs the clean here instead: it hands the selected
 * caches to the cleaner managers, animates the header down to zero and then opens a result screen.
 * onStart and onPause use the scan extra to close the screen when its data has expired, or to
 * stamp it as fresh.
 */
package com.bridazo.test.module.junkclean;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.DefaultItemAnimator;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.tormerio.app.analytics.Analytics;
import com.tormerio.device.clean.junk.cache.app.nonsys.junk.AppJunkCleaner;
import com.tormerio.device.clean.junk.cache.app.nonsys.junk.HSAppJunkCache;
import com.tormerio.device.clean.junk.cache.app.sys.HSAppSysCache;
import com.tormerio.device.clean.junk.cache.app.sys.SysCacheCleaner;
import com.tormerio.device.clean.junk.cache.nonapp.commonrule.CommonFileCacheManager;
import com.tormerio.device.clean.junk.cache.nonapp.commonrule.HSCommonFileCache;
import com.tormerio.device.clean.junk.cache.nonapp.pathrule.HSPathFileCache;
import com.tormerio.device.clean.junk.cache.nonapp.pathrule.PathFileCacheManager;
import com.tormerio.device.clean.memory.HSAppMemory;
import com.tormerio.device.clean.memory.MemoryCleanManager;
import com.bridazo.test.BaseDialogActivity;
import com.bridazo.test.R;
import com.bridazo.test.common.DisplayUtils;
import com.bridazo.test.common.FileSize;
import com.bridazo.test.module.junkclean.adapter.ActionItem;
import com.bridazo.test.module.junkclean.adapter.JunkCategory;
import com.bridazo.test.module.junkclean.adapter.JunkItemNode;
import com.bridazo.test.module.junkclean.adapter.JunkSubCategory;
import com.bridazo.test.module.junkclean.data.JunkDataManager;
import com.bridazo.test.module.junkclean.items.AppJunkItem;
import com.bridazo.test.module.junkclean.items.ApkJunkItem;
import com.bridazo.test.module.junkclean.items.JunkItem;
import com.bridazo.test.module.junkclean.items.MemoryJunkItem;
import com.bridazo.test.module.junkclean.items.PathRuleJunkItem;
import com.bridazo.test.module.junkclean.items.SystemJunkItem;
import com.bridazo.test.module.junkclean.util.JunkPrefs;
import com.bridazo.test.module.junkclean.util.VersionUtils;
import com.bridazo.test.module.junkclean.view.JunkPermissionDialog;
import com.bridazo.test.module.promote.PromoteHelper;
import com.bridazo.test.module.promote.promotelist.PromoteListActivity;
import com.bridazo.test.permission.AccessibilityPermissionHelper;
import com.bridazo.test.permission.PermissionUtils;
import com.bridazo.test.view.TouchableRecycleView;

import eu.davidea.flexibleadapter.AnimatorAdapter;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen state is the views found in onCreate, the adapter built from buildCategories, and a
 * one-shot touch flag. The header views are package-visible rather than private.
 */
public class JunkDetailActivity extends BaseDialogActivity {
    AppBarLayout appBarLayout;
    TextView junkLabel;
    Button cleanButton;
    private TouchableRecycleView recyclerView;
    private FlexibleAdapter adapter;
    private TextView sizeText;
    private TextView unitText;
    /**
     * Despite its name, this is an adapter data observer, not a scroll listener. It is registered
     * in onCreate and unregistered in onDestroy.
     */
    private RecyclerView.AdapterDataObserver scrollListener;
    /**
     * Starts false. The first touch on the list sets it, so the touch listener's one-time changes
     * happen just once.
     */
    private boolean userTouched;

    /**
     * Returns a new array with the elements in reverse order and leaves the input untouched. For
     * example {A, B, C} becomes {C, B, A}, and an empty array gives an empty array. dismissDialog
     * uses it to play the progress colours from last to first.
     */
    private static Integer[] reverseArray(Integer[] arrays) {
        Integer[] temp = new Integer[arrays.length];
        for (int i = 0; i < arrays.length; i++) {
            temp[i] = arrays[arrays.length - i - 1];
        }
        return temp;
    }

    /**
     * Builds the whole tree from scratch on every call from the current shared item list.
     * onCreate, updateItems and the accessibility callback all call it. Top-level order is: the
     * optional action item, system junk, installed-app junk, path-rule junk, then memory junk. A
     * category with no children is left out.
     */
    private List<AbstractFlexibleItem> buildCategories() {
        // This is the live shared list, not a copy, so selections made through the nodes and later
        // clears by cleanJunkCaches are seen here on the next rebuild.
        List<JunkItem> junkItems = JunkDataManager.getInstance().junkItems;

        List<AbstractFlexibleItem> categoryList = new ArrayList<>();
        JunkCategory systemJunkCategory = new JunkCategory("CATEGORY_SYSTEM_JUNK");
        JunkSubCategory systemJunkSub = new JunkSubCategory("CATEGORY_SYSTEM_JUNK");
        JunkSubCategory uninstalledSub = new JunkSubCategory("CATEGORY_UNINSTALL_APP_JUNK");
        JunkSubCategory apkSub = new JunkSubCategory("CATEGORY_APK_JUNK");
        // Permission prompts are wired only on Marshmallow or later, and only while accessibility
        // is off. The action item appears only once the stored clean count, which dismissDialog
        // increments, has reached 2.
        if (VersionUtils.isAtLeastMarshmallow() && !PermissionUtils.isAccessibilityEnabled()) {
            if (JunkDataManager.getCleanCount() >= 2) {
                ActionItem actionItem = new ActionItem();
                actionItem.listener = new ActionItem.Listener() {
                    @Override
                    public void onAction() {
                        Analytics.logEvent("CleanDetail_AccessSwitch_Clicked");

                        // After the user enables accessibility, the callback selects every
                        // SYSTEM_JUNK item and rebuilds the list. It then restarts this activity
                        // with CLEAR_TOP and SINGLE_TOP, so an existing instance at the top gets
                        // the intent instead of a second copy being stacked.
                        AccessibilityPermissionHelper.instance.openAccessibilitySettings(JunkDetailActivity.this, new Runnable() {
                            @Override
                            public void run() {
                                Analytics.logEventWithKeyValues("Accessibility_Enabled", "From", "Junk");
                                for (JunkItem item : JunkDataManager.getInstance().junkItems) {
                                    if (item.getType().equals("SYSTEM_JUNK")) {
                                        item.setSelected(true);
                                    }
                                }
                                adapter.updateDataSet(buildCategories(), false);
                                Intent intent = new Intent(JunkDetailActivity.this, JunkDetailActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                JunkDetailActivity.this.startActivity(intent);
                            }
                        }, "JunkCleanBottomSheet");
                    }
                };
                categoryList.add(actionItem);
            }

            // The listener checks permission when the click happens, not when the tree is built.
            // While accessibility is still off, it returns true to consume the click and shows the
            // permission dialog. Once accessibility is on, it returns false so the default
            // handling proceeds. The subcategory and node listeners below follow the same rule.
            systemJunkCategory.clickListener = new JunkCategory.ClickListener() {
                @Override
                public boolean handleClick() {
                    if (PermissionUtils.isAccessibilityEnabled()) {
                        return false;
                    }
                    showDialog(new JunkPermissionDialog(JunkDetailActivity.this));
                    return true;
                }
            };

            systemJunkSub.clickListener = new JunkSubCategory.ClickListener() {
                @Override
                public boolean handleClick() {
                    if (PermissionUtils.isAccessibilityEnabled()) {
                        return false;
                    }
                    showDialog(new JunkPermissionDialog(JunkDetailActivity.this));
                    return true;
                }
            };
        }
        JunkCategory appJunkCategory = new JunkCategory("CATEGORY_APP_JUNK");
        List<JunkSubCategory> installList = new ArrayList<>();
        JunkCategory pathJunkCategory = new JunkCategory("CATEGORY_PATH_RULE_JUNK");
        JunkCategory memJunkCategory = new JunkCategory("CATEGORY_MEMORY_JUNK");
        // Items are routed by their type string. A type not matched by any case is skipped and
        // never appears in the list.
        for (JunkItem item : junkItems) {
            switch (item.getType()) {
                case "SYSTEM_JUNK":
                    JunkItemNode systemNode = new JunkItemNode(item);
                    if (VersionUtils.isAtLeastMarshmallow() && !PermissionUtils.isAccessibilityEnabled()) {
                        systemNode.clickListener = new JunkItemNode.ClickListener() {
                            @Override
                            public boolean handleClick() {
                                if (PermissionUtils.isAccessibilityEnabled()) {
                                    return false;
                                }
                                showDialog(new JunkPermissionDialog(JunkDetailActivity.this));
                                return true;
                            }
                        };
                    }
                    systemJunkSub.add(systemNode);
                    systemNode.parent = systemJunkSub;
                    break;
                case "APP_JUNK":
                    JunkItemNode appNode = new JunkItemNode(item);
                    AppJunkItem appJunkItem = (AppJunkItem) item;
                    // Installed-app junk is grouped by app name, with one subcategory per name.
                    // Because a subcategory is created only when no match is found, each name has
                    // at most one subcategory. For example, two items both named X end up as two
                    // nodes under a single subcategory.
                    if (appJunkItem.isInstalled()) {
                        boolean findedInstalled = false;
                        for (JunkSubCategory subCategory : installList) {
                            if (TextUtils.equals(subCategory.junkItem.getName(), item.getName())) {
                                subCategory.add(appNode);
                                appNode.parent = subCategory;
                                findedInstalled = true;
                            }
                        }

                        if (!findedInstalled) {
                            JunkSubCategory subCategory = new JunkSubCategory("CATEGORY_INSTALL_APP_JUNK");
                            subCategory.setJunkItem(item);
                            subCategory.add(appNode);
                            appNode.parent = subCategory;
                            installList.add(subCategory);
                        }

                    } else {
                        uninstalledSub.add(appNode);
                        appNode.parent = uninstalledSub;
                    }
                    break;
                case "APK_JUNK":
                    JunkItemNode apkNode = new JunkItemNode(item);
                    apkSub.add(apkNode);
                    apkNode.parent = apkSub;
                    break;
                // Path-rule and memory items have no child nodes. Each becomes its own subcategory
                // holding the item directly and is attached at once to its category.
                case "PATH_RULE_JUNK":
                    JunkSubCategory pathSub = new JunkSubCategory("CATEGORY_PATH_RULE_JUNK");
                    pathSub.setJunkItem(item);
                    pathJunkCategory.add(pathSub);
                    pathSub.parent = pathJunkCategory;
                    break;
                case "MEMORY_JUNK":
                    JunkSubCategory memSub = new JunkSubCategory("CATEGORY_MEMORY_JUNK");
                    memSub.setJunkItem(item);
                    memJunkCategory.add(memSub);
                    memSub.parent = memJunkCategory;
                    break;
            }
        }

        // The three system-side subcategories are attached only when non-empty, in the order
        // system, uninstalled, apk. If all three are empty, the system category has no items and
        // is dropped, along with any click listener set on it above.
        if (systemJunkSub.items.size() > 0) {
            systemJunkCategory.add(systemJunkSub);
            systemJunkSub.parent = systemJunkCategory;
        }
        if (uninstalledSub.items.size() > 0) {
            systemJunkCategory.add(uninstalledSub);
            uninstalledSub.parent = systemJunkCategory;
        }
        if (apkSub.items.size() > 0) {
            systemJunkCategory.add(apkSub);
            apkSub.parent = systemJunkCategory;
        }
        if (systemJunkCategory.items.size() > 0) {
            categoryList.add(systemJunkCategory);
        }

        // Name-grouped subcategories are attached in the order their names were first met in the
        // item list.
        for (JunkSubCategory subItem : installList) {
            appJunkCategory.add(subItem);
            subItem.parent = appJunkCategory;
        }
        if (appJunkCategory.items.size() > 0) {
            categoryList.add(appJunkCategory);
        }
        if (pathJunkCategory.items.size() > 0) {
            categoryList.add(pathJunkCategory);
        }
        if (memJunkCategory.items.size() > 0) {
            categoryList.add(memJunkCategory);
        }
        return categoryList;
    }

    /**
     * Sorts the selected items into one list per cleaner kind, records the clean statistics,
     * clears the shared item list, and then starts the cleaners. Unselected items are neither
     * cleaned nor counted.
     */
    private void cleanJunkCaches() {
        List<HSPathFileCache> hsPathFileCaches = new ArrayList<>();
        List<HSCommonFileCache> hscommonFileCaches = new ArrayList<>();
        List<HSAppSysCache> cleanSysCaches = new ArrayList<>();
        List<HSAppJunkCache> cleanAppCaches = new ArrayList<>();
        List<HSAppMemory> hsAppMemories = new ArrayList<>();
        // The total is the sum of the selected items' own sizes. For example, selected items of 30
        // MB and 20 MB give 50 MB, whatever the cleaners later report.
        long cacheTotalSize = 0;
        List<JunkItem> junkItems = JunkDataManager.getInstance().junkItems;
        for (JunkItem item : junkItems) {
            if (item.isSelected()) {
                cacheTotalSize += item.getSize();
                switch (item.getType()) {
                    case "APP_JUNK":
                        AppJunkItem appJunkItem = (AppJunkItem) item;
                        // One app junk item can carry several caches, and all of them are queued.
                        for (HSAppJunkCache c : appJunkItem.caches) {
                            cleanAppCaches.add(c);
                        }
                        break;
                    case "APK_JUNK":
                        ApkJunkItem apkJunkItem = (ApkJunkItem) item;
                        hscommonFileCaches.add(apkJunkItem.cache);
                        break;
                    case "SYSTEM_JUNK":
                        SystemJunkItem systemJunkItem = (SystemJunkItem) item;
                        cleanSysCaches.add(systemJunkItem.sysCache);
                        break;
                    case "PATH_RULE_JUNK":
                        PathRuleJunkItem pathRuleJunkItem = (PathRuleJunkItem) item;
                        hsPathFileCaches.add(pathRuleJunkItem.pathCache);
                        break;
                    case "MEMORY_JUNK":
                        MemoryJunkItem memoryJunkItem = (MemoryJunkItem) item;
                        hsAppMemories.add(memoryJunkItem.memory);
                        break;
                }
            }
        }

        // Statistics and session flags are written before any cleaner is started, so they reflect
        // the selection rather than the cleaners' results. The running total grows by
        // cacheTotalSize and the last-clean size is replaced by it.
        JunkDataManager.setTotalCleanedJunkSize(JunkDataManager.getTotalCleanedJunkSize() + cacheTotalSize);
        JunkDataManager.setLastCleanJunkSize(cacheTotalSize);
        JunkDataManager.setCleanValidInCurrentSession(true);
        JunkDataManager.setRealCleanInCurrentSession(true);
        JunkDataManager.updateRealCleanTime();
        // The cache objects are already copied into the local lists, so the cleaners below do not
        // depend on the shared list that is emptied here.
        JunkDataManager.getInstance().junkItems.clear();

        // Selected system caches are passed as a list. The success and per-item callbacks take no
        // action.
        SysCacheCleaner.InstanceHolder.getInstance().cleanList(cleanSysCaches, new SysCacheCleaner.ItemCallback() {
            @Override
            public void onItem(HSAppSysCache cache) {

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                new StringBuilder("HSAppSysCacheManager ExternalCache onFailed failCode:").append(errorCode).append(" failMsg:")
                        .append(errorMsg);
            }

            @Override
            public void onSuccess(List<HSAppSysCache> caches, long size) {

            }
        });

        // Internal cache cleaning is requested on every call, whatever was selected, and it takes
        // no list.
        SysCacheCleaner.InstanceHolder.getInstance().cleanInternalCache(new SysCacheCleaner.StatusCallback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                new StringBuilder("HSAppSysCacheManager InternalCache onFailed failCode:").append(errorCode).append(" failMsg:")
                        .append(errorMsg);
            }
        });

        // Each cleaner is started in turn without waiting for the previous one's callback.
        AppJunkCleaner.InstanceHolder.getInstance().cleanCaches(cleanAppCaches, new AppJunkCleaner.CleanCallback() {
            @Override
            public void onCleanFinished(List<HSAppJunkCache> caches, long size) {

            }

            @Override
            public void onCleanError(int errorCode, String errorMsg) {
                new StringBuilder("HSAppJunkCacheManager onFailed failCode:").append(errorCode).append(" failMsg:").append(errorMsg);
            }
        });

        PathFileCacheManager.InstanceHolder.getInstance().clean(hsPathFileCaches, new PathFileCacheManager.CleanCallback() {

            @Override
            public void onFinished(List<HSPathFileCache> cleanedCaches, long totalSize) {

            }

            @Override
            public void onStatus(int errorCode, String errorDes) {
                new StringBuilder("HSPathFileCacheManager onFailed failCode:").append(errorCode).append(" failMsg:").append(errorDes);
            }
        });

        // APK items are cleaned through the common file cache manager, which receives their single
        // cache objects.
        CommonFileCacheManager.InstanceHolder.getInstance().clean(hscommonFileCaches, new CommonFileCacheManager.CleanListener() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onProgressUpdated(int finished, int totalCount) {

            }

            @Override
            public void onSucceeded() {

            }

            @Override
            public void onFailed(int errorCode, String errorDes) {
                new StringBuilder("HSCommonFileCacheManager onFailed failCode:").append(errorCode).append(" failMsg:").append(errorDes);
            }
        });

        // Memory is cleaned only when the manager reports a memory clean as due and at least one
        // memory item was selected. The last-cleaned timestamp is updated before the clean starts,
        // not when it finishes.
        if (JunkDataManager.isMemoryCleanDue() && hsAppMemories.size() > 0) {
            JunkDataManager.updateLastCleanedMemoryTime();
            MemoryCleanManager.InstanceHolder.getInstance().cleanList(hsAppMemories, new MemoryCleanManager.ItemCleanCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onItemCleaned(HSAppMemory cache) {

                }

                @Override
                public void onFinished(List<HSAppMemory> caches, long size) {

                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    new StringBuilder("HSAppMemoryManager onFailed failCode:").append(errorCode).append(" failMsg:").append(errorMsg);
                }
            }, null);
        }
    }

    /**
     * With isHanlder true, the subtitle shows the last cleaned size; with false, it shows a
     * generic cleaned message. It first tries the promote ad screen, and only if that returns
     * false does it open PromoteListActivity with the same title, subtitle and entrance type 1.
     * The activity finishes in both cases.
     */
    final void showCleanedResult(boolean isHanlder) {
        String lastCleandSize = isHanlder
                ? getString(R.string.junk_done_sub_desc, new FileSize(JunkDataManager.getLastCleanJunkSize()).displayText)
                : getString(R.string.your_phone_cleaned);

        if (!PromoteHelper.tryToStartPromoteAdActivity2(this,
                1,
                getString(R.string.clean2),
                getString(R.string.optimized),
                lastCleandSize)) {
            Intent notifyIntent3 = new Intent(this, PromoteListActivity.class);
            notifyIntent3.putExtra("EXTRA_KEY_TOOL_BAR_TITLE", getString(R.string.clean2));
            notifyIntent3.putExtra("EXTRA_KEY_BACKGROUND_COLOR", 0xFF4285F4);
            notifyIntent3.putExtra("EXTRA_KEY_LABEL_TITLE", getString(R.string.optimized));
            notifyIntent3.putExtra("EXTRA_KEY_LABEL_SUBTITLE", lastCleandSize);
            notifyIntent3.putExtra("EXTRA_KEY_ENTRANCE_TYPE", 1);
            startActivity(notifyIntent3);
            overridePendingTransition(R.anim.slide_bottom_in, R.anim.keep_state_out);
        }
        finish();
    }

    /**
     * Runs the clean sequence shown on this screen. Touch on the list and the button's
     * clickability are turned off first, so the selection cannot change during the animation. The
     * clean count incremented here is what buildCategories compares against 2.
     */
    public final void dismissDialog() {
        recyclerView.setTouchable(false);
        cleanButton.setClickable(false);

        JunkDataManager.setCleanCount(JunkDataManager.getCleanCount() + 1);

        // Cancels a pending notification by its fixed id.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(665251);

        cleanButton.setText(getString(R.string.cleaning));

        // The header colour moves through the progress colours in reverse order by ARGB
        // interpolation, while the size counts down alongside it.
        ValueAnimator coloAnim = ValueAnimator.ofObject(new ArgbEvaluator(),
                (Object[]) reverseArray(JunkDataManager.getInstance().getProgressColors()));
        coloAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                final int color = (Integer) animator.getAnimatedValue();
                appBarLayout.setBackgroundColor(color);
            }
        });

        // The start value is captured here, before cleanJunkCaches clears the shared list, so the
        // animation begins from the size that was on screen. Each frame is formatted through
        // FileSize into a value and a unit.
        ValueAnimator sizeAnim = ValueAnimator.ofFloat(JunkDataManager.getInstance().getTotalJunkSize(), 0f);
        sizeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float floatValue = (Float) animator.getAnimatedValue();
                FileSize fileSizes = new FileSize((long) floatValue);
                sizeText.setText(fileSizes.valueText);
                unitText.setText(fileSizes.unit);
            }
        });
        // This sets the last-clean size that the end listener below reads. It must run before the
        // animation ends.
        cleanJunkCaches();

        // Both animators share the 1200 ms duration. At the end, the listener takes the same steps
        // as showCleanedResult(true): promote ad first, otherwise the promote list, and then
        // finish.
        AnimatorSet set = new AnimatorSet();
        set.setDuration(1200).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                FileSize lastCleaned = new FileSize(JunkDataManager.getLastCleanJunkSize());
                if (!PromoteHelper.tryToStartPromoteAdActivity2(JunkDetailActivity.this,
                        1,
                        getString(R.string.clean2),
                        getString(R.string.optimized),
                        getString(R.string.junk_done_sub_desc, lastCleaned.displayText))) {
                    Intent notifyIntent3 = new Intent(JunkDetailActivity.this, PromoteListActivity.class);
                    notifyIntent3.putExtra("EXTRA_KEY_TOOL_BAR_TITLE", getString(R.string.clean2));
                    notifyIntent3.putExtra("EXTRA_KEY_BACKGROUND_COLOR", 0xFF4285F4);
                    notifyIntent3.putExtra("EXTRA_KEY_LABEL_TITLE", getString(R.string.optimized));
                    notifyIntent3.putExtra("EXTRA_KEY_LABEL_SUBTITLE", getString(R.string.junk_done_sub_desc, lastCleaned.displayText));
                    notifyIntent3.putExtra("EXTRA_KEY_ENTRANCE_TYPE", 1);
                    startActivity(notifyIntent3);
                    overridePendingTransition(R.anim.slide_bottom_in, R.anim.keep_state_out);
                }
                finish();
            }
        });
        set.playTogether(coloAnim, sizeAnim);
        set.start();

        // The visible rows slide left by their own width and fade out, with staggered starts. For
        // example, with 4 children the delay is 1000 / 4 = 250 ms, so rows start at 0, 250, 500
        // and 750 ms, each animating for 500 ms. Integer division gives 333 ms for 3 children.
        // With no children the delay is 0 and the loop is skipped, so there is no division by
        // zero.
        long delay = recyclerView.getChildCount() == 0 ? 0 : 1000 / recyclerView.getChildCount();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View childView = recyclerView.getChildAt(i);
            childView.animate().translationX(-childView.getWidth()).setDuration(500).setStartDelay(i * delay).start();
            childView.animate().alpha(0).setDuration(500).setStartDelay(i * delay).start();
        }

        // This button-click counter is kept in JunkPrefs and logged with the event. It is separate
        // from the clean count in JunkDataManager.
        int cleanCount = 1 + JunkPrefs.getInt("PREF_CLEAN_BUTTON_CLICK");
        JunkPrefs.putInt("PREF_CLEAN_BUTTON_CLICK", cleanCount);
        Analytics.logEventWithKeyValues("Clean_DetailPage_BtnClean_Clicked", "Times", String.valueOf(cleanCount));
    }

    /**
     * Replaces the adapter's whole data set with a freshly built tree, passing false for the
     * adapter's animate flag.
     */
    public final void updateItems() {
        adapter.updateDataSet(buildCategories(), false);
    }

    /**
     * Rebuilds the list, then resets the header size and colour from the manager's current totals.
     */
    final void refreshSummary() {
        updateItems();

        FileSize fileSize = new FileSize(JunkDataManager.getInstance().getTotalJunkSize());
        sizeText.setText(fileSize.valueText);
        unitText.setText(fileSize.unit);
        appBarLayout.setBackgroundColor(JunkDataManager.getInstance().getProgressColor());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junk_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white_primary));
        toolbar.setTitle(getString(R.string.clean2));

        // The back arrow is tinted white with SRC_ATOP so only its drawn pixels take the colour.
        VectorDrawableCompat drawableRes = VectorDrawableCompat.create(getResources(), R.drawable.ic_arrow_back_black, null);
        drawableRes.setColorFilter(getResources().getColor(R.color.white_primary), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(drawableRes);
        setSupportActionBar(toolbar);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = (TouchableRecycleView) findViewById(R.id.recycler_view);
        junkLabel = (TextView) findViewById(R.id.pop_junk_label);
        sizeText = (TextView) findViewById(R.id.pop_junk_size);
        unitText = (TextView) findViewById(R.id.pop_junk_unit);
        cleanButton = (Button) findViewById(R.id.clean_button);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);

        // With nothing to clean, a zero-size clean is recorded and the result screen is opened.
        // finish only schedules the close, so the rest of onCreate still runs and sets up the
        // views.
        if (JunkDataManager.getInstance().getTotalJunkSize() <= 0) {
            JunkDataManager.setLastCleanJunkSize(0L);
            JunkDataManager.setCleanValidInCurrentSession(true);
            JunkDataManager.setRealCleanInCurrentSession(true);
            JunkDataManager.updateRealCleanTime();
            showCleanedResult(false);
        }

        FileSize junkSize = new FileSize(JunkDataManager.getInstance().getTotalJunkSize());
        sizeText.setText(junkSize.valueText);
        unitText.setText(junkSize.unit);
        appBarLayout.setBackgroundColor(JunkDataManager.getInstance().getProgressColor());

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // percentage is 1 with the bar fully expanded and falls linearly as it collapses,
                // reaching 0 at 100 px short of the full scroll range. For example, with a range
                // of 400 and an offset of -150: 1 - 150 / 300 = 0.5. That gives a scale of 0.75 ×
                // 0.5 + 0.25 = 0.625, the size text moving down 30 px, the unit moving left 45 px,
                // and all three labels at half alpha.
                float percentage = 1 - (float) Math.abs(offset) / (appBarLayout.getTotalScrollRange() - 100);
                float realSacle = 0.75f * percentage + 0.25f;
                sizeText.setTranslationY(60 * (1 - percentage));
                unitText.setTranslationX(-90 * (1 - percentage));
                sizeText.setScaleX(realSacle);
                sizeText.setScaleY(realSacle);
                junkLabel.setAlpha(percentage);
                sizeText.setAlpha(percentage);
                unitText.setAlpha(percentage);

            }
        });

        // Rows animate in while scrolling in both directions, using a 375 ms fast-out-slow-in
        // curve.
        adapter = new FlexibleAdapter<>(buildCategories());
        AnimatorAdapter animatorAdapter = adapter.setAnimationOnReverseScrolling(true).setAnimationOnScrolling(true);
        animatorAdapter.setAnimationDuration(375L);
        animatorAdapter.setAnimationInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        recyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Returns false so the list still receives every touch. The first touch only turns off
        // scroll animation for rows that bind afterwards and, on Lollipop or later, raises the app
        // bar elevation.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (!userTouched) {
                    userTouched = true;
                    adapter.setAnimationOnScrolling(false);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        appBarLayout.setElevation(DisplayUtils.getDimension2(R.dimen.elevation_app_bar));
                    }
                }
                return false;
            }
        });
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The overlay path is needed only if at least one selected item is SYSTEM_JUNK.
                // The loop stops at the first match.
                boolean needAccessibility = false;

                for (JunkItem item : JunkDataManager.getInstance().junkItems) {
                    if (item.getType().equals("SYSTEM_JUNK")
                            && item.isSelected()) {
                        needAccessibility = true;
                        break;
                    }
                }
                if (needAccessibility & VersionUtils.isAtLeastMarshmallow()) {
                    // With accessibility enabled, the floating JunkCleanDialog is prepared. It
                    // gets a fresh adapter from its own items with 175 ms row animations, and its
                    // own item animator with a 90 ms move and a 180 ms remove. Its list fades in,
                    // and a 0 to 1 animator over 375 ms drives the dialog's show listeners.
                    if (PermissionUtils.isAccessibilityEnabled()) {
                        JunkCleanDialog windows = new JunkCleanDialog(JunkDetailActivity.this);
                        windows.isDismissed = false;
                        windows.adapter = new FlexibleAdapter<>(windows.buildItems());
                        AnimatorAdapter windowsAnimatorAdapter = windows.adapter.setAnimationOnReverseScrolling(true).setAnimationOnScrolling(true);
                        windowsAnimatorAdapter.setAnimationDuration(175L);
                        windowsAnimatorAdapter.setAnimationInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
                        windows.recyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(windows.context));
                        RecyclerView.ItemAnimator itemAnimator = windows.new CleanItemAnimator();
                        itemAnimator.setMoveDuration(90L);
                        itemAnimator.setRemoveDuration(180L);
                        windows.recyclerView.setItemAnimator(itemAnimator);
                        windows.recyclerView.setAdapter(windows.adapter);
                        windows.recyclerView.setAlpha(0.0F);
                        windows.recyclerView.animate().alpha(1.0F).setDuration(375L).start();
                        ValueAnimator showAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
                        showAnimator.setDuration(375L);
                        showAnimator.addUpdateListener(windows.new ShowUpdateListener());
                        showAnimator.addListener(windows.new ShowListener());
                        showAnimator.start();

                        // floating system window shown above other apps while cleaning
                        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                        // TYPE_PHONE places the window above other apps. NOT_TOUCH_MODAL with
                        // NOT_FOCUSABLE lets touches outside it reach the windows below and keeps
                        // key focus away from it. KEEP_SCREEN_ON holds the display awake, and
                        // hardware acceleration is requested from API 18 on.
                        params.type = WindowManager.LayoutParams.TYPE_PHONE;
                        params.format = 1;
                        if (Build.VERSION.SDK_INT >= 18) {
                            params.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
                        }
                        params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                        params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                        params.screenOrientation = 1;
                        // On success the handler returns here; if addView is refused,
                        // JunkCleanActivity is opened below. The state is set to 1 only when
                        // addView succeeds.
                        try {
                            windows.windowManager.addView(windows.rootView, params);
                            windows.state = 1;
                            return;
                        } catch (SecurityException | WindowManager.BadTokenException e) {
                            e.toString();
                        }
                    }
                }

                // This is reached when no selected system junk needs accessibility, on versions
                // before Marshmallow, when accessibility is off, or when addView was refused.
                // JunkCleanActivity opens with no transition and this screen closes.
                Intent intent = new Intent(JunkDetailActivity.this, JunkCleanActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                JunkDetailActivity.this.finish();
            }
        });
        // The initial button state uses the same rule as the observer's onChanged: the label is
        // the clean text plus the selected size, and the button is grey and unclickable at zero or
        // below. The two places must stay in step.
        long selectedJunkSize = JunkDataManager.getInstance().getSelectedJunkSize();
        FileSize selectedSize = new FileSize(selectedJunkSize);
        cleanButton.setText(getString(R.string.clean1) + " " + selectedSize.displayText);
        if (selectedJunkSize <= 0) {
            cleanButton.setBackgroundColor(DisplayUtils.getColor2(R.color.black_disable));
            cleanButton.setClickable(false);
        } else {
            cleanButton.setBackgroundResource(R.drawable.button_foot);
            cleanButton.setClickable(true);
        }

        // The list and the button start invisible and fade in together over 375 ms.
        recyclerView.setAlpha(0);
        cleanButton.setAlpha(0);
        recyclerView.animate().alpha(1).setDuration(375).start();
        cleanButton.animate().alpha(1).setDuration(375).start();

        ValueAnimator backAnims = ValueAnimator.ofObject(new ArgbEvaluator(), DisplayUtils.getColor2(R.color.window_background), 0xF0F0F0);

        backAnims.setDuration(375).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                final int color = (int) animator.getAnimatedValue();
                ((View) recyclerView.getParent()).setBackgroundColor(color);
            }
        });

        // Only onChanged is overridden, so the button refreshes on whole-data-set change
        // notifications but not on the ranged item notifications, whose default handlers do
        // nothing.
        scrollListener = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                long selectedJunkSize = JunkDataManager.getInstance().getSelectedJunkSize();
                FileSize sizes = new FileSize(selectedJunkSize);
                cleanButton.setText(getString(R.string.clean1) + " " + sizes.displayText);
                if (selectedJunkSize <= 0) {
                    cleanButton.setBackgroundColor(DisplayUtils.getColor2(R.color.black_disable));
                    cleanButton.setClickable(false);
                } else {
                    cleanButton.setBackgroundResource(R.drawable.button_foot);
                    cleanButton.setClickable(true);
                }
            }
        };

        adapter.registerAdapterDataObserver(scrollListener);
        // Preloads promote ads for entrance type 1, the same type both result paths pass when they
        // open the promote screens.
        PromoteHelper.preLoadPromoteAds(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the observer added in onCreate so the adapter no longer calls back into this
        // destroyed activity's views.
        adapter.unregisterAdapterDataObserver(scrollListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow only closes this screen, and the event is still passed on to
            // the superclass.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When the screen was opened from a scan, leaving it stamps the shared data as freshly
        // updated.
        if (getIntent().getBooleanExtra("EXTRA_FROM_JUNK_SCAN", false)) {
            JunkDataManager.getInstance().lastUpdateTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // When the screen was not opened from a scan and the manager reports its data as expired,
        // the screen closes instead of showing that data.
        if ((!getIntent().getBooleanExtra("EXTRA_FROM_JUNK_SCAN", false))
                && JunkDataManager.getInstance().isDataExpired()) {
            finish();
        }
    }

}
