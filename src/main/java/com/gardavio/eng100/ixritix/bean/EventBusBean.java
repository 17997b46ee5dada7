/*
 * A mutable pair of an enum action and an int, both public fields.
 */
package com.gardavio.eng100.ixritix.bean;

public class EventBusBean {
    public EventBusAction action;
    public int intAction;
}
