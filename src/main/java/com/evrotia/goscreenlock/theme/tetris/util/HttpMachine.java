/*
 * Reads the active mobile network's APN, which is its extra info lowercased, and classifies it by
 * whole-string regex match as WAP and as Unicom; it also exposes the system default proxy. For
 * example, extra info CMWAP becomes cmwap, which is WAP but NETTYPE_OTHER, while uniwap is both
 * WAP and NETTYPE_UNICOM.
 */
package com.evrotia.goscreenlock.theme.tetris.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络类型与WAP代理
 */
final class HttpMachine {

    static final int NETTYPE_OTHER = 0;
    static final int NETTYPE_UNICOM = 1;

    private static String getApn(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Wi-Fi, no connection, or missing extra info all give the empty string, which matches no
        // pattern, so such networks count as neither WAP nor Unicom.
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE || info.getExtraInfo() == null) {
            return "";
        }
        return info.getExtraInfo().toLowerCase();
    }

    /**
     * 移动网络且接入点为WAP (cmwap, uniwap, 3gwap, ctwap)
     */
    static boolean isCWWAPConnect(Context context) {
        return getApn(context).matches("cmwap|uniwap|3gwap|ctwap");
    }

    static int getNetWorkType(Context context) {
        return getApn(context).matches("uniwap|3gwap|uninet|3gnet") ? NETTYPE_UNICOM : NETTYPE_OTHER;
    }

    // 系统代理 (http.proxyHost / http.proxyPort)
    static String getProxyHost(Context context) {
        return android.net.Proxy.getDefaultHost();
    }

    static int getProxyPort(Context context) {
        return android.net.Proxy.getDefaultPort();
    }
}
