/*
 * Holds one ad source's settings and builds them from a parsed config map. fromMap reads the ad
 * type, IDs, per-country cpm, load counts, network type, price ratio, UI style and content type,
 * and keeps the whole map in extras. It returns null when the IDs are missing or the type is not
 * recognised. AdType turns a name into an adapter class plus three numbers per type, and
 * NetworkType turns a code string into a network restriction, each with a fallback for unknown
 * input.
 */
package com.bravoria.adadapter;

import com.bravoria.adadapter.AdCaffeNativeAdapter.AdCaffeNativeAdapter;
import com.bravoria.adadapter.AdmobAdapter.AdmobNativeAdapter;
import com.bravoria.adadapter.AdmobInterstitialAdapter.AdmobInterstitialAdapter;
import com.bravoria.adadapter.AmazonInterstitialAdapter.AmazonInterstitialAdapter;
import com.bravoria.adadapter.AppLovinAdapter.AppLovinNativeAdapter;
import com.bravoria.adadapter.AppnextAdapter.AppnextNativeAdapter;
import com.bravoria.adadapter.AvocarrotAdapter.AvocarrotNativeAdapter;
import com.bravoria.adadapter.FBNativeAdapter.FBNativeAdapter;
import com.bravoria.adadapter.FacebookInterstitialAdapter.FBInterstitialAdapter;
import com.bravoria.adadapter.LeadboltAdapter.LeadboltNativeAdapter;
import com.bravoria.adadapter.MobVistaNativeAdapter.MobVistaNativeAdapter;
import com.bravoria.adadapter.MopubAdapter.MopubNativeAdapter;
import com.bravoria.adadapter.PubNativeAdapter.PubNativeAdapter;
import com.bravoria.adadapter.StartappAdapter.StartappNativeAdapter;
import com.bravoria.adadapter.YeahmobiNativeAdapter.YeahmobiNativeAdapter;
import com.tormerio.commons.country.CountryManager;
import com.tormerio.commons.utils.MapUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AdConfig {
    /**
     * ALL, assigned in the static block below and used by the constructors and
     * NetworkType.fromString.
     */
    private static final NetworkType DEFAULT_NETWORK_TYPE;
    /**
     * Bit mask of allowed content kinds, 1, 2 or 3 for both; the default is 3.
     */
    private int contentTypeFilter;
    public Map<String, Object> extras;
    private float priceRatio;
    public AdType adType;
    public String[] adIds;
    public float cpm;
    public int countPerLoad;
    public NetworkType networkType;
    public String uiStyle;
    public int loadCount;

    /**
     * Lookup keys are the codes as strings, so "1" gives ONLY_WIFI.
     */
    public enum NetworkType {
        ALL(0),
        ONLY_WIFI(1),
        ONLY_NOT_WIFI(2);
        
        private static final HashMap<String, NetworkType> BY_CODE;
        private int code;

        static {
            BY_CODE = new HashMap<>();
            for (NetworkType networkType : NetworkType.values()) {
                BY_CODE.put(String.valueOf(networkType.code), networkType);
            }
        }

        private NetworkType(int code) {
            this.code = code;
        }

        /**
         * Null or any string other than "0", "1" or "2" gives ALL; there is no trimming, so " 1"
         * also gives ALL.
         */
        public static NetworkType fromString(String str) {
            NetworkType defaultNetworkType = AdConfig.DEFAULT_NETWORK_TYPE;
            if (str == null) {
                return defaultNetworkType;
            }
            NetworkType networkType = (NetworkType) BY_CODE.get(str);
            return networkType != null ? networkType : defaultNetworkType;
        }
    }

    /**
     * Arguments are the adapter class, cacheSeconds, maxLoad and loadsPerRequest; some adapter
     * classes serve several types, as ADXNATIVE reuses the AdMob native adapter.
     */
    public enum AdType {
        UNKNOWN(null, 3600, 4, 1),
        FACEBOOKNATIVE(FBNativeAdapter.class, 86400, 20, 5),
        ADMOBNATIVE(AdmobNativeAdapter.class, 3600, 4, 1),
        PUBNATIVE(PubNativeAdapter.class, 3600, 4, 1),
        LEADBOLTNATIVE(LeadboltNativeAdapter.class, 3600, 4, 1),
        APPLOVINNATIVE(AppLovinNativeAdapter.class, 3600, 4, 1),
        STARTAPPNATIVE(StartappNativeAdapter.class, 14400, 6, 1),
        MOPUBNATIVE(MopubNativeAdapter.class, 3600, 4, 1),
        APPNEXTNATIVE(AppnextNativeAdapter.class, 900, 4, 1),
        AVOCARROTNATIVE(AvocarrotNativeAdapter.class, 1800, 4, 1),
        YEAHMOBINATIVE(YeahmobiNativeAdapter.class, 600, 20, 1),
        ADXNATIVE(AdmobNativeAdapter.class, 3600, 4, 1),
        MOBVISTANATIVE(MobVistaNativeAdapter.class, 3600, 20, 1),
        FACEBOOKINTERSTITIAL(FBInterstitialAdapter.class, 600, 4, 1),
        ADMOBINTERSTITIAL(AdmobInterstitialAdapter.class, 700, 4, 1),
        ADXINTERSTITIAL(AdmobInterstitialAdapter.class, 3500, 4, 1),
        AMAZONINTERSTITIAL(AmazonInterstitialAdapter.class, 3500, 4, 1),
        ADCAFFENATIVE(AdCaffeNativeAdapter.class, 3600, -1, 1);
        
        private static final HashMap<String, AdType> BY_NAME;
        Class<?> adapterClass;
        int cacheSeconds;
        int maxLoad;
        int loadsPerRequest;

        static {
            // UNKNOWN is left out, yet fromName still returns it for any unmatched name.
            BY_NAME = new HashMap<>();
            for (AdType adType : AdType.values()) {
                if (UNKNOWN != adType) {
                    BY_NAME.put(adType.toString().toUpperCase(Locale.US), adType);
                }
            }
        }

        private AdType(Class<?> adapterClass, int cacheSeconds, int maxLoad, int loadsPerRequest) {
            this.adapterClass = adapterClass;
            this.cacheSeconds = cacheSeconds;
            this.maxLoad = maxLoad;
            this.loadsPerRequest = loadsPerRequest;
        }

        /**
         * Trims and upper-cases with the US locale, so " facebookNative " gives FACEBOOKNATIVE.
         */
        public static AdType fromName(String str) {
            if (str == null) {
                return UNKNOWN;
            }
            AdType adType = BY_NAME.get(str.trim().toUpperCase(Locale.US));
            return adType != null ? adType : UNKNOWN;
        }
    }

    public static final class Builder {
        AdConfig config;

        public Builder(String str, String... strings) {
            this.config = new AdConfig(str, strings, (byte) 0);
        }

        public final Builder setContentType(int i) {
            this.config.contentTypeFilter = i;
            return this;
        }
    }

    static {
        DEFAULT_NETWORK_TYPE = NetworkType.ALL;
    }

    /**
     * Defaults are set, then replaced by the source's values; adIds and extras go into new
     * containers, so adding to one config's extras leaves the other unchanged. adConfig and its
     * adIds must not be null.
     */
    public AdConfig(AdConfig adConfig) {
        this.cpm = 0.0f;
        this.countPerLoad = 1;
        this.loadCount = 1;
        this.networkType = DEFAULT_NETWORK_TYPE;
        this.priceRatio = 1.0f;
        this.uiStyle = "";
        this.extras = new HashMap();
        this.contentTypeFilter = 3;
        this.adType = adConfig.adType;
        this.cpm = adConfig.cpm;
        this.countPerLoad = adConfig.countPerLoad;
        this.loadCount = adConfig.loadCount;
        this.adIds = adConfig.adIds.clone();
        this.networkType = adConfig.networkType;
        this.priceRatio = adConfig.priceRatio;
        this.uiStyle = adConfig.uiStyle;
        this.extras = new HashMap(adConfig.extras);
        this.contentTypeFilter = adConfig.contentTypeFilter;
    }

    /**
     * An unknown type name gives UNKNOWN rather than failing.
     */
    private AdConfig(String str, String... strings) {
        this.cpm = 0.0f;
        this.countPerLoad = 1;
        this.loadCount = 1;
        this.networkType = DEFAULT_NETWORK_TYPE;
        this.priceRatio = 1.0f;
        this.uiStyle = "";
        this.extras = new HashMap();
        this.contentTypeFilter = 3;
        this.adType = AdType.fromName(str);
        this.adIds = (String[]) strings.clone();
    }

    /**
     * Used by Builder; the byte argument is not read.
     */
    AdConfig(String str, String[] strings, byte b) {
        this(str, strings);
    }

    /**
     * Non-string entries in the ID list are dropped. The UNKNOWN check comes last, after every
     * other field is parsed.
     */
    public static AdConfig fromMap(Map<String, ?> map) {
        String str = "ids";
        String string = MapUtils.getString(map, "", new String[]{"adType"});
        List list = MapUtils.getList(map, str);
        if (list == null) {
            return null;
        }
        List arrayList = new ArrayList();
        for (Object obj : list) {
            if (obj instanceof String) {
                arrayList.add((String) obj);
            }
        }
        String[] strArr = new String[arrayList.size()];
        arrayList.toArray(strArr);
        String countryCode = CountryManager.getInstance().getCountryCode();
        countryCode = countryCode != null ? countryCode.toUpperCase() : "";
        Builder builder = new Builder(string, strArr);
        // The -1 default marks the per-country value as absent, and then cpmInfo, Others, cpm is
        // tried with default 0: for country "us" with only Others set to 1.2, cpm is 1.2. A
        // negative result becomes 0.
        float f = MapUtils.getFloat(map, -1.0f, new String[]{"cpmInfo", countryCode, "cpm"});
        if (f == -1.0f) {
            f = MapUtils.getFloat(map, 0.0f, new String[]{"cpmInfo", "Others", "cpm"});
        }
        if (f < 0.0f) {
            builder.config.cpm = 0.0f;
        } else {
            builder.config.cpm = f;
        }

        // Here and for loadCount below, a missing, zero or negative value becomes 1.
        int i = MapUtils.getInt(map, 1, new String[]{"countPerLoad"});
        if (i <= 0) {
            builder.config.countPerLoad = 1;
        } else {
            builder.config.countPerLoad = i;
        }

        i = MapUtils.getInt(map, 1, new String[]{"loadCount"});
        if (i <= 0) {
            builder.config.loadCount = 1;
        } else {
            builder.config.loadCount = i;
        }

        NetworkType networkType = NetworkType.fromString(MapUtils.getString(map, "networkType"));
        builder.config.networkType = networkType;

        // A negative ratio becomes 1; zero is kept.
        f = MapUtils.getFloat(map, 1.0f, new String[]{"priceRatio"});
        if (f < 0.0f) {
            builder.config.priceRatio = 1.0f;
        } else {
            builder.config.priceRatio = f;
        }

        str = MapUtils.getString(map, "", new String[]{"uiStyle"});
        builder.config.uiStyle = str;
        // extras gets every entry of the map, including the ones already parsed into fields.
        builder.config.extras.putAll(map);

        // Case is ignored: "app" gives 1, "link" gives 2, and "both", empty or any other text
        // gives 3.
        String string2 = MapUtils.getString(map, "", new String[]{"adContentType", "adTypeFilter"});
        if (string2.equalsIgnoreCase("app")) {
            builder.setContentType(1);
        } else if (string2.equalsIgnoreCase("link")) {
            builder.setContentType(2);
        } else if (string2.equalsIgnoreCase("both")) {
            builder.setContentType(3);
        } else {
            builder.setContentType(3);
        }
        if (builder.config.adType == AdType.UNKNOWN) {
            return null;
        }

        return builder.config;
    }

    /**
     * True when every bit of i is in the filter: with filter 3 both 1 and 2 pass, with filter 1
     * only 1 does, and i of 0 always passes.
     */
    public final boolean supportsType(int i) {
        return (this.contentTypeFilter & i) == i;
    }

    /**
     * The content filter prints as App, Link or Both for 1, 2 or 3, and as the bare number
     * otherwise.
     */
    @Override
    public String toString() {
        String str;
        if (this.contentTypeFilter == 1) {
            str = "App";
        } else if (this.contentTypeFilter == 2) {
            str = "Link";
        } else if (this.contentTypeFilter == 3) {
            str = "Both";
        } else {
            str = String.valueOf(this.contentTypeFilter);
        }
        return super.toString() + ": { \n\tadType=" + this.adType + "\n\tcpm=" + this.cpm + "\n\tids=" + Arrays.asList(adIds) + "\n\tloadCount=" + this.loadCount + "\n\tcountPerLoad=" + this.countPerLoad + "\n\tnetworkType=" + this.networkType + "\n\tpriceRatio=" + this.priceRatio + "\n\tadContentType=" + str + "\n\tuiStyle=" + this.uiStyle + "\n" + "}";
    }
}
