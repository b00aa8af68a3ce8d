package com.cyroza.engine;

/**
 * Follows AVLEngine.switchAbility on the switching thread. onSwitched gets 1 when the new ability
 * is ready, 0 when it is selected but still needs its engine files, below 0 when the switch
 * failed; onCancel(true) when cancelSwitch stopped it.
 */
public interface AbilitySwitchListener {
    void onState(int percent);

    void onSwitched(int code);

    void onCancel(boolean cancelled);
}
