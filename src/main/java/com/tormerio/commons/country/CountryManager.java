package com.tormerio.commons.country;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tormerio.app.framework.AppFramework;

import java.util.Locale;

/** The user's country: the SIM's, else the network's, else the locale's, as an upper-case ISO code. */
public final class CountryManager {

    private static final CountryManager instance = new CountryManager();

    public static CountryManager getInstance() {
        return instance;
    }

    public String getCountryCode() {
        String code = null;
        TelephonyManager telephony = (TelephonyManager) AppFramework.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            code = telephony.getSimCountryIso();
            if (TextUtils.isEmpty(code)) {
                code = telephony.getNetworkCountryIso();
            }
        }
        if (TextUtils.isEmpty(code)) {
            code = Locale.getDefault().getCountry();
        }
        return code.toUpperCase(Locale.US);
    }
}
