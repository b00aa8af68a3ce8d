/*
 * Requests native ads from AppLovin's ad endpoint over HTTP, parses the XML reply into
 * AppLovinNativeInfo records and reports them as AppLovinNativeAd objects. startLoad first waits
 * for the advertising ID, then builds the query URL and sends it asynchronously. In the response
 * callback it runs parseResponse and calls exactly one of notifySuccess or notifyFailure. sdkKey
 * is set by startLoad and read later inside the callbacks.
 */
package com.bravoria.adadapter.AppLovinAdapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Xml;

import com.bravoria.adadapter.AdConfig;
import com.bravoria.adadapter.BaseAdLoader;
import com.tormerio.commons.country.CountryManager;
import com.tormerio.commons.http.HttpRequest;
import com.tormerio.commons.utils.HttpError;
import com.tormerio.commons.utils.Logger;
import com.tormerio.libcommon.advertising.AdvertisingIdHelper;
import com.tormerio.libcommon.utils.CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

public class AppLovinNativeAdapter extends BaseAdLoader {
    /**
     * Taken from config.adIds[0] on each startLoad and read inside the asynchronous callback when
     * the URL is built.
     */
    private String sdkKey;

    /**
     * Set to false in the constructor. When true, the request URL gets require=video appended.
     */
    private boolean requireVideo;


    public AppLovinNativeAdapter(Context context, AdConfig adConfig) {
        super(context, adConfig);
        requireVideo = false;
    }

