package com.cyroza.engine.net.config;

/**
 * Connection settings of one HttpClient; HttpSettings fills them in.
 */
public final class HttpConfig {
    public int connectTimeout;
    public int readTimeout;
    public boolean useCaches;
    /**
     * Asks the server for gzip; the callers that set it decode the body themselves.
     */
    public boolean acceptGzip;
}
