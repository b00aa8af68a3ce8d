package com.tormerio.device.accessibility.service;

public final class R {
    public static final class xml {
        public static final int accessibility_service_config = 0x7f070000;
    }

    public static final class string {
        public static final int accessibility_service_description = 0x7f090055;
        public static final int app_name = 0x7f09007e;
    }
}
