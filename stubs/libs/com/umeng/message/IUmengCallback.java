// Stand-in for Umeng push (com.umeng.message; the served 4.2.0 AAR fails bytecode verification on JDK 17): outcome of enable.
package com.umeng.message;

public interface IUmengCallback {

    void onSuccess();

    void onFailure(String s, String s1);
}
