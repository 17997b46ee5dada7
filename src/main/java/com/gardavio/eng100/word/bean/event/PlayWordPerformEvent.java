package com.gardavio.eng100.word.bean.event;

/**
 * Sent from a screen to its word cards: actionType says what to show or play for wordId; overall
 * is the pronunciation score.
 */
public class PlayWordPerformEvent {
    public int actionType;
    public int wordId;
    public int overall;

    public PlayWordPerformEvent(int actionType) {
        this.actionType = actionType;
    }
}
