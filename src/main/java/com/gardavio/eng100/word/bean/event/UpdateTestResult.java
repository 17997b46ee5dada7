package com.gardavio.eng100.word.bean.event;

/**
 * Posted after a test finishes; actionType is the test type.
 */
public class UpdateTestResult {
    public int actionType;

    public UpdateTestResult(int actionType) {
        this.actionType = actionType;
    }
}
