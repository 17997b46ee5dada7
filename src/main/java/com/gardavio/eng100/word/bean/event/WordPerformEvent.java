package com.gardavio.eng100.word.bean.event;

import com.gardavio.eng100.word.bean.Word;

/**
 * A tap on a word card (play, record, detail ...), carrying the card's word.
 */
public class WordPerformEvent {
    public int actionType;
    public Word word;

    public WordPerformEvent(int actionType) {
        this.actionType = actionType;
    }
}
