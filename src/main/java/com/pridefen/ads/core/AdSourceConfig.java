package com.pridefen.ads.core;

import com.tormerio.commons.config.RemoteConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Where a slot's ads come from: per slot id, its source and unit id, read from the settings under
 * adAdapter / yeahmobinative / slots / &lt;slotId&gt; (keys "source" and "unitId").
 */
public final class AdSourceConfig {

    /** ct: the library's own server; fb: Facebook; ad_c: AdMob app install; ad_d: AdMob content. */
    public enum AdSourceType {
        ct,
        fb,
        ad_c,
        ad_d
    }

    public static final class Source {
        public AdSourceType type;
        public String unitId;
    }

    public final Map<String, Source> sourceMap = new HashMap<>();

    /** The source of the slot, read once and kept in sourceMap. */
    public Source get(String slotId) {
        Source source = sourceMap.get(slotId);
        if (source == null) {
            source = new Source();
            String type = RemoteConfig.getString("", new String[]{"adAdapter", "yeahmobinative", "slots", slotId, "source"});
            try {
                source.type = AdSourceType.valueOf(type);
            } catch (IllegalArgumentException e) {
                source.type = AdSourceType.ct;
            }
            source.unitId = RemoteConfig.getString("", new String[]{"adAdapter", "yeahmobinative", "slots", slotId, "unitId"});
            sourceMap.put(slotId, source);
        }
        return source;
    }
}
