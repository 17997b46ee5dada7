package com.gardavio.eng100.base.bean.eventbus;

/**
 * Asks for the coupon popup after login or register.
 */
public class EventActionCoupon {
    public String couponDialogImgUrl;
    public String fromPageName;
    public String toPageName;
}
