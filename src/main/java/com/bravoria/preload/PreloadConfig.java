package com.bravoria.preload;

import com.bravoria.adadapter.AdConfig;
import com.tormerio.commons.country.CountryManager;
import com.tormerio.commons.utils.MapUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Built from one placement's config map; missing keys use the defaults below, e.g. deDuplicate and
 * preloadOnlyInWifi default to true.
 */
public final class PreloadConfig {

    public static final class PoolConfig{

        public List<AdConfig> serialList;

        public List<AdConfig> parallelList;

        public int parallelCount;

        public int tempInventoryTime;


        /**
         * Deep copy of each AdConfig. A null list stays null here, while the map constructor
         * always builds lists, possibly empty.
         */
        public PoolConfig(PoolConfig other){
            if (other.serialList != null){
                serialList = new ArrayList<AdConfig>();
                for (AdConfig config : other.serialList){
                    serialList.add(new AdConfig(config));
                }
            }

            if (other.parallelList != null){
                parallelList = new ArrayList<AdConfig>();

                for(AdConfig config : other.parallelList){
                    parallelList.add(new AdConfig(config));
                }
            }

            parallelCount = other.parallelCount;
            tempInventoryTime = other.tempInventoryTime;
        }


        PoolConfig(Map<String, ?> poolConfig){
            serialList = parseAdList(poolConfig, "serialList");
            parallelList = parseAdList(poolConfig, "parallelList");
            parallelCount = MapUtils.getInt(poolConfig, 1, "parallelCount");
            tempInventoryTime = MapUtils.getInt(poolConfig, 0, "tempInventoryTime");


            // At least one ad is loaded in parallel even if the config gives zero or less.
            if (parallelCount <= 0)
                parallelCount = 1;
        }

        /**
         * Keeps only entries that pass both the OS version and the region filter, then orders them
         * by cpm.
         */
        private List<AdConfig> parseAdList(Map<String, ?> poolConfig, String name) {
            List<Map<String, ?>> configList = MapUtils.getList(poolConfig, name);

            List<AdConfig> list = new ArrayList<>();

            if (configList != null) {
                for (Map<String, ?> adMap : configList) {
                    String region = CountryManager.getInstance().getCountryCode();
                    if (region != null) {
                        region = region.toUpperCase();
                    } else {
                        region = "";
                    }

                    if (!matchesFilter(adMap, "osVersion", android.os.Build.VERSION.RELEASE)
                        && !matchesFilter(adMap, "region", region)) {
                        AdConfig item = AdConfig.fromMap(adMap);
                        if (item != null) {
                            list.add(item);
                        }
                    }
                }
            }

            // Highest cpm first
            Collections.sort(list, new Comparator<AdConfig>() {

                // Collections.sort is stable, so entries with equal cpm keep their config order.
                public int compare(AdConfig ad1, AdConfig ad2) {
                    if ( ad2.cpm == ad1.cpm )
                        return 0;
                    
                    if ( ad2.cpm > ad1.cpm )
                        return 1;
                    return -1;
                }
            });
            return list;
        }

        @Override
        public String toString() {
            return super.toString() +  ": { " +
                    "\n\tparallelCount=" + parallelCount +
                    "\n\ttempInventoryTime=" + tempInventoryTime +
                    "\n\tparallelList=" + parallelList +
                    "\n\tserialList=" + serialList +
                    "\n}";
        }
    }

    public static final class PreloadOptions {
        public static enum LoadStrategy{
            SESSION,
            APP,
            MANUAL;

            private static final HashMap<String, LoadStrategy> strategyByName = new HashMap<>();
            static{
                for (LoadStrategy s : LoadStrategy.values()){
                    strategyByName.put(s.toString().toUpperCase(), s);
                }
            }

