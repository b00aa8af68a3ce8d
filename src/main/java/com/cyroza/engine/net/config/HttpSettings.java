package com.cyroza.engine.net.config;

/**
 * Steps that build an HttpConfig: applyDefaults first, then the timeouts, then either
 * disableCache (config downloads) or applyOptions (manifests and packages, which may come
 * gzipped).
 */
public final class HttpSettings {

    private HttpSettings() {
    }

    public static void applyDefaults(HttpConfig config) {
        config.connectTimeout = 15 * 1000;
        config.readTimeout = 15 * 1000;
        config.useCaches = true;
        config.acceptGzip = false;
    }

    public static void setConnectTimeout(HttpConfig config, int millis) {
        config.connectTimeout = millis;
    }

    public static void setReadTimeout(HttpConfig config, int millis) {
        config.readTimeout = millis;
    }

    public static void disableCache(HttpConfig config) {
        config.useCaches = false;
    }

    public static void applyOptions(HttpConfig config) {
        config.acceptGzip = true;
    }
}
