package com.cyroza.engine.net;

import com.cyroza.engine.common.IoUtils;
import com.cyroza.engine.net.client.RequestExecutor;
import com.cyroza.engine.net.request.HttpRequest;
import com.cyroza.engine.net.response.HttpEntity;
import com.cyroza.engine.net.response.HttpResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Downloads a url into a file. The bytes go to a part file in the working folder first, so the
 * target only appears once the download is whole.
 */
public final class Downloader {
    private final File directory;
    private final RequestExecutor client;

    Downloader(File directory, RequestExecutor client) {
        this.directory = directory;
        this.client = client;
    }

    /**
     * Returns true when the file was saved; false on a status other than 200 or a broken
     * connection.
     */
    public boolean download(String url, File file, DownloadListener listener) {
        File part = new File(directory, file.getName() + ".part");
        HttpEntity entity = null;
        FileOutputStream out = null;
        try {
            HttpResponse response = client.execute(new HttpRequest(url));
            entity = response.getEntity();
            if (response.getStatusCode() != 200) {
                return false;
            }
            InputStream in = entity.getContent();
            long length = entity.getContentLength();
            if ("gzip".equals(entity.getContentEncoding().getValue())) {
                in = new GZIPInputStream(in);
                length = -1;
            }
            out = new FileOutputStream(part);
            byte[] buffer = new byte[8192];
            long done = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                done += len;
                if (listener != null && length > 0) {
                    listener.onProgress(Math.min(1f, (float) done / length));
                }
            }
            out.close();
            out = null;
            if (listener != null) {
                listener.onProgress(1f);
            }
            file.delete();
            return part.renameTo(file);
        } catch (IOException e) {
            return false;
        } finally {
            IoUtils.closeQuietly(out);
            part.delete();
            if (entity != null) {
                try {
                    entity.consumeContent();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
