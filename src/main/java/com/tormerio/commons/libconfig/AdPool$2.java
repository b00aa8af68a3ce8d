package com.tormerio.commons.libconfig;

import com.tormerio.commons.http.HttpRequest;
import com.tormerio.commons.utils.HttpError;
import com.tormerio.commons.utils.Logger;

import org.yaml.snakeyaml.Yaml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * Result of one library's config request. A response that is a YAML map becomes the library's
 * config and is kept in the cache file for the next launch; anything else, or a failed request,
 * leaves the config as it was.
 */
public final class AdPool$2 implements HttpRequest.ErrorListener {
    final AdPool pool;
    final String url;
    final File file;
    final AdPoolManager.Placement placement;
    final AdPoolManager.InitListener listener;

    public AdPool$2(AdPool pool, String url, File file, AdPoolManager.Placement placement,
            AdPoolManager.InitListener listener) {
        this.pool = pool;
        this.url = url;
        this.file = file;
        this.placement = placement;
        this.listener = listener;
    }

    @Override
    public final void onSuccess(HttpRequest request) {
        boolean changed = false;
        try {
            Object loaded = new Yaml().load(request.getResponseString());
            if (loaded instanceof Map) {
                changed = !loaded.equals(pool.yaml.get(placement.getName()));
                pool.updateConfig(placement, (Map) loaded);
                OutputStream out = new FileOutputStream(file);
                try {
                    out.write(request.responseBody);
                } finally {
                    out.close();
                }
            }
        } catch (Exception e) {
            Logger.debug("AdPool", "config of " + url + " not kept: " + e.getMessage());
        }
        ended(changed);
    }

    @Override
    public final void onError(HttpError error) {
        Logger.debug("AdPool", "config of " + url + " failed: " + error.getMessage());
        ended(false);
    }

    private void ended(boolean changed) {
        // A request that was replaced was cancelled and reports nothing, so this is the current one.
        pool.requests.remove(placement.getName());
        pool.notifyLoadEnded(placement, changed, listener);
    }
}
