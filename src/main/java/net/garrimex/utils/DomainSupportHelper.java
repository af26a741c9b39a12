package net.garrimex.utils;

import android.net.Uri;
import android.text.TextUtils;

import net.garrimex.common.API;

/**
 * Puts the addresses the service hands out on the host the module is set to (API.HOST_URL):
 * a path ("/...") gets API.REQUEST_SCHEME + API.HOST_URL in front, and an address on the default
 * domain ("garrimex.net" or one of its sub-domains) moves to HOST_URL's domain when HOST_URL has
 * been set to another one. Other addresses stay as they are.
 */
public class DomainSupportHelper {

    /**
     * The domain API's default addresses use.
     */
    private static final String DEFAULT_DOMAIN = "garrimex.net";

    public static String correctDomain(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        if (url.startsWith("/") && !url.startsWith("//")) {
            return API.REQUEST_SCHEME + API.HOST_URL + url;
        }
        String hostDomain = API.HOST_URL;
        if (TextUtils.isEmpty(hostDomain) || DEFAULT_DOMAIN.equalsIgnoreCase(hostDomain)) {
            return url;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return url;
        }
        String lowerHost = host.toLowerCase();
        String newHost;
        if (lowerHost.equals(DEFAULT_DOMAIN)) {
            newHost = hostDomain;
        } else if (lowerHost.endsWith("." + DEFAULT_DOMAIN)) {
            newHost = host.substring(0, host.length() - DEFAULT_DOMAIN.length()) + hostDomain;
        } else {
            return url;
        }
        int hostStart = url.indexOf(host);
        return url.substring(0, hostStart) + newHost + url.substring(hostStart + host.length());
    }
}
