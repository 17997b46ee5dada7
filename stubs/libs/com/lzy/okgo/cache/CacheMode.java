// Stand-in for OkGo 3 (com.lzy.net:okgo): cache modes of a request.
package com.lzy.okgo.cache;

public enum CacheMode {
    /** Only the network. */
    NO_CACHE,
    /** The network; when it fails, the cached answer (Callback.onCacheSuccess). */
    REQUEST_FAILED_READ_CACHE,
    /** The cached answer first (Callback.onCacheSuccess), then the network. */
    FIRST_CACHE_THEN_REQUEST
}
