package com.bridazo.test.module.security;

import com.tormerio.device.clean.security.HSSecurityInfo;

import java.util.ArrayList;
import java.util.List;

/** Holder for security items,
 * Items can only be put into lists via singleton instance.
 */
public final class SecurityInfoHolder {
    public List<HSSecurityInfo> virusAppList = new ArrayList<HSSecurityInfo>();
    public List<HSSecurityInfo> virusFileList = new ArrayList<HSSecurityInfo>();

    private SecurityInfoHolder() {
    }


    private static SecurityInfoHolder instance;

    /**
     * Created on first call. Synchronized so that concurrent first calls all receive the same
     * instance.
     */
    public synchronized static SecurityInfoHolder getInstance() {
        if (instance == null) {
            instance = new SecurityInfoHolder();
        }

        return instance;
    }
}
