/*
 * Converts a byte count into short text such as "1.43MB", keeping the number and unit in separate
 * public fields as well.
 */
package com.bridazo.test.common;

import java.util.Locale;

public final class FileSize {
    public String displayText;
    public String unit = "B";
    public String valueText;

    public FileSize(long bytes) {
        float size = (float) bytes;
        // Each step divides by 1024 once the value exceeds 900, so 1,500,000 bytes becomes 1464.8
        // KB and then 1.43 MB; 950 bytes shows as 0.93KB.
        if (size > 900.0f) {
            this.unit = "KB";
            size /= 1024.0f;
        }
        if (size > 900.0f) {
            this.unit = "MB";
            size /= 1024.0f;
        }
        if (size > 900.0f) {
            this.unit = "GB";
            size /= 1024.0f;
        }
        if (size > 900.0f) {
            this.unit = "TB";
            size /= 1024.0f;
        }
        if (size > 900.0f) {
            this.unit = "PB";
            size /= 1024.0f;
        }
        // Zero or negative input keeps unit B and shows "0"; below 10 gets two decimals, below 100
        // one, otherwise the integer part, with the default locale's decimal separator.
        if (size <= 0.0f) {
            this.valueText = "0";
        } else if (size < 10.0f) {
            this.valueText = String.format(Locale.getDefault(), "%.2f", new Object[]{Float.valueOf(size)});
        } else if (size < 100.0f) {
            this.valueText = String.format(Locale.getDefault(), "%.1f", new Object[]{Float.valueOf(size)});
        } else {
            this.valueText = String.valueOf(Float.valueOf(size).intValue());
        }
        this.displayText = this.valueText + this.unit;
    }
}
