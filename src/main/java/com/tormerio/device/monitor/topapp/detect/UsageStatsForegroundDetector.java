/*
 * Finds the package of the most recent MOVE_TO_FOREGROUND usage event. It queries windows three
 * poll intervals long and steps back one window at a time until a window holds such an event.
 * After the first empty window it scans the whole history before that point once, and returns ""
 * if that history has no such event either. The UsageStatsManager is fetched on first use and
 * cached on the instance, and hasForegroundEventBefore depends on that having happened.
 */
package com.tormerio.device.monitor.topapp.detect;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.device.monitor.topapp.TopAppManager;

public final class UsageStatsForegroundDetector {

    private UsageStatsManager usageStatsManager;

    public final String getForegroundPackageName() {

        String packageName = null;
        try {
            long now = System.currentTimeMillis();
            boolean checked = false;
            while (true) {
                packageName = "";
                UsageEvents.Event lastEvent = null;
                if (Build.VERSION.SDK_INT >= 21) {
                    if (usageStatsManager == null) {
                        usageStatsManager = (UsageStatsManager) AppFramework.getContext().getSystemService(Context.USAGE_STATS_SERVICE);
                    }
                    // With pollIntervalMs = 1000 the first window is [now-3000, now], the next
                    // [now-6000, now-3000], and so on.
                    UsageEvents usageEvents = usageStatsManager.queryEvents(now - TopAppManager.pollIntervalMs * 3L, now);
                    while (usageEvents.hasNextEvent()) {
                        // A fresh Event is needed on each pass because lastEvent keeps a
                        // reference, and reusing one object would let later events overwrite the
                        // saved one.
                        UsageEvents.Event tmpEvent = new UsageEvents.Event();
                        usageEvents.getNextEvent(tmpEvent);
                        // The last matching event read from the window wins, so the newest
                        // foreground switch is reported.
                        if (UsageEvents.Event.MOVE_TO_FOREGROUND == tmpEvent.getEventType()) {
                            lastEvent = tmpEvent;
                        }
                    }

                    if (lastEvent != null) {
                        packageName = lastEvent.getPackageName();
                    } else {
                        packageName = "";
                    }
                } else {
                    packageName = "";
                }

                // look further back in time until a foreground event is found
                now -= TopAppManager.pollIntervalMs * 3L;

                if (!TextUtils.isEmpty(packageName)) {
                    break;
                }
                // With no foreground event at all before this window, stepping back would never end.
                if (!checked) {
                    // The full-history check runs only once, after the first empty window; now has
                    // already moved back, so it covers everything before that window.
                    checked = true;
                    if (!hasForegroundEventBefore(now)) {
                        return "";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Before API 21 the loop ends with "" because hasForegroundEventBefore returns false; an
        // exception during a query also leaves "".
        return packageName;
    }

    private boolean hasForegroundEventBefore(long end) {
        // Before 21 there are no usage events. From 21 on, the window search above has already
        // fetched usageStatsManager.
        if (Build.VERSION.SDK_INT < 21) {
            return false;
        }
        UsageEvents usageEvents = usageStatsManager.queryEvents(0, end);
        // One Event object is reused here because only its type is read and nothing is kept.
        UsageEvents.Event event = new UsageEvents.Event();
        while (usageEvents.hasNextEvent()) {
            usageEvents.getNextEvent(event);
            if (UsageEvents.Event.MOVE_TO_FOREGROUND == event.getEventType()) {
                return true;
            }
        }
        return false;
    }

}
