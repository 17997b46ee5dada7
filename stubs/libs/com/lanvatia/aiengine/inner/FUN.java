// Stand-in for com.lanvatia.aiengine.inner.FUN of the native speech-evaluation engine SDK (not served):
// byte helpers; a C string ends at its first zero byte.
package com.lanvatia.aiengine.inner;

import java.nio.charset.StandardCharsets;

public final class FUN {
    private FUN() {
    }

    public static String bytesToUTF8String(byte[] bytes) {
        return bytesToUTF8String(bytes, bytes.length);
    }

    public static String bytesToUTF8String(byte[] bytes, int size) {
        int n = 0;
        int max = Math.min(size, bytes.length);
        while (n < max && bytes[n] != 0) {
            n++;
        }
        return new String(bytes, 0, n, StandardCharsets.UTF_8);
    }
}
