package com.gardavio.eng100.word.bean.event;

/**
 * Sent from a test page to its screen: actionType says what to play, position is the page.
 */
public class WordTestEvent {
    public int actionType;
    public int position;

    public WordTestEvent(int actionType, int position) {
        this.actionType = actionType;
        this.position = position;
    }
}
