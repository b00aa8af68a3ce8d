package com.cyroza.engine.listener.update;

import com.cyroza.engine.UpdateInfo;
import com.cyroza.engine.codec.ContentTypes;
import com.cyroza.engine.net.client.HttpClient;
import com.cyroza.engine.net.config.HttpConfig;
import com.cyroza.engine.net.config.HttpSettings;
import com.cyroza.engine.net.request.HttpRequest;
import com.cyroza.engine.net.response.HttpEntity;
import com.cyroza.engine.net.response.HttpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

/**
 * Asks the update server whether the installed engine package and signature library are the
 * newest, by the descriptions the host names for the installed versions.
 */
public final class UpdateChecker {
    private final UpdateHost host;

    public UpdateChecker(UpdateHost host) {
        this.host = host;
    }

    /**
     * Throws when the server cannot be reached or answers other than 200.
     */
    public UpdateInfo check() throws IOException {
        UpdateInfo info = new UpdateInfo();
        UpdateManifest engine = fetch(host.getCpuConfigPath(host.getEngineVersion2()));
        if (engine != null && !engine.isLatest()) {
            info.engineUpdate = 1;
            info.engineSize = engine.getSize();
            info.newEngineVersion = engine.getVersion();
        }
        UpdateManifest sigLib = fetch(host.getConfigPath(host.getSigLibVersion2()));
        if (sigLib != null && !sigLib.isLatest()) {
            info.sigLibUpdate = 1;
            info.sigLibSize = sigLib.getSize();
            info.newSigLibVersion = sigLib.getVersion();
        }
        return info;
    }

    /**
     * Null when the host names no description (no update server for it).
     */
    private static UpdateManifest fetch(String url) throws IOException {
        if (url == null) {
            return null;
        }
        HttpConfig config = new HttpConfig();
        HttpSettings.applyDefaults(config);
        HttpSettings.setConnectTimeout(config, 10000);
        HttpSettings.setReadTimeout(config, 10000);
        HttpSettings.applyOptions(config);
        HttpResponse response = new HttpClient(config).execute(new HttpRequest(url));
        HttpEntity entity = response.getEntity();
        try {
            if (response.getStatusCode() != 200) {
                throw new IOException("HTTP " + response.getStatusCode() + " for " + url);
            }
            InputStream in = entity.getContent();
            if ("gzip".equals(entity.getContentEncoding().getValue())) {
                in = new GZIPInputStream(in);
            }
            UpdateManifest manifest = new UpdateManifest();
            manifest.load(new InputStreamReader(in, ContentTypes.getCharset(entity.getContentType().getValue())));
            return manifest;
        } finally {
            entity.consumeContent();
        }
    }
}