    @Override
    public final boolean isValid() {
        // Only the platform version is checked; no SDK class is looked up, since loading uses only
        // HTTP and the platform XML parser.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    @Override
    public final void startLoad() {
        // An empty adIds array fails at once with code 12 and makes no network call. When several
        // IDs are configured, only the first is used.
        if (this.config.adIds.length > 0) {
            sdkKey = this.config.adIds[0];
            // The advertising ID arrives asynchronously. Everything after it, including building
            // and sending the HTTP request, runs inside this callback.
            CommonUtils.getAdvertisingId(new AdvertisingIdHelper.AdvertisingIdCallback() {
                @Override
                public void onReceived(String googleAid) {
                    // A null ID is sent as an empty idfa value rather than the text null that
                    // string concatenation would produce.
                    if (googleAid == null) {
                        googleAid = "";
                    }
                    String modelName = "Google";
                    // Build.MODEL can contain spaces and other characters that are not valid in a
                    // query, so it is URL-encoded. If encoding throws, the default "Google" is
                    // kept as the model.
                    try {
                        modelName = URLEncoder.encode(Build.MODEL,"UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // The locale value joins the language and the country code. For example,
                    // language "en" and country code "US" give locale=en_US. device_ip comes from
                    // getLocalIp and is empty when no address is found.
                    String urlStr = "https://a.applovin.com/ad?"
                            + "sdk_key=" + sdkKey
                            + "&package_name=" + context.getPackageName()
                            + "&format=nast&platform=android"
                            + "&size=NATIVE&idfa=" + googleAid
                            + "&model=" + modelName
                            + "&brand=" + "Google"
                            + "&os=" + Build.VERSION.RELEASE
                            + "&device_ip=" + getLocalIp()
                            + "&locale=" + Locale.getDefault().getLanguage()
                            + "_" + CountryManager.getInstance().getCountryCode();

                    if (requireVideo) {
                        urlStr += "&require=video";
                    }

                    final HttpRequest hsHttpRequest = new HttpRequest(urlStr);
                    hsHttpRequest.setErrorListener(new HttpRequest.ErrorListener() {
                        @Override
                        public void onSuccess(HttpRequest hsHttpRequest) {
                            // A null request object is reported as a failure with code 1 before
                            // any body is read.
                            if (hsHttpRequest == null) {
                                notifyFailure(new HttpError(1, "AppLovin response is null"));
                            } else {
                                InputStream responseBody = new ByteArrayInputStream(hsHttpRequest.responseBody);
                                List<AppLovinNativeInfo> nativeInfoList;
                                // parseResponse catches its own parsing errors, so this catch only
                                // covers what escapes it. That case is reported with code 6, and
                                // return stops further handling.
                                try {
                                    //  xml解析
                                    nativeInfoList = parseResponse(responseBody);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    notifyFailure(new HttpError(6, "Resolve The Applovin API Ad Server's Response Failed."));
                                    return;
                                }
                                // A reply with no complete Ad element is reported as a failure,
                                // not as an empty success. This includes a reply whose parsing
                                // stopped before the first Ad closed.
                                if (nativeInfoList.size() <= 0) {
                                    notifyFailure(new HttpError(6, "Resolve The Applovin API Ad Server's Response Failed. nativeInfoList's Size is 0"));
                                } else {
                                    List<AppLovinNativeAd> nativeAdList = new ArrayList<AppLovinNativeAd>();
                                    // Null entries are skipped. Each remaining record becomes its
                                    // own AppLovinNativeAd sharing this adapter's context and
                                    // config.
                                    for (AppLovinNativeInfo nativeInfo : nativeInfoList) {
                                        if (nativeInfo != null) {
                                            AppLovinNativeAd nativeAd = new AppLovinNativeAd(context, config, nativeInfo);
                                            nativeAdList.add(nativeAd);
                                        }
                                    }
                                    notifySuccess(nativeAdList);
                                }
                            }
                        }

                        @Override
                        public void onError(HttpError hsError) {
                            // Network and HTTP errors from the request are passed on unchanged.
                            notifyFailure(hsError);
                        }
                    });
                    hsHttpRequest.executeAsync();
                }

                @Override
                public void onUnavailable() {
                    // When no advertising ID is available, the same path runs with an empty ID, so
                    // the ad request is still made.
                    onReceived("");
                }
            });
        } else {
            notifyFailure(new HttpError(12, "Ad Ids is invalid"));
        }
    }

    /**
     * Reads the reply as a stream of pull-parser events. A new record starts at each Ad start tag
     * and is added to the list at the matching end tag. Child elements fill fields by tag name
     * and, for Image, Text and Tracker, by their type attribute; unknown tags and types are
     * ignored. For example, an Ad element holding a headline Text with text Hi and an Action with
     * text u gives one record with title Hi and clickUrl u. Any exception ends parsing and returns
     * the records completed so far.
     */
    static List<AppLovinNativeInfo> parseResponse(InputStream responseBody) {
        XmlPullParser parser = Xml.newPullParser();
        List<AppLovinNativeInfo> nativeInfoList = new ArrayList<AppLovinNativeInfo>();
        int eventType;
        try {
            parser.setInput(responseBody, "UTF-8");///inputStream,编码格式
            eventType = parser.getEventType();//获取事件类型
            // Null outside an Ad element, so fields found there are read and then discarded.
            AppLovinNativeInfo nativeInfo = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // 根节点开始
                        break;
                    case XmlPullParser.START_TAG:
                        // 开始节点
                        if (Logger.isDebugging()) {
                            new StringBuilder("resolveApplovinServerResponse(), START_TAG, parser.getName() = ").append(parser.getName());
                        }
                        if (TextUtils.equals(parser.getName(), "Ad")) {
                            nativeInfo = new AppLovinNativeInfo();
                        } else if (TextUtils.equals(parser.getName(), "Image")) {
                            if (TextUtils.equals(parser.getAttributeValue("", "type"), "main")) {
                                // nextText returns the element's text and leaves the parser on
                                // that element's end tag. The loop's next() then moves past it, so
                                // the END_TAG case only sees elements not read this way, such as
                                // Ad.
                                String text = parser.nextText();
                                if (nativeInfo != null) {
                                    nativeInfo.imageUrl = text;
                                }
                            } else if (TextUtils.equals(parser.getAttributeValue("", "type"), "icon")) {
                                String text = parser.nextText();
                                if (nativeInfo != null) {
                                    nativeInfo.iconUrl = text;
                                }
                            }
                        } else if (TextUtils.equals(parser.getName(), "Video")) {
                            String text = parser.nextText();
                            if (nativeInfo != null) {
                                nativeInfo.videoUrl = text;
                            }
                        } else if (TextUtils.equals(parser.getName(), "Text")) {
                            if (TextUtils.equals(parser.getAttributeValue("", "type"), "headline")) {
                                String text = parser.nextText();
                                if (nativeInfo != null) {
                                    nativeInfo.title = text;
                                }
                            } else if (TextUtils.equals(parser.getAttributeValue("", "type"), "main")) {
                                String text = parser.nextText();
                                if (nativeInfo != null) {
                                    nativeInfo.description = text;
                                }
                            } else if (TextUtils.equals(parser.getAttributeValue("", "type"), "cta")) {
                                String text = parser.nextText();
                                if (nativeInfo != null) {
                                    nativeInfo.callToAction = text;
                                }
                            } else if (TextUtils.equals(parser.getAttributeValue("", "type"), "rating")) {
                                String text = parser.nextText();
                                if (nativeInfo != null) {
                                    // For example, text "4.5" gives 4.5. Non-numeric or empty text
                                    // makes Float.valueOf throw, and the outer catch then ends
                                    // parsing. The current record and every later Ad are then not
                                    // returned.
                                    nativeInfo.rating = Float.valueOf(text);
                                }
                            }
                        } else if (TextUtils.equals(parser.getName(), "Action")) {
                            String text = parser.nextText();
                            if (nativeInfo != null) {
                                nativeInfo.clickUrl = text;
                            }
                        } else if (TextUtils.equals(parser.getName(), "Tracker")) {
                            if (TextUtils.equals(parser.getAttributeValue("", "type"), "impression")) {
                                String text = parser.nextText();
                                if (nativeInfo != null) {
                                    nativeInfo.impressionUrl = text;
                                }
                            } else if (TextUtils.equals(parser.getAttributeValue("", "type"), "completion")) {
                                String text = parser.nextText();
                                if (nativeInfo != null) {
                                    nativeInfo.completionUrl = text;
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        //结束节点
                        if (Logger.isDebugging()) {
                            new StringBuilder("resolveApplovinServerResponse(), END_TAG, parser.getName() = ").append(parser.getName());
                        }
                        if (TextUtils.equals(parser.getName(), "Ad")) {
                            // The record is added even if no child set a field, so an empty Ad
                            // element yields a record whose strings are all null.
                            nativeInfoList.add(nativeInfo);
                            nativeInfo = null;
                        }
                        break;
                }
                eventType = parser.next();//获取下一个事件类型
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing in finally releases the stream whether parsing ended normally or by an
                // exception.
                responseBody.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        return nativeInfoList;
    }

    /**
     * Returns the host address of the first IPv4 address that is not loopback, in the order the
     * interfaces and their addresses are enumerated. IPv6 and loopback addresses are skipped. An
     * empty string is returned when nothing matches or when listing the interfaces throws
     * SocketException.
     */
    private static String getLocalIp() {
        String ip = "";
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> inetAddress = intf.getInetAddresses(); inetAddress.hasMoreElements(); ) {
                    InetAddress inetAddress1 = inetAddress.nextElement();
                    if (!inetAddress1.isLoopbackAddress() && inetAddress1 instanceof Inet4Address) {
                        return inetAddress1.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            if (Logger.isDebugging()) {
                new StringBuilder("getLocalIP(), catch SocketException, e.toString() = ").append(ex.toString());
            }
        }

        return ip;
    }
}
