package com.tormerio.device.clean.junk.cache.nonapp.commonrule.cleantask;

import com.tormerio.device.clean.junk.cache.nonapp.commonrule.HSCommonFileCache;
import com.tormerio.device.common.task.BackgroundTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Relays the common-rule scan to the cleaner's listeners: the start, each file, then every file
 * found (the task groups them by type) and their total size. A task error becomes code 1 for a
 * cancel and 4 otherwise.
 */
public final class CommonRuleCacheCleaner$1 implements BackgroundTask.Callback<CleanProgress, Map<String, List<HSCommonFileCache>>> {
    final CommonRuleCacheCleaner cleaner;

    public CommonRuleCacheCleaner$1(CommonRuleCacheCleaner cleaner) {
        this.cleaner = cleaner;
    }

    @Override
    public final void onPreExecute() {
        cleaner.started();
    }

    @Override
    public final void onProgress(CleanProgress progress) {
        cleaner.progress(progress);
    }

    @Override
    public final void onResult(Map<String, List<HSCommonFileCache>> filesByType) {
        List<HSCommonFileCache> files = new ArrayList<>();
        long size = 0;
        for (List<HSCommonFileCache> typeFiles : filesByType.values()) {
            for (HSCommonFileCache file : typeFiles) {
                files.add(file);
                size += file.size;
            }
        }
        cleaner.succeed(files, size);
    }

    @Override
    public final void onError(int type, Exception e) {
        cleaner.fail(type == 1 ? 1 : 4, e.getMessage());
    }
}
