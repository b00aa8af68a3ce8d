package com.bridazo.test.module.memoryboost.normalboost.onetapboost;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tormerio.device.clean.memory.HSAppMemory;
import com.tormerio.device.clean.memory.MemoryCleanManager;
import com.bridazo.test.BaseDialogActivity;
import com.bridazo.test.R;
import com.bridazo.test.common.FileSize;
import com.bridazo.test.common.MemoryUtils;
import com.bridazo.test.common.SystemInfo;
import com.bridazo.test.module.memoryboost.normalboost.MemoryBoostProvider;

import java.util.List;

/**
 * The "one tap boost" home-screen shortcut, a screen without a window of its own: it scans the
 * running apps as the boost tab does (leaving out the ignore list, launchers and input methods),
 * cleans all it found in one go, records the clean for the session as the boost screen does, tells
 * the freed memory in a toast and closes.
 */
public class OneTapBoostActivity extends BaseDialogActivity {
    /**
     * Memory in use (bytes) when the scan ended, just before the clean.
     */
    private long memorySizeBeforeClean;

    private final MemoryCleanManager.ItemCleanCallback cleanCallback = new MemoryCleanManager.ItemCleanCallback() {
        @Override
        public void onStart() {
        }

        @Override
        public void onItemCleaned(HSAppMemory item) {
        }

        @Override
        public void onError(int errorCode, String msg) {
            // Code 3: the scan found nothing to clean, which the boost screen also counts as a
            // clean done.
            if (errorCode == 3) {
                recordClean(0);
                Toast.makeText(OneTapBoostActivity.this, R.string.memory_optimized, Toast.LENGTH_SHORT).show();
            }
            finish();
        }

        @Override
        public void onFinished(List<HSAppMemory> processed, long recoverSize) {
            recordClean(recoverSize);
            Toast.makeText(OneTapBoostActivity.this,
                    getString(R.string.one_tap_boost_freed, new FileSize(recoverSize).displayText), Toast.LENGTH_SHORT).show();
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MemoryBoostProvider.setMemoryRealCleanCount(MemoryBoostProvider.getMemoryRealCleanCount() + 1);

        List<String> ignoreList = MemoryBoostProvider.getIgnoreList(this);
        ignoreList.addAll(SystemInfo.getLauncherPackages());
        ignoreList.addAll(SystemInfo.getInputMethodPackages());
        final MemoryCleanManager manager = MemoryCleanManager.InstanceHolder.getInstance();
        manager.removeWhiteList(ignoreList);
        manager.startClean(false, true, new MemoryCleanManager.CleanCallback() {
            @Override
            public void onError(int errorCode, String msg) {
                finish();
            }

            @Override
            public void onFinished(List<HSAppMemory> processed, long recoverSize) {
                memorySizeBeforeClean = MemoryUtils.getTotalMemory() - MemoryUtils.getAvailableMemory();
                manager.cleanList(processed, cleanCallback, null);
            }
        });
    }

    /**
     * The same record as the boost screen's: the session has a clean, its time and size, the
     * memory in use before it and the percent in use after it; the notification toggle is told.
     */
    private void recordClean(long cleanedSize) {
        MemoryBoostProvider.setMemorySizeBeforeClean(memorySizeBeforeClean);
        MemoryBoostProvider.setMemoryCleanValidInCurrentSession(true);
        MemoryBoostProvider.setMemoryRealCleanInCurrentSession(true);
        MemoryBoostProvider.setMemoryRealCleanTime();
        MemoryBoostProvider.setLastCleanedSize(cleanedSize);
        long totalMemory = MemoryUtils.getTotalMemory();
        if (totalMemory > 0) {
            MemoryBoostProvider.setMemoryRealCleanResultPercent((int) ((memorySizeBeforeClean - cleanedSize) * 100 / totalMemory));
        }

        Intent intent = new Intent("notification_toggle.ACTION_BOOST_DONE");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
