/*
 * Event holding one boolean hide flag, set at construction and read-only afterwards.
 */
package com.gardavio.eng100.base.bean.eventbus;

public class ShowHideKeyBordEvent {
    private boolean hide;

    public ShowHideKeyBordEvent(boolean hide) {
        this.hide = hide;
    }

    public boolean isHide() {
        return hide;
    }
}
