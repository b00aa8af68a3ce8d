package com.cyroza.engine.codec;

/**
 * Content-Type header values.
 */
public final class ContentTypes {

    private ContentTypes() {
    }

    /**
     * The charset parameter of a Content-Type value, or ISO-8859-1 (HTTP's default for text) when
     * there is none: "text/plain; charset=UTF-8" gives "UTF-8".
     */
    public static String getCharset(String contentType) {
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                String p = param.trim();
                if (p.regionMatches(true, 0, "charset=", 0, 8)) {
                    String charset = p.substring(8).trim();
                    if (charset.startsWith("\"") && charset.endsWith("\"") && charset.length() > 1) {
                        charset = charset.substring(1, charset.length() - 1);
                    }
                    if (charset.length() > 0) {
                        return charset;
                    }
                }
            }
        }
        return "ISO-8859-1";
    }
}
