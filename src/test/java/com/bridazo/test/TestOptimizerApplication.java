package com.bridazo.test;

import com.tormerio.app.framework.AppFramework;

/**
 * The application for tests until OptimizerApplication itself is in the build: the same framework
 * base with the same settings file (robolectric.properties names it).
 */
public class TestOptimizerApplication extends AppFramework {

    @Override
    protected boolean isDebugConfig() {
        return false;
    }

    @Override
    protected String getConfigFileName() {
        return "config-r.ya";
    }
}
