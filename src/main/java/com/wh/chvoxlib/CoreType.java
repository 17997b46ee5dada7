package com.wh.chvoxlib;

/**
 * Evaluation kinds, with the engine's coreType names.
 */
public enum CoreType {
    en_pred_exam("en.pred.exam"),
    en_word_score("en.word.score");

    public final String value;

    CoreType(String value) {
        this.value = value;
    }
}
