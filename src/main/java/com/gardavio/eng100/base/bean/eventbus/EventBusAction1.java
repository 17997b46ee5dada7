/*
 * Event object that carries an int type, one extra int and a Fragment reference. All three are
 * plain fields with no checks; the ints default to 0 and the Fragment defaults to null.
 */
package com.gardavio.eng100.base.bean.eventbus;

import androidx.fragment.app.Fragment;

public class EventBusAction1 {

    /**
     * 事件类型
     */
    private int type;
    /**
     * Its meaning depends on type; nothing here ties the two together.
     */
    private int extra1;
    /**
     * Holding a Fragment means any event object kept alive also keeps that Fragment reachable.
     */
    private Fragment fragment;

    public int getExtra1() {
        return extra1;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public int getType() {
        return type;
    }

    public void setExtra1(int extra1) {
        this.extra1 = extra1;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setType(int type) {
        this.type = type;
    }
}
