package com.gardavio.eng100.base.utils.zip;

/**
 * An unzip failure, reported to ZipTaskListener.onError with the cause's message.
 */
public class ZipException extends Exception {

    public ZipException(String message) {
        super(message);
    }
}
