/*
 * Three named actions; the constants carry no data of their own.
 */
package com.gardavio.eng100.ixritix.bean;

public enum EventBusAction {
    SUBMIT_TEST_ANSWER_RESULT,
    SKIP_QUESTION_PAGE,
    REFRESH_QUESTION_TABLE
}
