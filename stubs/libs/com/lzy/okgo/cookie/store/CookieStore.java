// Stand-in for OkGo 3 (com.lzy.net:okgo): cookies kept in memory, per host.
package com.lzy.okgo.cookie.store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * In OkGo 3 CookieStore is an interface with memory, SharedPreferences and database versions; this
 * stub is one class that keeps cookies in memory.
 */
public class CookieStore {

    private final Map<String, List<Cookie>> cookies = new HashMap<>();

    public synchronized void saveCookie(HttpUrl url, List<Cookie> list) {
        List<Cookie> stored = cookies.get(url.host());
        if (stored == null) {
            stored = new ArrayList<>();
            cookies.put(url.host(), stored);
        }
        for (Cookie cookie : list) {
            for (Iterator<Cookie> it = stored.iterator(); it.hasNext(); ) {
                Cookie old = it.next();
                if (old.name().equals(cookie.name()) && old.path().equals(cookie.path())) it.remove();
            }
            if (cookie.expiresAt() > System.currentTimeMillis()) stored.add(cookie);
        }
    }

    public synchronized List<Cookie> loadCookie(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        List<Cookie> stored = cookies.get(url.host());
        if (stored == null) return result;
        for (Iterator<Cookie> it = stored.iterator(); it.hasNext(); ) {
            Cookie cookie = it.next();
            if (cookie.expiresAt() <= System.currentTimeMillis()) it.remove();
            else if (cookie.matches(url)) result.add(cookie);
        }
        return result;
    }

    public synchronized boolean removeCookie(HttpUrl url) {
        return url != null && cookies.remove(url.host()) != null;
    }
}
