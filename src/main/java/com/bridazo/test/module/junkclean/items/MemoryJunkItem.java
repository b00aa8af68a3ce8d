/*
 * Adapts one HSAppMemory entry to JunkItem under the type MEMORY_JUNK, passing its package name,
 * label and size through.
 */
package com.bridazo.test.module.junkclean.items;

import com.tormerio.device.clean.memory.HSAppMemory;

public final class MemoryJunkItem extends JunkItem {
    /**
     * Each getter reads this object at call time, so the item reports the entry's current values.
     */
    public HSAppMemory memory;

    public MemoryJunkItem(HSAppMemory memory) {
        this.memory = memory;
    }

    @Override
    public final String getName() {
        return this.memory.packageName;
    }

    @Override
    public final String getDescription() {
        return this.memory.getLabel();
    }

    @Override
    public final String getType() {
        return "MEMORY_JUNK";
    }

    @Override
    public final long getSize() {
        return this.memory.getSize();
    }
}
