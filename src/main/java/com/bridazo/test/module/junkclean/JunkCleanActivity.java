package com.bridazo.test.module.junkclean;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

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
import com.bridazo.test.common.FileSize;
import com.bridazo.test.module.junkclean.data.JunkDataManager;
import com.bridazo.test.module.junkclean.items.ApkJunkItem;
import com.bridazo.test.module.junkclean.items.AppJunkItem;
import com.bridazo.test.module.junkclean.items.JunkItem;
import com.bridazo.test.module.junkclean.items.MemoryJunkItem;
import com.bridazo.test.module.junkclean.items.PathRuleJunkItem;
import com.bridazo.test.module.junkclean.items.SystemJunkItem;
import com.bridazo.test.module.promote.PromoteHelper;
import com.bridazo.test.module.promote.promotelist.PromoteListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The clean the detail page opens. The selected junk is recorded as cleaned (its total is what the
 * result shows, as on the detail page) and handed to the cleaners, while the size counts down and
 * the items' names pass by. Once the count is down and every cleaner has answered, the freed size
 * shows and the result page opens: a promote ad if one starts, otherwise the promote list.
 */
public class JunkCleanActivity extends BaseDialogActivity {
    /**
     * The count-down, and how long the freed size stays before the result page.
     */
    private static final long COUNTDOWN_DURATION = 1200;
    private static final long RESULT_DELAY = 800;

    private TextView sizeText;
    private TextView unitText;
    private TextView labelText;
    private TextView itemText;
    private final Handler handler = new Handler();

