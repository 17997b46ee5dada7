/*
 * Manages one native engine handle from AIEngine through its lifecycle. aiengine_new creates the
 * handle, replacing any earlier one, and aiengine_start begins a request with a callback.
 * aiengine_feed streams data, aiengine_stop or a cancel method ends the request, and
 * aiengine_delete releases the handle. Every method locks on this object, and a _cEngine of 0
 * means there is no engine. A native failure becomes an ErrIdException carrying the native last
 * error code, which falls back to 900012 when that code is 0 or when reading it throws
 * LinkageError; calls made without an engine get 900013. Native results come back through
 * CallbackTransmit, which converts them to SubEvalResult and hands them to the CommonSdkCallback
 * unless its canceled flag is set.
 */
package com.lanvatia.aiengine.inner;

import android.content.Context;

import androidx.annotation.NonNull;

import com.lanvatia.AIEngine;
import com.lanvatia.aiengine.EvalResult;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonSdk {
    /**
     * This lock is static and shared by all instances. aiengine_start holds it across the native
     * start and the recording of state. CallbackTransmit.run holds it only while decoding and
     * logging the token id.
     */
    private static final Object callbackGuard = new Object();
    /**
     * A value of 0 means no engine. A non-zero value is a native handle released only by
     * aiengine_delete or by a later aiengine_new.
     */
    private long _cEngine = 0;
    /**
     * True from a successful start until a successful stop or cancel; aiengine_cancel does nothing
     * while this is false.
     */
    private boolean _started = false;
    /**
     * The current request's callback, kept so that cancel and delete can mark it canceled.
     */
    private CommonSdkCallback _callback = null;

    /**
     * Reads happen under the same lock as the writes, so other threads see the latest handle.
     */
    public long cEngine() {
        long j;
        synchronized (this) {
            j = this._cEngine;
        }
        return j;
    }

    public boolean isStarted() {
        boolean z;
        synchronized (this) {
            z = this._started;
        }
        return z;
    }

    public void aiengine_new(@NonNull String cfg, @NonNull Context androidContext) throws ErrIdException {
        synchronized (this) {
            AILog.i("lanvatia", "aiengine_new(): " + cfg);
            // Marking the old callback canceled before deleting the handle keeps late results from
            // the old request away from the user.
            if (0 != this._cEngine) {
                AILog.w("lanvatia", "repeatedly call aiengine_new(), now will call aiengine_delete() first.");
                if (this._callback != null) {
                    this._callback.canceled = true;
                }
                AIEngine.aiengine_delete(this._cEngine);
                this._cEngine = 0L;
                this._started = false;
                this._callback = null;
            }
            // If creation returns 0, _cEngine stays 0 because any previous handle has already been
            // deleted.
            long cEngingCreate = AIEngine.aiengine_new(cfg, androidContext);
            if (0 != cEngingCreate) {
                this._cEngine = cEngingCreate;
            } else {
                try {
                    int errId = AIEngine.aiengine_get_last_error_code();
                    String errInfo = AIEngine.aiengine_get_last_error_text();
                    // A native error code of 0 would report no error, so the generic 900012 is
                    // used in its place.
                    if (errId == 0) {
                        errId = 900012;
                    }
                    String errLog = "aiengine_new fail: " + errInfo;
                    AILog.e("lanvatia", errLog + " (" + errId + ")");
                    throw ErrIdException.e(errId, errLog);
                } catch (LinkageError e) {
                    AILog.n("lanvatia", e.getMessage());
                    String errLog = "aiengine_new fail";
                    AILog.e("lanvatia", errLog + " (" + 900012 + ")");
                    throw ErrIdException.e(900012, errLog);
                }
            }
        }
    }

    public void aiengine_delete() {
        synchronized (this) {
            AILog.i("lanvatia", "aiengine_delete()");
            // Without an engine this returns at once, so a second delete does nothing.
            if (0 == this._cEngine) {
                return;
            }
            if (this._callback != null) {
                this._callback.canceled = true;
            }
            AIEngine.aiengine_delete(this._cEngine);
            this._cEngine = 0L;
            this._started = false;
            this._callback = null;
        }
    }

    /**
     * Throws 900013 when no engine exists. Each call wraps the callback in a new CallbackTransmit,
     * which also starts its release thread. The started flag and the callback are recorded only
     * when the native start returns 0. The user object is passed to the native start unchanged.
     */
    public void aiengine_start(@NonNull String requestParam, @NonNull byte[] binDataFull, @NonNull CommonSdkCallback callback, @NonNull Object user) throws ErrIdException {
        int ret;
        synchronized (this) {
            AILog.i("lanvatia", "aiengine_start(): " + requestParam);
            if (0 == this._cEngine) {
                String errLog = "the common-sdk engine is not created or has been deleted";
                AILog.e("lanvatia", errLog + " (" + 900013 + ")");
                throw ErrIdException.e(900013, errLog);
            }
            synchronized (callbackGuard) {
                ret = AIEngine.aiengine_start(this._cEngine, requestParam, binDataFull, new CallbackTransmit(callback), user);
                if (ret == 0) {
                    this._started = true;
                    this._callback = callback;
                }
            }
            if (ret != 0) {
                try {
                    int errId = AIEngine.aiengine_get_last_error_code();
                    String errInfo = AIEngine.aiengine_get_last_error_text();
                    String errLog;
                    if (errId == 0) {
                        // With no native error code there is no useful error text either, so the
                        // message reports the raw return value.
                        errLog = "aiengine_start fail: ret=" + ret;
                        errId = 900012;
                    } else {
                        errLog = "aiengine_start fail: " + errInfo;
                    }
                    AILog.e("lanvatia", errLog + " (" + errId + ")");
                    throw ErrIdException.e(errId, errLog);
                } catch (LinkageError e) {
                    AILog.n("lanvatia", e.getMessage());
                    String errLog = "aiengine_start fail: ret=" + ret;
                    AILog.e("lanvatia", errLog + " (" + 900012 + ")");
                    throw ErrIdException.e(900012, errLog);
                }
            }
        }
    }

    /**
     * On success this clears _started and _callback but does not set canceled, so the
     * CallbackTransmit still forwards any final results that arrive afterwards. On failure the
     * state is kept and an ErrIdException is thrown.
     */
    public void aiengine_stop() throws ErrIdException {
        synchronized (this) {
            AILog.i("lanvatia", "aiengine_stop()");
            if (0 == this._cEngine) {
                String errLog = "the common-sdk engine is not created or has been deleted";
                AILog.e("lanvatia", errLog + " (" + 900013 + ")");
                throw ErrIdException.e(900013, errLog);
            }
            int ret = AIEngine.aiengine_stop(this._cEngine);
            if (ret == 0) {
                this._started = false;
                this._callback = null;
                return;
            }
            try {
                int errId = AIEngine.aiengine_get_last_error_code();
                String errInfo = AIEngine.aiengine_get_last_error_text();
                String errLog;
                if (errId == 0) {
                    errLog = "aiengine_stop fail: ret=" + ret;
                    errId = 900012;
                } else {
                    errLog = "aiengine_stop fail: " + errInfo;
                }
                AILog.e("lanvatia", errLog + " (" + errId + ")");
                throw ErrIdException.e(errId, errLog);
            } catch (LinkageError e) {
                AILog.n("lanvatia", e.getMessage());
                String errLog = "aiengine_stop fail: ret=" + ret;
                AILog.e("lanvatia", errLog + " (" + 900012 + ")");
                throw ErrIdException.e(900012, errLog);
            }
        }
    }

    /**
     * The native call receives both the array and size. Only the size is logged, and no state
     * changes.
     */
    public void aiengine_feed(@NonNull byte[] binDataIncrement, int size) throws ErrIdException {
        synchronized (this) {
            AILog.i("lanvatia", "aiengine_feed(): " + size);
            if (0 == this._cEngine) {
                String errLog = "the common-sdk engine is not created or has been deleted";
                AILog.e("lanvatia", errLog + " (" + 900013 + ")");
                throw ErrIdException.e(900013, errLog);
            }
            int ret = AIEngine.aiengine_feed(this._cEngine, binDataIncrement, size);
            if (ret == 0) {
                return;
            }
            try {
                int errId = AIEngine.aiengine_get_last_error_code();
                String errInfo = AIEngine.aiengine_get_last_error_text();
                String errLog;
                if (errId == 0) {
                    errLog = "aiengine_feed fail: ret=" + ret;
                    errId = 900012;
                } else {
                    errLog = "aiengine_feed fail: " + errInfo;
                }
                AILog.e("lanvatia", errLog + " (" + errId + ")");
                throw ErrIdException.e(errId, errLog);
            } catch (LinkageError e) {
                AILog.n("lanvatia", e.getMessage());
                String errLog = "aiengine_feed fail: ret=" + ret;
                AILog.e("lanvatia", errLog + " (" + 900012 + ")");
                throw ErrIdException.e(900012, errLog);
            }
        }
    }

    /**
     * Does nothing without an engine or outside a started request. canceled is set before the
     * native call, so results that arrive during or after the cancel are dropped. A failure is
     * only logged and never thrown, and _started then stays true.
     */
    public void aiengine_cancel() {
        synchronized (this) {
            AILog.i("lanvatia", "aiengine_cancel()");
            if (0 == this._cEngine) {
                return;
            }
            if (!this._started) {
                return;
            }
            if (this._callback != null) {
                this._callback.canceled = true;
            }
            int ret = AIEngine.aiengine_cancel(this._cEngine);
            if (ret == 0) {
                this._started = false;
                this._callback = null;
                return;
            }
            try {
                int errId = AIEngine.aiengine_get_last_error_code();
                String errInfo = AIEngine.aiengine_get_last_error_text();
                String errLog;
                if (errId == 0) {
                    errLog = "aiengine_cancel fail: ret=" + ret;
                    errId = 900012;
                } else {
                    errLog = "aiengine_cancel fail: " + errInfo;
                }
                AILog.e("lanvatia", errLog + " (" + errId + ")");
            } catch (LinkageError e) {
                AILog.n("lanvatia", e.getMessage());
                String errLog = "aiengine_cancel fail: ret=" + ret;
                AILog.e("lanvatia", errLog + " (" + 900012 + ")");
            }
        }
    }

    /**
     * Works like aiengine_cancel but skips the _started check, so it reaches the native cancel
     * even after a stop or when no request is running.
     */
    public void aiengine_cancel_all() {
        synchronized (this) {
            AILog.i("lanvatia", "aiengine_cancel_all()");
            if (0 == this._cEngine) {
                return;
            }
            if (this._callback != null) {
                this._callback.canceled = true;
            }
            int ret = AIEngine.aiengine_cancel(this._cEngine);
            if (ret == 0) {
                this._started = false;
                this._callback = null;
                return;
            }
            try {
                int errId = AIEngine.aiengine_get_last_error_code();
                String errInfo = AIEngine.aiengine_get_last_error_text();
                String errLog;
                if (errId == 0) {
                    errLog = "aiengine_cancel fail: ret=" + ret;
                    errId = 900012;
                } else {
                    errLog = "aiengine_cancel fail: " + errInfo;
                }
                AILog.e("lanvatia", errLog + " (" + errId + ")");
            } catch (LinkageError e) {
                AILog.n("lanvatia", e.getMessage());
                String errLog = "aiengine_cancel fail: ret=" + ret;
                AILog.e("lanvatia", errLog + " (" + 900012 + ")");
            }
        }
    }

    /**
     * The adapter the native engine calls back into. It keeps its own reference to the user
     * callback, separate from CommonSdk._callback, so results still reach the user after CommonSdk
     * clears its reference on stop. Both fields are volatile because the native callback thread
     * and ReleaseCallbackThread read and write them.
     */
    public static class CallbackTransmit implements AIEngine.aiengine_callback {
        private volatile CommonSdkCallback _callback;
        private volatile boolean finished = false;

        public CallbackTransmit(CommonSdkCallback callback) {
            this._callback = callback;
            // The release thread holds only a weak reference, so it does not keep this object
            // alive.
            new ReleaseCallbackThread(this).start();
        }

        @Override
        public int run(byte[] tokenIdBytesUtf8, int msgType, byte[] data, int size) {
            String errInfo;
            SubEvalResult result;
            synchronized (CommonSdk.callbackGuard) {
                // A null token id is logged as "null" and stored as null in the result.
                if (tokenIdBytesUtf8 != null) {
                    errInfo = FUN.bytesToUTF8String(tokenIdBytesUtf8);
                } else {
                    errInfo = null;
                }
                AILog.n("lanvatia", "common-sdk callback: tokenId=" + errInfo + " type=" + msgType + " size=" + size);
            }
            // JSON messages go to _handleJson and BIN messages to _handleBin. Any other type goes
            // to _handleOther.
            if (msgType == AIEngine.AIENGINE_MESSAGE_TYPE_JSON) {
                result = _handleJson(errInfo, data, size);
            } else {
                result = msgType == AIEngine.AIENGINE_MESSAGE_TYPE_BIN ? _handleBin(errInfo, data, size) : _handleOther(errInfo, data, size);
            }
            // Reading the volatile field once into a local keeps the null check and the call on
            // the same object, even if the release thread clears the field in between.
            CommonSdkCallback cb = this._callback;
            if (cb != null && !cb.canceled) {
                cb.onResult(result);
                return 0;
            }
            return 0;
        }

        /**
         * The result starts as UNKNOWN, not last, with no text. An empty payload becomes RESULT
         * with text "". JSON that cannot be parsed becomes RESULT with the raw text. Otherwise
         * errId wins over vad_status, which wins over sound_intensity, and anything else becomes
         * RESULT. For example, {"eof":1,"vad_status":2} gives a last VAD result, and
         * {"errId":5,"eof":0} gives a last ERROR.
         */
        private SubEvalResult _handleJson(String tokenIdUtf8, byte[] jsonBytesUtf8, int size) {
            SubEvalResult result = new SubEvalResult();
            result.setTokenId(tokenIdUtf8);
            result.setIsLast(false);
            result.setType(EvalResult.Type.UNKNOWN);
            result.setText(null);
            result.setData(null);
            result.setRecFilePath(null);
            JSONObject joResult = null;
            if (jsonBytesUtf8 == null || size <= 0) {
                AILog.e("lanvatia", "common-sdk result is null/empty");
                result.setType(EvalResult.Type.RESULT);
                result.setText("");
            } else {
                String resultJsonText = FUN.bytesToUTF8String(jsonBytesUtf8, size);
                result.setText(resultJsonText);
                AILog.n("lanvatia", "common-sdk result: " + resultJsonText);
                try {
                    joResult = new JSONObject(resultJsonText);
                } catch (JSONException e) {
                    AILog.e("lanvatia", "common-sdk result is not valid json");
                    result.setType(EvalResult.Type.RESULT);
                    return result;
                }
                if (joResult.has("eof")) {
                    try {
                        // A value that is not a number throws JSONException, which is logged, and
                        // isLast stays false.
                        int eof = joResult.getInt("eof");
                        result.setIsLast(eof != 0);
                        // Setting finished tells ReleaseCallbackThread to stop polling and begin
                        // its final wait.
                        this.finished = eof != 0;
                    } catch (JSONException e2) {
                        AILog.e("lanvatia", e2.getMessage());
                    }
                }
                int errId = 0;
                if (joResult.has("errId")) {
                    try {
                        errId = joResult.getInt("errId");
                    } catch (JSONException e3) {
                        AILog.e("lanvatia", e3.getMessage());
                    }
                }
                // A non-zero errId ends the request even when eof is 0 or missing.
                if (errId != 0) {
                    result.setIsLast(true);
                    result.setType(EvalResult.Type.ERROR);
                    this.finished = true;
                    return result;
                } else if (joResult.has("vad_status")) {
                    result.setType(EvalResult.Type.VAD);
                    return result;
                } else if (joResult.has("sound_intensity")) {
                    result.setType(EvalResult.Type.SOUND_INTENSITY);
                    return result;
                }
            }
            result.setType(EvalResult.Type.RESULT);
            return result;
        }

        /**
         * A binary message is always treated as final. Only the first size bytes are copied, so a
         * 10-byte array with size 4 yields 4 bytes. A null array or a size of 0 or less yields an
         * empty array.
         */
        private SubEvalResult _handleBin(String tokenIdUtf8, byte[] dataBytesOfBin, int size) {
            SubEvalResult result = new SubEvalResult();
            result.setTokenId(tokenIdUtf8);
            result.setIsLast(true);
            result.setType(EvalResult.Type.BIN);
            result.setText(null);
            result.setData((dataBytesOfBin == null || size <= 0) ? new byte[0] : Arrays.copyOf(dataBytesOfBin, size));
            result.setRecFilePath(null);
            this.finished = true;
            return result;
        }

        /**
         * Uses the same eof and errId rules as _handleJson but always keeps the raw bytes in data.
         * A payload with none of the JSON markers, or one that is not JSON, stays UNKNOWN and not
         * last instead of becoming RESULT.
         */
        private SubEvalResult _handleOther(String tokenIdUtf8, byte[] dataBytes, int size) {
            SubEvalResult result = new SubEvalResult();
            result.setTokenId(tokenIdUtf8);
            result.setIsLast(false);
            result.setType(EvalResult.Type.UNKNOWN);
            result.setText(null);
            result.setData(null);
            result.setRecFilePath(null);
            if (dataBytes != null && size > 0) {
                String dataText = FUN.bytesToUTF8String(dataBytes, size);
                AILog.n("lanvatia", "common-sdk result: " + dataText);
                result.setText(dataText);
                result.setData(Arrays.copyOf(dataBytes, size));
                JSONObject joResult = null;
                try {
                    joResult = new JSONObject(dataText);
                } catch (JSONException e) {
                    // not json: keep the result as raw data
                }
                if (joResult != null) {
                    if (joResult.has("eof")) {
                        try {
                            int eof = joResult.getInt("eof");
                            result.setIsLast(eof != 0);
                            this.finished = eof != 0;
                        } catch (JSONException e2) {
                            AILog.e("lanvatia", e2.getMessage());
                        }
                    }
                    int errId = 0;
                    if (joResult.has("errId")) {
                        try {
                            errId = joResult.getInt("errId");
                        } catch (JSONException e3) {
                            AILog.e("lanvatia", e3.getMessage());
                        }
                    }
                    if (errId != 0) {
                        result.setIsLast(true);
                        result.setType(EvalResult.Type.ERROR);
                        this.finished = true;
                    } else if (joResult.has("vad_status")) {
                        result.setType(EvalResult.Type.VAD);
                    } else if (joResult.has("sound_intensity")) {
                        result.setType(EvalResult.Type.SOUND_INTENSITY);
                    }
                }
            } else {
                AILog.e("lanvatia", "common-sdk result is null/empty");
                result.setText("");
                result.setData(new byte[0]);
            }
            return result;
        }

        /**
         * Polls once per second until the transmit is finished or has been garbage-collected,
         * giving up after 500 sleeps. If the transmit was collected it returns at once. Otherwise
         * it waits a further 60 seconds and then clears _callback so the user callback can be
         * released.
         */
        public static class ReleaseCallbackThread extends Thread {
            private final WeakReference<CallbackTransmit> wkCallbackTransmit;

            public ReleaseCallbackThread(@NonNull CallbackTransmit callbackTransmit) {
                this.wkCallbackTransmit = new WeakReference<>(callbackTransmit);
            }

            @Override
            public void run() {
                int loop = 500;
                CallbackTransmit callbackTransmit;
                do {
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        // An interrupt is only printed; the counter still drops and polling goes
                        // on.
                        e.printStackTrace();
                    }
                    loop--;
                    // loop starts at 500 and is decremented before this test, so there are at most
                    // 499 checks before the thread gives up and goes on to the final wait.
                    if (loop <= 0) {
                        break;
                    }
                    callbackTransmit = this.wkCallbackTransmit.get();
                    if (callbackTransmit == null) {
                        return;
                    }
                } while (!callbackTransmit.finished);
                try {
                    // During this wait, messages that arrive after the final one are still
                    // delivered.
                    Thread.sleep(60000L);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
                CallbackTransmit callbackTransmit2 = this.wkCallbackTransmit.get();
                if (callbackTransmit2 != null) {
                    // Once this is cleared, later run() calls drop their results without calling
                    // the user.
                    callbackTransmit2._callback = null;
                }
            }
        }
    }

    /**
     * The private constructor means only code in CommonSdk can create these. Each override only
     * calls the EvalResult setter.
     */
    public static class SubEvalResult extends EvalResult {
        private SubEvalResult() {
        }

        @Override
        public void setType(EvalResult.Type type) {
            super.setType(type);
        }

        @Override
        public void setIsLast(boolean isLast) {
            super.setIsLast(isLast);
        }

        @Override
        public void setTokenId(String tokenId) {
            super.setTokenId(tokenId);
        }

        @Override
        public void setText(String text) {
            super.setText(text);
        }

        @Override
        public void setData(byte[] data) {
            super.setData(data);
        }

        @Override
        public void setTextAsError(int errId, String errInfo) {
            super.setTextAsError(errId, errInfo);
        }

        @Override
        public void setRecFilePath(String path) {
            super.setRecFilePath(path);
        }
    }
}
