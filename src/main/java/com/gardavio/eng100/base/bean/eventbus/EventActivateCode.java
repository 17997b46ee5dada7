package com.gardavio.eng100.base.bean.eventbus;

/**
 * Posted when an activation code was used.
 */
public class EventActivateCode {
}
