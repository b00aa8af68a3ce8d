/*
 * Holds two shared, mutable static labels and the set of interstitial effects, each tied to a
 * layout resource and looked up by name without regard to case.
 */
package com.bravoria.adadapter.NativeInterstitialAdapter.UI;

import com.bravoria.adadapter.R;

import java.util.HashMap;

public final class NativeInterstitialConfig {
    public static String primaryLabel;
    public static String secondaryLabel;

    public enum NativeInterstitialEffect {
        EFFECT_1(R.layout.native_interstitial_effect_1),
        EFFECT_2(R.layout.native_interstitial_effect_2);

        private static final HashMap<String, NativeInterstitialEffect> lookupByName = new HashMap<>();

        static {
            NativeInterstitialEffect[] effects;
            // Keys are the lowercased constant names, so fromName matches any casing of a
            // constant's name.
            int count = (effects = values()).length;

            for(int i = 0; i < count; ++i) {
                NativeInterstitialEffect effect = effects[i];
                lookupByName.put(effect.toString().toLowerCase(), effect);
            }

        }

        public int layoutRes;

        private NativeInterstitialEffect(int layoutRes) {
            this.layoutRes = layoutRes;
        }

        // Unknown names fall back to EFFECT_1
        public static NativeInterstitialEffect fromName(String name) {
            // A null name throws NullPointerException here; for example "Effect_2" becomes
            // "effect_2" and yields EFFECT_2, while "effect_9" finds nothing and yields EFFECT_1.
            NativeInterstitialEffect effect = lookupByName.get(name.toLowerCase());
            return effect == null ? EFFECT_1 : effect;
        }
    }
}
