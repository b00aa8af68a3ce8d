/*
 * Public entry point and value types for install attribution: getAttribution delegates to
 * AppsFlyerManager.loadAttribution, which fills an AttributionData whose status holds one of the
 * AttributionStatus integer constants.
 */
package com.tormerio.commons.attribution;

import android.content.Context;

public final class AttributionInfo {
    public static AttributionData getAttribution(Context context) {
        return AppsFlyerManager.loadAttribution(context);
    }

    public static final class AttributionData {
        /**
         * Holds one of the AttributionStatus constants: 1, 2 or 3.
         */
        public int status;
        public String mediaSource;
        public String campaignId;
        public String campaign;
        /**
         * True when no stored attribution JSON could be read, so the other fields hold defaults.
         */
        public boolean defaulted;

        public static final class AttributionStatus {
            public static final int OTHERS;
            public static final int ORGANIC;
            public static final int NON_ORGANIC;
            private static final int[] VALUES;

            static {
                OTHERS = 1;
                ORGANIC = 2;
                NON_ORGANIC = 3;
                VALUES = new int[]{OTHERS, ORGANIC, NON_ORGANIC};
            }

            /**
             * Returns a copy, so callers cannot alter the shared array.
             */
            public static int[] values() {
                return (int[]) VALUES.clone();
            }

            protected AttributionStatus() {
            }
        }
    }
}
