/*
 * Maps each answering purpose (review, practice, test) to an int code read through getType; REVIEW
 * uses -1.
 */
package com.gardavio.eng100.ixritix.constant;

/**
 * 答题目的
 */

public enum AnswerTypeEntry {
    /**
     * 试题回顾
     */
    REVIEW(-1),
    /**
     * 试题练习
     */
    PRACTICE(1),
    /**
     * 测评做题
     */
    TEST(2);
    private int type;
    AnswerTypeEntry(int type){
        this.type=type;
    }
    public int getType() {
        return type;
    }
}