    private long cleanedSize;
    private final List<String> itemNames = new ArrayList<>();
    /**
     * Cleaners that have not answered yet.
     */
    private int pendingCleaners;
    private boolean countdownDone;
    private boolean resultShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junk_clean);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white_primary));
        toolbar.setTitle(getString(R.string.clean2));
        VectorDrawableCompat navigationIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_arrow_back_black, null);
        navigationIcon.setColorFilter(getResources().getColor(R.color.white_primary), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(navigationIcon);
        setSupportActionBar(toolbar);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sizeText = (TextView) findViewById(R.id.junk_clean_size);
        unitText = (TextView) findViewById(R.id.junk_clean_unit);
        labelText = (TextView) findViewById(R.id.junk_clean_label);
        itemText = (TextView) findViewById(R.id.junk_clean_item);
        findViewById(R.id.junk_clean_root).setBackgroundColor(JunkDataManager.getInstance().getProgressColor());

        startClean();
        startCountdown();
    }

    /**
     * Hands each kind of selected junk to its cleaner. Memory is cleaned only when due, as on the
     * detail page; the apps' internal cache is cleared on every clean.
     */
    private void startClean() {
        List<HSAppSysCache> sysCaches = new ArrayList<>();
        List<HSAppJunkCache> appCaches = new ArrayList<>();
        List<HSPathFileCache> pathCaches = new ArrayList<>();
        List<HSCommonFileCache> apkFiles = new ArrayList<>();
        List<HSAppMemory> memories = new ArrayList<>();
        for (JunkItem item : JunkDataManager.getInstance().junkItems) {
            if (!item.isSelected()) {
                continue;
            }
            cleanedSize += item.getSize();
            itemNames.add(item.getDescription());
            switch (item.getType()) {
                case "SYSTEM_JUNK":
                    sysCaches.add(((SystemJunkItem) item).sysCache);
                    break;
                case "APP_JUNK":
                    appCaches.addAll(((AppJunkItem) item).caches);
                    break;
                case "PATH_RULE_JUNK":
                    pathCaches.add(((PathRuleJunkItem) item).pathCache);
                    break;
                case "APK_JUNK":
                    apkFiles.add(((ApkJunkItem) item).cache);
                    break;
                case "MEMORY_JUNK":
                    memories.add(((MemoryJunkItem) item).memory);
                    break;
            }
        }
        JunkDataManager.setTotalCleanedJunkSize(JunkDataManager.getTotalCleanedJunkSize() + cleanedSize);
        JunkDataManager.setLastCleanJunkSize(cleanedSize);
        JunkDataManager.setCleanValidInCurrentSession(true);
        JunkDataManager.setRealCleanInCurrentSession(true);
        JunkDataManager.updateRealCleanTime();
        JunkDataManager.getInstance().junkItems.clear();

        if (!sysCaches.isEmpty()) {
            pendingCleaners++;
            SysCacheCleaner.InstanceHolder.getInstance().cleanList(sysCaches, new SysCacheCleaner.ItemCallback() {
                @Override
                public void onItem(HSAppSysCache sysCache) {
                }

                @Override
                public void onSuccess(List<HSAppSysCache> list, long size) {
                    onCleanerDone();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    onCleanerDone();
                }
            });
        }
        SysCacheCleaner.InstanceHolder.getInstance().cleanInternalCache(new SysCacheCleaner.StatusCallback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
            }
        });
        if (!appCaches.isEmpty()) {
            pendingCleaners++;
            AppJunkCleaner.InstanceHolder.getInstance().cleanCaches(appCaches, new AppJunkCleaner.CleanCallback() {
                @Override
                public void onCleanFinished(List<HSAppJunkCache> cacheList, long size) {
                    onCleanerDone();
                }

                @Override
                public void onCleanError(int errorCode, String errorInfo) {
                    onCleanerDone();
                }
            });
        }
        if (!pathCaches.isEmpty()) {
            pendingCleaners++;
            PathFileCacheManager.InstanceHolder.getInstance().clean(pathCaches, new PathFileCacheManager.CleanCallback() {
                @Override
                public void onStatus(int status, String paramsDesc) {
                    onCleanerDone();
                }

                @Override
                public void onFinished(List<HSPathFileCache> cleanList, long cleanSize) {
                    onCleanerDone();
                }
            });
        }
        if (!apkFiles.isEmpty()) {
            pendingCleaners++;
            CommonFileCacheManager.InstanceHolder.getInstance().clean(apkFiles, new CommonFileCacheManager.CleanListener() {
                @Override
                public void onStarted() {
                }

                @Override
                public void onProgressUpdated(int processedCount, int totalCount) {
                }

                @Override
                public void onSucceeded() {
                    onCleanerDone();
                }

                @Override
                public void onFailed(int code, String message) {
                    onCleanerDone();
                }
            });
        }
        if (JunkDataManager.isMemoryCleanDue() && !memories.isEmpty()) {
            JunkDataManager.updateLastCleanedMemoryTime();
            pendingCleaners++;
            MemoryCleanManager.InstanceHolder.getInstance().cleanList(memories, new MemoryCleanManager.ItemCleanCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onItemCleaned(HSAppMemory item) {
                }

                @Override
                public void onError(int errorCode, String msg) {
                    onCleanerDone();
                }

                @Override
                public void onFinished(List<HSAppMemory> processed, long recoverSize) {
                    onCleanerDone();
                }
            }, null);
        }
    }

    /**
     * The size counts down to 0 while the cleaned items' names pass by.
     */
    private void startCountdown() {
        ValueAnimator countdown = ValueAnimator.ofFloat(cleanedSize, 0f);
        countdown.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                FileSize size = new FileSize(((Float) animation.getAnimatedValue()).longValue());
                sizeText.setText(size.valueText);
                unitText.setText(size.unit);
                if (!itemNames.isEmpty()) {
                    int index = Math.min(itemNames.size() - 1, (int) (animation.getAnimatedFraction() * itemNames.size()));
                    itemText.setText(itemNames.get(index));
                }
            }
        });
        countdown.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                countdownDone = true;
                showCleanedSize();
            }
        });
        countdown.setInterpolator(new AccelerateDecelerateInterpolator());
        countdown.setDuration(COUNTDOWN_DURATION).start();
    }

    private void onCleanerDone() {
        pendingCleaners--;
        showCleanedSize();
    }

    /**
     * Once the count is down and all cleaners have answered: the freed size, then the result page.
     */
    private void showCleanedSize() {
        if (!countdownDone || pendingCleaners > 0 || resultShown) {
            return;
        }
        resultShown = true;
        final FileSize freed = new FileSize(cleanedSize);
        sizeText.setText(freed.valueText);
        unitText.setText(freed.unit);
        labelText.setText(getString(R.string.junk_clean_freed));
        itemText.setText("");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                String subtitle = getString(R.string.junk_done_sub_desc, freed.displayText);
                if (!PromoteHelper.tryToStartPromoteAdActivity2(JunkCleanActivity.this, 1,
                        getString(R.string.clean2), getString(R.string.optimized), subtitle)) {
                    Intent intent = new Intent(JunkCleanActivity.this, PromoteListActivity.class);
                    intent.putExtra("EXTRA_KEY_TOOL_BAR_TITLE", getString(R.string.clean2));
                    intent.putExtra("EXTRA_KEY_BACKGROUND_COLOR", 0xFF4285F4);
                    intent.putExtra("EXTRA_KEY_LABEL_TITLE", getString(R.string.optimized));
                    intent.putExtra("EXTRA_KEY_LABEL_SUBTITLE", subtitle);
                    intent.putExtra("EXTRA_KEY_ENTRANCE_TYPE", 1);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_bottom_in, R.anim.keep_state_out);
                }
                finish();
            }
        }, RESULT_DELAY);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
