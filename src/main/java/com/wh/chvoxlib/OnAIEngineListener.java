package com.wh.chvoxlib;

import com.lanvatia.aiengine.EvalResult;

/**
 * Outcome of one AIEngineCommon evaluation: the engine's final result, or its error id and text.
 */
public interface OnAIEngineListener {
    void onResult(EvalResult result);

    void onError(int errId, String error);
}
