/*
 * Deletes every cached file in a given list on a background task, publishing one progress update
 * per file and returning the list of files it processed.
 */
package com.tormerio.device.clean.junk.cache.nonapp.commonrule.cleantask;

import com.tormerio.device.clean.junk.cache.nonapp.commonrule.HSCommonFileCache;
import com.tormerio.device.common.task.BackgroundTask;
import com.tormerio.device.common.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**************************************
 * 删除指定缓存任务
 * 
 */
public final class CacheCleanTask extends BackgroundTask<List<HSCommonFileCache>, CleanProgress, List<HSCommonFileCache>> {

    public CacheCleanTask(Callback<CleanProgress, List<HSCommonFileCache>> callback) {
        super(callback);
    }

    /**************************************
     * 删除文件
     */
    @Override
    protected List<HSCommonFileCache> doInBackground(List<HSCommonFileCache>... params) {
        int processCount = 0;
        List<HSCommonFileCache> fileList = new ArrayList<HSCommonFileCache>();
        // Only the first argument list is used; with no arguments the loop does nothing and an
        // empty list is returned.
        if (params != null && params.length > 0) {
            fileList.addAll(params[0]);
        }
        int totalCount = fileList.size();
        List<HSCommonFileCache> deleteList = new ArrayList<HSCommonFileCache>();
        for (HSCommonFileCache file : fileList) {
            try {
                FileUtils.deleteFileAtPath(file.path);
            } catch (Exception e) {
                new StringBuilder("err:").append(e);
            }
            // The entry is added even when deletion threw, so the result holds every attempted
            // file, not only confirmed deletions.
            deleteList.add(file);
            // The counter is incremented before use, so updates run from 1 to totalCount, e.g.
            // 1/3, 2/3, 3/3.
            publishProgress(new CleanProgress(++processCount, totalCount, file));
        }
        return deleteList;
    }
}
