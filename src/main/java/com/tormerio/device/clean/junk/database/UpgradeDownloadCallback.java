/*
 * Ends a download attempt. On success it installs the downloaded zip through upgradeFromZip and
 * then clears the upgrading flag whatever the result was. On error it only clears the flag, so
 * startUpgrade can queue a new attempt.
 */
package com.tormerio.device.clean.junk.database;

import com.tormerio.commons.http.HttpRequest;
import com.tormerio.commons.utils.HttpError;

import java.io.File;

final class UpgradeDownloadCallback implements HttpRequest.ErrorListener {
    private final DatabaseUpgrader upgrader;
    private final File file;

    UpgradeDownloadCallback(final DatabaseUpgrader upgrader, final File file) {
        this.upgrader = upgrader;
        this.file = file;
    }

    @Override
    public final void onSuccess(final HttpRequest request) {
        new StringBuilder("schemaName:").append(upgrader.schemaName).append(" onConnectionFinished:").append(file.length());
        upgrader.upgradeFromZip(file);
        upgrader.upgrading.set(false);
    }

    @Override
    public final void onError(final HttpError error) {
        upgrader.upgrading.set(false);
        new StringBuilder("schemaName:").append(upgrader.schemaName).append(" onConnectionFailed:").append(error.getCode())
                .append(" ").append(error.getMessage());
    }
}
