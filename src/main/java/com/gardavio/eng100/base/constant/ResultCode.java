package com.gardavio.eng100.base.constant;

/**
 * Answer codes of the server; SUCCESS is "0000".
 */
public enum ResultCode {
    SUCCESS("0000");

    private final String code;

    ResultCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
