/*
 * Wraps a native speech-evaluation engine handle: it builds the engine from a JSON config, starts
 * cloud evaluation sessions from an AIEngineRule, and takes results back through a native
 * callback. Each JSON message is handed to a fresh single-thread executor, which writes it to a
 * file, parses the scores into an EngineInfo and ResultBean, and then passes the raw JSON to the
 * listener. The `engine` field is the shared state: zero means no engine, and stop, cancel and
 * delete each do nothing while it is zero. Set the listener and user id before a session starts,
 * because startAIEngine reads userID and failures are reported through the listener.
 */
package com.wh.chvoxlib;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.lanvatia.AIEngine;

import app.branovia.config.BranoViaConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AIEngineAbs {
    /**
     * Native engine handle; 0 means not created or already deleted, and startAIEngine reports a
     * failure instead of starting while it is 0.
     */
    private long engine;
    private Context context;
    private String userID = null;
    private AIEngineRule aiEngineRule = null;
    private AIEngineAbs aiEngine = null;

    /**
     * Holds a single listener; addOnAIEngineListener replaces any earlier one instead of adding
     * another.
     */
    private OnAIEngineListener onAIEngineListener = null;

    public void addOnAIEngineListener(OnAIEngineListener onAIEngineListener) {
        this.onAIEngineListener = onAIEngineListener;
    }

    /**
     * Returns 0 to the native side at once and does the parsing on a new executor thread; messages
     * whose type is not JSON are dropped without notice.
     */
    private AIEngine.aiengine_callback callback = new AIEngine.aiengine_callback() {
        @Override
        public int run(final byte[] id, final int type, final byte[] data, final int size) {
            final ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (type == AIEngine.AIENGINE_MESSAGE_TYPE_JSON) {
                            String tokenId = new String(id);
                            // Only the first size bytes are decoded, and trim removes trailing
                            // padding such as zero bytes.
                            String log = new String(data, 0, size).trim();
                            AIEngineAbs.this.callbackFunc(tokenId, log);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
            // shutdown still lets the one queued task run, and the thread ends once it finishes.
            executor.shutdown();
            return 0;
        }
    };

    /**
     * Requires params.request.coreType and the top-level result and details objects; if any is
     * missing, a JSONException reaches the callback's catch. Optional fields default to 0, so a
     * result of {"overall":85} gives overall 85.0 and zero for every other score.
     */
    private void callbackFunc(String tokenId, String log) throws JSONException {
        // FileOutputStream opens without append, so talk.txt holds only the latest message.
        toWrite(Environment.getExternalStorageDirectory().getPath() + "/" + "com.gardavio.eng100.teacher" + "/" + "talk.txt",log);
        JSONObject jsonObject = new JSONObject(log);
        int errId = 0;
        if (jsonObject.has("errId"))
        {
            errId = jsonObject.getInt("errId");
        }
        String errMsg = "";
        if (jsonObject.has("error"))
        {
            errMsg = jsonObject.getString("error");
        }
        JSONObject params = jsonObject.getJSONObject("params");
        JSONObject request = params.getJSONObject("request");
        String coreType = request.getString("coreType");

        JSONObject resultObject = jsonObject.getJSONObject("result");

        //创建result
        com.wh.chvoxlib.EngineInfo engineInfo = new EngineInfo();


        double fluency = 0;
        if (resultObject.has("fluency")) {
            fluency = resultObject.getDouble("fluency");
        }

        double pron = 0;
        if (resultObject.has("pron")) {
            pron = resultObject.getDouble("pron");
        }


        double rhythm = 0;
        if (resultObject.has("rhythm")) {
            rhythm = resultObject.getDouble("rhythm");
        }

        int rank = 0;
        if (resultObject.has("rank")) {
            rank = resultObject.getInt("rank");
        }

        int wavetime = 0;
        if (resultObject.has("wavetime")) {
            wavetime = resultObject.getInt("wavetime");
        }

        int delaytime = 0;
        if (resultObject.has("delaytime")) {
            delaytime = resultObject.getInt("delaytime");
        }

        int systime = 0;
        if (resultObject.has("systime")) {
            systime = resultObject.getInt("systime");
        }

        double overall = 0;
        if (resultObject.has("overall")) {
            overall = resultObject.getDouble("overall");
        }


        int pretime = 0;
        if (resultObject.has("pretime")) {
            pretime = resultObject.getInt("pretime");
        }


        double precision = 0;
        if (resultObject.has("precision")) {
            precision = resultObject.getDouble("precision");
        }

        double integrity = 0;
        if (resultObject.has("integrity")) {
            integrity = resultObject.getDouble("integrity");
        }


        com.wh.chvoxlib.EngineInfo.ResultBean resultBean = new EngineInfo.ResultBean();
        resultBean.setFluency(fluency);
        resultBean.setPron(pron);
        resultBean.setRhythm(rhythm);
        resultBean.setRank(rank);
        resultBean.setWavetime(wavetime);
        resultBean.setDelaytime(delaytime);
        resultBean.setSystime(systime);
        resultBean.setOverall(overall);
        resultBean.setPretime(pretime);
        resultBean.setPrecision(precision);
        resultBean.setIntegrity(integrity);


        //tokenId
        engineInfo.setTokenId(tokenId);
        //errId
        engineInfo.setErrId(errId);
        //errMsg
        engineInfo.setError(errMsg);

        //details
        resultBean.setDetails(jsonObject.getJSONObject("details").toString());


        //setResult
        engineInfo.setResult(resultBean);
        // The listener receives the token id and the raw JSON text.
        if (null != onAIEngineListener) {
            onAIEngineListener.onAIEngineSuccess(tokenId, log);
        }

    }

    private void createAIEngine() {
        // Gets a file path for the provision resource from AIEngineHelper; that path goes into the
        // config below.
        String provisionPath = AIEngineHelper.extractResourceOnce(context, "wh-aiengine.provision", false);

        // Sets the cloud connect timeout to 60 and the server timeout to 120, and turns on
        // profiling with output to a log file on external storage; the app key and secret come
        // from BranoViaConfig.
        String cfg = String.format("{\"appKey\": \"%s\", \"secretKey\": \"%s\", \"provision\": \"%s\", \"cloud\": {\"server\": \"wss://cloud.lanvatia.com:443\",\"connectTimeout\":60,\"serverTimeout\":120}, \"prof\": { \"enable\": 1, \"output\": \"%s\" }}",
                BranoViaConfig.appId,
                BranoViaConfig.secretKey,
                provisionPath,
                Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.example.listening/log-file.txt");

        // A 0 result leaves engine unset, which startAIEngine treats as "not initialized".
        engine = AIEngine.aiengine_new(cfg, context);
    }

    /**
     * Returns the session token, or "" on any failure; every failure path also goes through
     * tryFailure with -1, which tears the engine down.
     */
    private String startAIEngine(AIEngineRule.Rule rule) {
        if (engine == 0) {
            tryFailure(-1, "引擎未初始化！");
            return "";
        }

        // The arguments fill, in order, userId, coreType, and the two spliced slots after the
        // precision entry and its trailing comma. The rule's refText and keywords are inserted
        // verbatim, so together they must form the remaining request members. channel and
        // sampleBytes are taken from config fields evalMode and ttsType as they stand.
        String startCfg = String.format("{\n \"coreProvideType\": \"cloud\",\n \"app\": {\n  \"userId\": \"%s\"\n },\n \"audio\": {\n  \"audioType\": \""
                        + BranoViaConfig.audioFormat + "\",\n  \"sampleRate\": " + BranoViaConfig.sampleRate
                        + ",\n  \"channel\": " + BranoViaConfig.evalMode + ",\n  \"sampleBytes\": " + BranoViaConfig.ttsType
                        + "\n },\n \"request\": {\n  \"result\": {\n   \"details\": {\n    \"cor\": 1,\n    \"phone\": 1,\n    \"sym\": 1\n   },\n   \"use_details\": 1\n  },\n  \"client_params\": {\n   \"ext_word_details\": 1,\n   \"ext_phn_details\": 0,\n   \"ext_cur_snt\": 0,\n   \"ext_subitem_rank4\": 0\n  },\n  \"coreType\": \"%s\",\n  \"rank\": 100,\n  \"precision\": 0.5,\n  %s%s }\n}",
                userID,
                rule.getCoreType(),
                rule.getRefText(),
                rule.getKeywords());

        // The native start fills this 64-byte buffer with the token; unused bytes are stripped by
        // trim before the emptiness check.
        byte[] tokenId = new byte[64];
        int ret = AIEngine.aiengine_start(engine, startCfg, tokenId, callback, context);
        if (ret != 0) {
            tryFailure(-1, "启动引擎失败!");
            return "";
        }

        String tokenIDStr = new String(tokenId, 0, 64).trim();
        if (TextUtils.isEmpty(tokenIDStr)) {
            tryFailure(-1, "请求标识为空!");
            return "";
        }
        return tokenIDStr;
    }

    private void stopAIEngine() {
        if (engine != 0) {
            AIEngine.aiengine_stop(engine);
        }
    }

    private void cancelAIEngine() {
        if (engine != 0) {
            AIEngine.aiengine_cancel(engine);
        }
    }

    /**
     * Resets the handle to 0 after deleting, so repeated teardown calls do nothing.
     */
    private void deleteAIEngine() {
        if (engine != 0) {
            AIEngine.aiengine_delete(engine);
            engine = 0;
        }
    }


    public void setDatas(AIEngineRule aiEngineRule) {
        this.aiEngineRule = aiEngineRule;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    //将数据写出到本地文件
    public static void toWrite(String filePath, String writeData) {
        FileOutputStream fileOutputStream = null;
        OutputStreamWriter outputStreamWriter = null;
        BufferedWriter writer = null;
        try {
            if (filePath != null) {
                //获取文件路径
                File file = new File(filePath);
                //检查文件夹，不存在则创建
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                fileOutputStream = new FileOutputStream(filePath);
                //编码方式
                Charset charset = Charset.forName("gbk");
                outputStreamWriter = new OutputStreamWriter(fileOutputStream, charset);
                writer = new BufferedWriter(outputStreamWriter, 4 * 1024);
            }
            //写入数据
            writer.write(writeData);
            //刷写
            writer.flush();
            //关闭
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even when writing threw, so the underlying stream is closed in either case.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Always notifies the listener first; only errId -1 then cancels, stops and deletes the engine
     * in that order, and other ids leave it running.
     */
    private void tryFailure(int errId, String errMsg) {
        if (null != onAIEngineListener) {
            onAIEngineListener.onAIEngineFailure(errId, errMsg);
        }
        if (errId == -1) {
            cancelAIEngine();
            stopAIEngine();
            deleteAIEngine();
        }

    }

    /**
     * Success carries the token id and raw result JSON, and failure carries the error id and
     * message; callbacks may arrive on executor threads.
     */
    public interface OnAIEngineListener {
        void onAIEngineSuccess(String tokenId, String msg);

        void onAIEngineFailure(int errId, String msg);
    }

}
