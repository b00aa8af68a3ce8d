/*
 * Saves each download response's ETag under the database file name plus ".ETag" in
 * LIB_CLEAN_PREFS. tryToUpgrade reads it back and sends it as If-Range when resuming a partial
 * download.
 */
package com.tormerio.device.clean.junk.database;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.http.HttpRequest;
import com.tormerio.commons.storage.LocalStorage;

final class UpgradeETagListener implements HttpRequest.ResponseListener {

    private final DatabaseUpgrader upgrader;

    UpgradeETagListener(final DatabaseUpgrader upgrader) {
        this.upgrader = upgrader;
    }

    @Override
    public final void onResponse(final HttpRequest request) {
        String etag = request.responseHeaders.get("ETag");
        LocalStorage.getInstance(AppFramework.getContext(), "LIB_CLEAN_PREFS").putString(upgrader.databaseFile.getName() + ".ETag", etag);
    }
}