            /**
             * Matching ignores case; null or unknown names fall back to MANUAL.
             */
            public static LoadStrategy fromString(String s){
                if (s == null)
                    return MANUAL;
                LoadStrategy value = strategyByName.get(s.toUpperCase());
                return value != null ? value : MANUAL;
            }
        }

        LoadStrategy strategy = LoadStrategy.MANUAL;
        public int inventory;

        PreloadOptions(Map<String, ?> preload){
            String name = MapUtils.getString(preload, "", new String[]{"strategy"});
            this.strategy = LoadStrategy.fromString(name);

            this.inventory = MapUtils.getInt(preload, 0, "inventory");
            // A negative inventory counts as none, which also turns off
            // PlacementLoader.logInventory for this placement.
            if (inventory < 0){
                inventory = 0;
            }

        }

        @Override
        public String toString() {
            return super.toString() +  ": {" +
                    "\n\tinventory=" + this.inventory +
                    "\n\tstrategy=" + this.strategy +
                    "\n}";
        }

    }

    public String name;

    public PreloadOptions preload;
    PoolConfig poolConfig;
    boolean deDuplicate;
    boolean preloadOnlyInWifi;
    boolean packageFilter;

    boolean preCacheIcon;
    boolean preCacheImage;

    private Map<String, ?> rawConfig;

    private PreloadConfig(String name, Map<String, ?> config){
        this.name = name;
        this.rawConfig = config;

        Map<String, ?> preload = MapUtils.getMap(config, "preload");
        // Stays null when there is no "preload" section; logInventory checks for that.
        this.preload = preload == null ? null : new PreloadOptions(preload);
        this.poolConfig = new PoolConfig(config);

        deDuplicate = MapUtils.getBoolean(config, true, "deDuplicate");
        preloadOnlyInWifi = MapUtils.getBoolean(config, true, "preloadOnlyInWifi");

        packageFilter = MapUtils.getBoolean(config, false, "packageFilter");

        preCacheIcon = MapUtils.getBoolean(config, false, "preCacheIcon");
        preCacheImage = MapUtils.getBoolean(config, false, "preCacheImage");

    }

    /**
     * A null or empty map gives no config at all rather than one made of defaults.
     */
    public static PreloadConfig create(String name, Map<String, ?> configs){
        return configs == null || configs.size() == 0 ? null : new PreloadConfig(name, configs);
    }


    // Returns true when the entry should be skipped for the given value
    private static boolean matchesFilter(Map<String, ?> map, String filterName, String obj){
        // For "osVersion" the keys are "osVersionFilter" and "osVersionException". A non-empty
        // filter list wins and the exception list is then ignored: only values starting with one
        // of its prefixes are kept, e.g. ["4.4"] keeps "4.4.2" and skips "5.0". Without a filter
        // list, a value starting with any exception prefix is skipped. Non-string items are
        // ignored and case does not matter.
        String name = String.format("%sFilter", filterName);
        String exceptionName = String.format("%sException", filterName);
        // obj must not be null.
        obj = obj.toUpperCase();
        List<?> names = MapUtils.getList(map, name);
        List<?> exceptionNames = MapUtils.getList(map, exceptionName);

        if (names != null && names.size() > 0){
            for (Object str : names){
                if (str instanceof String){
                    if (obj.startsWith(((String) str).toUpperCase())){
                        return false;
                    }
                }
            }
            return true;
        }

        if (exceptionNames != null && exceptionNames.size() > 0) {
            for (Object str : exceptionNames) {
                if (str instanceof String) {
                    if (obj.startsWith(((String) str).toUpperCase())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    @Override
    public String toString() {
        return super.toString() +  ": { " +
                "\n\tpreload=" + this.preload +
                "\n\tpoolConfig=" + this.poolConfig +
                "\n\tdeDuplicate=" + this.deDuplicate +
                "\n\tpreloadOnlyInWifi=" + this.preloadOnlyInWifi +
                "\n\tpackageFilter=" + this.packageFilter +
                "\n}";
    }
}
