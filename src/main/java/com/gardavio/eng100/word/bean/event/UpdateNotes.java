package com.gardavio.eng100.word.bean.event;

/**
 * Posted when the notes change; actionType 1 makes the notes list reload.
 */
public class UpdateNotes {
    public int actionType;

    public UpdateNotes(int actionType) {
        this.actionType = actionType;
    }
}
