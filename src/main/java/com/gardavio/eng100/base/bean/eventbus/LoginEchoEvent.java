package com.gardavio.eng100.base.bean.eventbus;

/**
 * Carries the account just registered back to the login screen.
 */
public class LoginEchoEvent {
    public String mobile;
    public String password;

    public LoginEchoEvent(String mobile, String password) {
        this.mobile = mobile;
        this.password = password;
    }
}
