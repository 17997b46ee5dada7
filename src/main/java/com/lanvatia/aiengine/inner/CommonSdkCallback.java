/*
 * Receives engine results; setting canceled makes CommonSdk drop further deliveries.
 */
package com.lanvatia.aiengine.inner;

import com.lanvatia.aiengine.EvalResult;

public abstract class CommonSdkCallback {
    public volatile boolean canceled = false;

    public abstract void onResult(EvalResult evalResult);
}
