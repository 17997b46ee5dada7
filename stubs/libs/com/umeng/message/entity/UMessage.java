// Stand-in for Umeng push (com.umeng.message): a push message.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {

    public static final String DISPLAY_TYPE_CUSTOM = "custom";

    public String display_type;
    public String title;
    public String text;
    public String ticker;
    public String custom;
    public String activity;
    public int builder_id;
    public Map<String, String> extra = new HashMap<>();
}
