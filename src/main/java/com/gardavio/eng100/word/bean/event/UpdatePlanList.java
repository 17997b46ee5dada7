/*
 * Event marker whose only field, type, starts as DelimitedIds.levelTwo and can be reassigned.
 */
package com.gardavio.eng100.word.bean.event;

import app.word.constant.DelimitedIds;

public class UpdatePlanList {
    public int type = DelimitedIds.levelTwo;
}
