/*
 * Parcelable creator that rebuilds BaseAppInfo objects from a Parcel through BaseAppInfo's Parcel
 * constructor and allocates typed arrays.
 */
package com.cyroza.engine.content;

import android.os.Parcel;
import android.os.Parcelable;

final class BaseAppInfoCreator implements Parcelable.Creator<BaseAppInfo> {

    @Override
    public BaseAppInfo createFromParcel(Parcel in) {
        return new BaseAppInfo(in);
    }

    @Override
    public BaseAppInfo[] newArray(int size) {
        return new BaseAppInfo[size];
    }
}
