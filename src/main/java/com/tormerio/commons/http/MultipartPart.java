package com.tormerio.commons.http;

import java.io.File;
import java.io.InputStream;

/** One part of a multipart POST: a form field (value) or data (an input stream or a file). */
public final class MultipartPart {
    public String name;
    public String value;
    public String fileName;
    public String contentType;
    public InputStream inputStream;
    public File file;
}
