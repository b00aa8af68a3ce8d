/*
 * ContentProvider that lets other processes query the antivirus engine's state through call().
 * Each recognized method name returns its value in a Bundle under that same name. onCreate
 * initializes AVLEngine in the provider's process. The other provider operations are inert: query
 * returns null, getType returns "", and insert, update and delete throw
 * UnsupportedOperationException.
 */
package com.tormerio.device.clean.security;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.cyroza.engine.AVLEngine;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.storage.LocalStorage;

/**
 * 跨进程共享信息Provider实现
 */
public class HSSecurityProvider extends ContentProvider {

    /**
     * 获取ContentProvider可用的URI
     * 
     * @return 当前Provider可用的URI
     */
    public static Uri getContentUri() {
        return Uri.parse("content://" + //
                AppFramework.getContext().getPackageName() //
                + "." + HSSecurityProvider.class.getName());
    }

    /**
     * 执行call命令
     * 
     * @param method
     *            执行操作的名称
     * @param arg
     *            传入参数，部份时候使用
     * @param extras
     *            传入参数，部份时候使用
     * @return 操作结果
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();

        // The result key is always the method string itself, and an unrecognized method returns an
        // empty Bundle.
        switch (method) {
            case "GET_ENGINE_ABILITY_MODE":
                result.putInt(method, AVLEngine.getAbilityMode());
                break;
            case "GET_ENGINE_SDK_VERSION":
                result.putString(method, AVLEngine.getSdkVersion());
                break;
            case "GET_ENGINE_VERSION":
                result.putString(method, AVLEngine.getEngineVersion());
                break;
            case "GET_ENGINE_VRIUS_VERSION":
                result.putString(method, AVLEngine.getSigLibVersion());
                break;
            case "GET_ENGINE_NETWORK_ENABLED":
                result.putBoolean(method, AVLEngine.isNetworkEnabled());
                break;
            case "GET_ENGINE_INFO":
                // A fresh snapshot built without UpdateInfo, so both update flags arrive false.
                result.putParcelable(method, new HSSecurityEngineInfo());
                break;
            case "GET_ENGINE_LAST_UPDATED_TIME":
                // Same storage and key that HSSecurityEngineInfo reads; 0 means no update time was
                // ever recorded.
                final LocalStorage cps = LocalStorage.getInstance(getContext(), "LIB_CLEAN_PREFS");
                result.putLong(method, cps.getLong("KEY_SECURITY_UPDATED_TIME", 0L));
                break;
            default:
                break;
        }

        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public String getType(Uri uri) {
        return "";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public boolean onCreate() {
        try {
            // Runs in this provider's process before any call() is served; the provider still
            // reports itself created even if init throws.
            AVLEngine.init(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

}
