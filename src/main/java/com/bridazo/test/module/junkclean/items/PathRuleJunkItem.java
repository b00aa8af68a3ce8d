/*
 * Wraps a path-rule file cache: the full path is the name, and the cache size is the item size.
 */
package com.bridazo.test.module.junkclean.items;

import com.tormerio.device.clean.junk.cache.nonapp.pathrule.HSPathFileCache;

public final class PathRuleJunkItem extends JunkItem {
    public HSPathFileCache pathCache;

    public PathRuleJunkItem(HSPathFileCache cache) {
        pathCache = cache;
    }

    @Override
    public final String getName() {
        return pathCache.path;
    }

    @Override
    public final String getDescription() {
        // The text after the last slash: /sdcard/tmp/log.txt gives log.txt. String.split drops
        // trailing empty parts, so a/b/ gives b.
        String[] names = pathCache.path.split("/");
        return names[names.length - 1];
    }

    @Override
    public final String getType() {
        return "PATH_RULE_JUNK";
    }

    @Override
    public final long getSize() {
        return pathCache.size;
    }
}
