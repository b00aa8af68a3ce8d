/*
 * Process-wide singleton holding the current AbilityInfo and the last update time, backed by the
 * Preferences keys avl_ability_id and avl_last_update. State is read lazily: getAbility,
 * setAbility and getLastUpdate call loadState first, which fills the fields from preferences only
 * while ability is still null. Changes are written back through saveState, and per-id switch
 * results live under their own formatted keys.
 */
package com.cyroza.engine.update;

import com.cyroza.engine.common.util.Preferences;
import com.cyroza.engine.config.EngineConfig;
import com.cyroza.engine.content.EngineContext;

import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class AbilityStore {
    private static final AbilityStore INSTANCE = new AbilityStore();
    private volatile AbilityInfo ability;
    public String name;
    private long lastUpdate = 0;
    private final Lock lock = new ReentrantLock();

    private AbilityStore() {
    }

    public static AbilityStore getInstance() {
        return INSTANCE;
    }

    /**
     * Runs under both the monitor of its synchronized callers and the lock, and the early return
     * turns every later call into a no-op. A missing stored id falls back to 1, and that id's
     * config is looked up in EngineConfig.
     */
    private void loadState() {
        this.lock.lock();
        if (this.ability != null) {
            this.lock.unlock();
            return;
        }
        EngineContext context = EngineContext.getInstance();
        Preferences preferences = new Preferences(context);
        int i = preferences.prefs.getInt("avl_ability_id", 1);
        this.ability = new AbilityInfo(i, EngineConfig.getInstance().getAbility(i));
        this.lastUpdate = preferences.getLong("avl_last_update");
        this.lock.unlock();
    }

    private void saveState() {
        EngineContext context = EngineContext.getInstance();
        Preferences preferences = new Preferences(context);
        HashMap hashMap = new HashMap();
        hashMap.put("avl_last_update", Long.valueOf(this.lastUpdate));
        hashMap.put("avl_ability_id", Integer.valueOf(this.ability.abilityId));
        preferences.putAll(hashMap);
    }

    /**
     * Key example: id 2 reads ability_switch_2_result, and a missing key gives null.
     */
    public final synchronized String getAbilitySwitchResult(int i) {
        return new Preferences(EngineContext.getInstance()).getString(String.format("ability_switch_%d_result", Integer.valueOf(i)), null);
    }

    public final synchronized void setAbilitySwitchResult(int i, String str) {
        new Preferences(EngineContext.getInstance()).putString(String.format("ability_switch_%d_result", Integer.valueOf(i)), str);
    }

    /**
     * Loading first puts the stored last-update time in memory, so saveState writes it back
     * unchanged next to the new id.
     */
    public final synchronized void setAbility(AbilityInfo abilityInfo) {
        loadState();
        this.ability = abilityInfo;
        saveState();
    }

    public final synchronized AbilityInfo getAbility() {
        loadState();
        return this.ability;
    }

    public final synchronized long getLastUpdate() {
        loadState();
        return this.lastUpdate;
    }

    public final synchronized void markUpdated() {
        this.lastUpdate = System.currentTimeMillis();
        saveState();
    }
}
