/*
 * Immutable pair of a server base URL and a channel name; the channel may be null.
 */
package com.cyroza.engine.config;

/** 对应服务器地址和渠道号 */
public final class UrlChannel {

    public final String url;
    public final String channel;

    public UrlChannel(String url, String channel) {
        this.url = url;
        this.channel = channel;
    }
}
