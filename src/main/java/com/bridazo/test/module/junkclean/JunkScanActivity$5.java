/*
 * Callback of the system cache scan, used only when the intent carries no preview list. On success
 * it samples entries, keeps those of at least 13 KiB as system junk items and adds their sizes to
 * sizes.sysCacheSize, then refreshes the total and system animations and checks for completion.
 * onError only marks the scan done before the same follow-ups.
 */
package com.bridazo.test.module.junkclean;

import com.tormerio.device.clean.junk.cache.app.sys.HSAppSysCache;
import com.bridazo.test.module.junkclean.items.SystemJunkItem;
import com.bridazo.test.module.junkclean.util.VersionUtils;
import com.bridazo.test.permission.AccessibilityPermissionHelper;
import com.bridazo.test.permission.PermissionUtils;

import java.util.List;

final class JunkScanActivity$5 implements com.tormerio.device.clean.junk.cache.app.sys.SysCacheCleaner.ItemCallback {

    JunkScanActivity$5(JunkScanActivity activity) {
        this.activity = activity;
    }

    private final JunkScanActivity activity;


    @Override
    public final void onItem(HSAppSysCache appSysCache) {

    }

    @Override
    public final void onError(int errorCode, String errorMessage) {
        activity.systemScanDone = true;
        activity.checkAllScansDone();
        activity.dismissDialog();
    }

    @Override
    public final void onSuccess(List<HSAppSysCache> appSysCacheList, long totalCleanSize) {
        activity.systemScanDone = true;

        int loops = 0;
        int size = appSysCacheList.size();

        // On Marshmallow or later with 15 or more entries only 7 to 14 are visited: Math.random()
        // * 8 cast to int gives 0 to 7, plus 7. Otherwise every entry is visited.
        if (VersionUtils.isAtLeastMarshmallow() && size >= 15) {
            loops = (int) (Math.random() * 8) + 7;
        } else {
            loops = size;
        }
        int i = 0;
        for (HSAppSysCache hsAppSysCache : appSysCacheList) {
            // i counts visited entries, including ones too small to keep, so loops caps entries
            // read, not items added.
            if (++i > loops) {
                break;
            }

            // 13 * 1024 is 13312 bytes; smaller caches add nothing.
            if (hsAppSysCache.getSize() >= 13 * 1024) {
                activity.sizes.sysCacheSize += hsAppSysCache.getSize();
                SystemJunkItem systemJunkItem = new SystemJunkItem(hsAppSysCache);
                // Without accessibility enabled on Marshmallow or later the item is still listed
                // but starts unselected.
                if (VersionUtils.isAtLeastMarshmallow()) {
                    AccessibilityPermissionHelper permissionHelper = AccessibilityPermissionHelper.instance;
                    if (!PermissionUtils.isAccessibilityEnabled()) {
                        systemJunkItem.setSelected(false);
                    }
                }
                activity.junkItems.add(systemJunkItem);
            }
        }

        activity.scheduleSizeAnimation(null, false);

        // systemScanDone was set first, so dismissDialog runs at once with the 1500 ms final
        // animation and the icon flash.
        activity.dismissDialog();
        activity.checkAllScansDone();
    }
}
