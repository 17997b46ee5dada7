// Stand-in for com.lanvatia.AIEngine, the JNI host of the native speech-evaluation engine (cloud scoring, not
// served). Same static calls; the score is computed here from the audio fed to a request: its length, its loudness
// and the share of voiced 20 ms frames, measured against the length of the reference text. mp3 audio is decoded
// with the jump3r LAME port; "wav"/"pcm" audio is taken as 16-bit PCM (a RIFF header is read when present).
// No keys, provision or network are checked. Error ids given here: 900001 bad config or start parameters,
// 900002 unsupported core type (sent back as the request's result), 900013 unknown handle or no request started.
package com.lanvatia;

import android.content.Context;

import de.sciss.jump3r.mp3.MP3Data;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class AIEngine {
    public static final int AIENGINE_MESSAGE_TYPE_JSON = 1;
    public static final int AIENGINE_MESSAGE_TYPE_BIN = 2;

    public interface aiengine_callback {
        int run(byte[] tokenId, int msgType, byte[] data, int size);
    }

    private static final Map<Long, Engine> engines = new ConcurrentHashMap<>();
    private static final AtomicLong handles = new AtomicLong();
    private static volatile int lastErrorCode;
    private static volatile String lastErrorText = "";

    private static class Engine {
        Request request;
    }

    private static class Request {
        String tokenId;
        JSONObject params;
        aiengine_callback callback;
        ByteArrayOutputStream audio = new ByteArrayOutputStream();
        long startTime;
        long firstFeedTime;
    }

    public static long aiengine_new(String cfg, Context context) {
        try {
            new JSONObject(cfg);
        } catch (JSONException e) {
            fail(900001, "invalid config: " + e.getMessage());
            return 0;
        }
        long h = handles.incrementAndGet();
        engines.put(h, new Engine());
        return h;
    }

    public static int aiengine_delete(long engine) {
        return engines.remove(engine) == null ? fail(900013, "no engine " + engine) : 0;
    }

    public static int aiengine_start(long engine, String param, byte[] tokenId, aiengine_callback callback, Object user) {
        Engine e = engines.get(engine);
        if (e == null) {
            return fail(900013, "no engine " + engine);
        }
        Request r = new Request();
        try {
            r.params = new JSONObject(param);
            r.params.getJSONObject("request").getString("coreType");
        } catch (JSONException ex) {
            return fail(900001, "invalid start parameters: " + ex.getMessage());
        }
        r.tokenId = UUID.randomUUID().toString().replace("-", "");
        r.callback = callback;
        r.startTime = System.currentTimeMillis();
        byte[] id = r.tokenId.getBytes(StandardCharsets.US_ASCII);
        java.util.Arrays.fill(tokenId, (byte) 0);
        System.arraycopy(id, 0, tokenId, 0, Math.min(id.length, tokenId.length - 1));
        synchronized (e) {
            // a new start drops a request that was never stopped
            e.request = r;
        }
        return 0;
    }

    public static int aiengine_feed(long engine, byte[] data, int size) {
        Engine e = engines.get(engine);
        Request r = e == null ? null : e.request;
        if (r == null) {
            return fail(900013, "no request started");
        }
        if (r.firstFeedTime == 0) {
            r.firstFeedTime = System.currentTimeMillis();
        }
        r.audio.write(data, 0, Math.min(size, data.length));
        return 0;
    }

    public static int aiengine_stop(long engine) {
        Engine e = engines.get(engine);
        final Request r;
        if (e == null) {
            return fail(900013, "no engine " + engine);
        }
        synchronized (e) {
            r = e.request;
            e.request = null;
        }
        if (r == null) {
            return fail(900013, "no request started");
        }
        final long stopTime = System.currentTimeMillis();
        new Thread(() -> {
            byte[] json = evaluate(r, stopTime).getBytes(StandardCharsets.UTF_8);
            r.callback.run(r.tokenId.getBytes(StandardCharsets.US_ASCII), AIENGINE_MESSAGE_TYPE_JSON, json, json.length);
        }, "aiengine-eval").start();
        return 0;
    }

    public static int aiengine_cancel(long engine) {
        Engine e = engines.get(engine);
        if (e == null) {
            return fail(900013, "no engine " + engine);
        }
        synchronized (e) {
            e.request = null;
        }
        return 0;
    }

    public static int aiengine_get_last_error_code() {
        return lastErrorCode;
    }

    public static String aiengine_get_last_error_text() {
        return lastErrorText;
    }

    private static int fail(int code, String text) {
        lastErrorCode = code;
        lastErrorText = text;
        return -1;
    }

    private static String evaluate(Request r, long stopTime) {
        JSONObject out = new JSONObject();
        try {
            JSONObject request = r.params.getJSONObject("request");
            request.put("tokenId", r.tokenId);
            out.put("tokenId", r.tokenId);
            out.put("recordId", r.tokenId);
            out.put("eof", 1);
            out.put("params", r.params);
            String coreType = request.getString("coreType");
            if (!coreType.equals("en.pred.exam") && !coreType.equals("en.scne.exam")
                    && !coreType.equals("en.prtl.exam") && !coreType.equals("en.word.score")) {
                out.put("errId", 900002);
                out.put("error", "unsupported coreType " + coreType);
                return out.toString();
            }
            JSONObject audio = r.params.optJSONObject("audio");
            String audioType = audio == null ? "wav" : audio.optString("audioType", "wav");
            int sampleRate = audio == null ? 16000 : audio.optInt("sampleRate", 16000);
            int channels = audio == null ? 1 : audio.optInt("channel", 1);
            byte[] bytes = r.audio.toByteArray();
            int[] rate = {sampleRate};
            short[] pcm = "mp3".equals(audioType) ? decodeMp3(bytes, rate) : decodePcm(bytes, rate, channels);
            List<String> refWords = new ArrayList<>();
            int expectedWords = refText(request, refWords);
            int rank = request.optInt("rank", 100);
            JSONObject result = score(pcm, rate[0], expectedWords, rank);
            if (coreType.equals("en.pred.exam")) {
                result.put("details", wordDetails(pcm, rate[0], refWords));
            } else if (coreType.equals("en.prtl.exam")) {
                JSONObject fluency = new JSONObject();
                fluency.put("score", result.getInt("fluency"));
                fluency.put("num_pause", result.remove("pauses"));
                JSONObject details = new JSONObject();
                details.put("fluency", fluency);
                details.put("precision", result.getInt("precision"));
                result.put("details", details);
            }
            result.remove("pauses");
            long now = System.currentTimeMillis();
            result.put("pretime", r.firstFeedTime == 0 ? 0 : r.firstFeedTime - r.startTime);
            result.put("systime", now - r.startTime);
            result.put("delaytime", now - stopTime);
            out.put("result", result);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return out.toString();
    }

    /**
     * Collects the words to be said. pred: refText.lm (a string); scne/prtl: refText.lm is a list of accepted
     * answers ({"text"}; for scne the ones of refText.role); word: refText itself. Returns the expected number of
     * words (the mean over accepted answers).
     */
    private static int refText(JSONObject request, List<String> words) throws JSONException {
        Object ref = request.opt("refText");
        Object lm = ref instanceof JSONObject ? ((JSONObject) ref).opt("lm") : ref;
        if (lm instanceof String) {
            for (String w : ((String) lm).trim().split("\\s+")) {
                if (!w.isEmpty()) {
                    words.add(w);
                }
            }
            return words.size();
        }
        if (!(lm instanceof JSONArray)) {
            return 0;
        }
        JSONArray answers = (JSONArray) lm;
        String role = ((JSONObject) ref).optString("role", null);
        int total = 0;
        int count = 0;
        for (int pass = 0; pass < 2 && count == 0; pass++) {
            for (int i = 0; i < answers.length(); i++) {
                JSONObject a = answers.optJSONObject(i);
                if (a == null || (pass == 0 && role != null && !role.equals(a.optString("role", role)))) {
                    continue;
                }
                String text = a.optString("text").trim();
                total += text.isEmpty() ? 0 : text.split("\\s+").length;
                count++;
            }
        }
        return count == 0 ? 0 : Math.round((float) total / count);
    }

    /** Frame analysis of 20 ms frames: a frame is voiced when it is louder than the noise floor and not noise-like. */
    private static boolean[] voicedFrames(short[] pcm, int rate, double[] db) {
        int n = Math.max(1, rate / 50);
        boolean[] voiced = new boolean[db.length];
        double[] sorted = new double[db.length];
        for (int f = 0; f < db.length; f++) {
            double sum = 0;
            int crossings = 0;
            for (int i = f * n; i < (f + 1) * n; i++) {
                sum += (double) pcm[i] * pcm[i];
                if (i > f * n && (pcm[i] >= 0) != (pcm[i - 1] >= 0)) {
                    crossings++;
                }
            }
            double rms = Math.sqrt(sum / n);
            db[f] = rms < 1 ? -96 : 20 * Math.log10(rms / 32768);
            sorted[f] = db[f];
            voiced[f] = (double) crossings / n < 0.35;
        }
        java.util.Arrays.sort(sorted);
        double floor = sorted.length == 0 ? -96 : sorted[sorted.length / 10];
        double threshold = Math.max(-50, floor + 10);
        for (int f = 0; f < db.length; f++) {
            voiced[f] &= db[f] > threshold;
        }
        return voiced;
    }

    private static JSONObject score(short[] pcm, int rate, int expectedWords, int rank) throws JSONException {
        int n = Math.max(1, rate / 50);
        double[] db = new double[pcm.length / n];
        boolean[] voiced = voicedFrames(pcm, rate, db);
        int voicedCount = 0;
        int first = -1;
        int last = -1;
        int pauses = 0;
        int gap = 0;
        double loudSum = 0;
        double loudSq = 0;
        double floor = 0;
        int floorCount = 0;
        for (int f = 0; f < voiced.length; f++) {
            if (voiced[f]) {
                if (first >= 0 && gap >= 15) {
                    pauses++;
                }
                gap = 0;
                if (first < 0) {
                    first = f;
                }
                last = f;
                voicedCount++;
                loudSum += db[f];
                loudSq += db[f] * db[f];
            } else {
                gap++;
                floor += db[f];
                floorCount++;
            }
        }
        double voicedMs = voicedCount * 20.0;
        double spanMs = first < 0 ? 0 : (last - first + 1) * 20.0;
        double meanDb = voicedCount == 0 ? -96 : loudSum / voicedCount;
        double floorDb = floorCount == 0 ? -96 : floor / floorCount;
        double loudness = clamp((meanDb + 45) / 30);
        double clarity = voicedCount == 0 ? 0 : clamp((meanDb - floorDb) / 30);
        // about 350 ms of voice a word; without a reference text the voiced share of the recording counts
        double integrity = expectedWords > 0 ? clamp(voicedMs / (expectedWords * 350 * 0.8))
                : clamp(voicedMs / Math.max(1, voiced.length * 20.0) / 0.6);
        double fluency = spanMs == 0 ? 0 : voicedMs / spanMs;
        double spread = voicedCount == 0 ? 0 : Math.sqrt(Math.max(0, loudSq / voicedCount - meanDb * meanDb));
        double rhythm = voicedCount == 0 ? 0 : fluency * (1 - clamp(spread / 20));
        double pron = 0.5 * loudness + 0.5 * clarity;
        double precision = pron * integrity;
        double overall = 0.4 * pron + 0.3 * fluency + 0.3 * integrity;
        JSONObject result = new JSONObject();
        result.put("overall", Math.round(overall * rank));
        result.put("pron", Math.round(pron * 100));
        result.put("fluency", Math.round(fluency * 100));
        result.put("integrity", Math.round(integrity * 100));
        result.put("rhythm", Math.round(rhythm * 100));
        result.put("precision", Math.round(precision * 100));
        result.put("rank", rank);
        result.put("wavetime", pcm.length * 1000L / rate);
        result.put("pauses", pauses);
        return result;
    }

    /** pred details: the reference words laid evenly over the voiced span, each scored by its share of voiced frames. */
    private static JSONArray wordDetails(short[] pcm, int rate, List<String> words) throws JSONException {
        int n = Math.max(1, rate / 50);
        double[] db = new double[pcm.length / n];
        boolean[] voiced = voicedFrames(pcm, rate, db);
        int first = -1;
        int last = -1;
        for (int f = 0; f < voiced.length; f++) {
            if (voiced[f]) {
                last = f;
                if (first < 0) {
                    first = f;
                }
            }
        }
        int chars = 0;
        for (String w : words) {
            chars += w.length();
        }
        JSONArray list = new JSONArray();
        int at = 0;
        int charIndex = 0;
        double total = 0;
        for (String w : words) {
            int from = first < 0 ? 0 : first + (last - first + 1) * at / chars;
            at += w.length();
            int to = first < 0 ? 0 : first + (last - first + 1) * at / chars;
            int hit = 0;
            for (int f = from; f < to; f++) {
                hit += voiced[f] ? 1 : 0;
            }
            double s = to > from ? 100.0 * hit / (to - from) : 0;
            total += s;
            JSONObject word = new JSONObject();
            word.put("text", w);
            word.put("score", Math.round(s));
            word.put("start", from * 20);
            word.put("end", to * 20);
            word.put("beginindex", charIndex);
            word.put("endindex", charIndex + w.length() - 1);
            charIndex += w.length() + 1;
            list.put(word);
        }
        JSONObject sentence = new JSONObject();
        sentence.put("text", String.join(" ", words));
        sentence.put("score", words.isEmpty() ? 0 : Math.round(total / words.size()));
        sentence.put("start", first < 0 ? 0 : first * 20);
        sentence.put("end", first < 0 ? 0 : (last + 1) * 20);
        sentence.put("beginindex", 0);
        sentence.put("endindex", Math.max(0, charIndex - 2));
        sentence.put("words", list);
        return new JSONArray().put(sentence);
    }

    private static double clamp(double v) {
        return v < 0 ? 0 : v > 1 ? 1 : v;
    }

    private static short[] decodePcm(byte[] b, int[] rate, int channels) {
        int off = 0;
        int end = b.length;
        if (b.length >= 12 && new String(b, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")) {
            int p = 12;
            while (p + 8 <= b.length) {
                String id = new String(b, p, 4, StandardCharsets.US_ASCII);
                int len = (b[p + 4] & 0xff) | (b[p + 5] & 0xff) << 8 | (b[p + 6] & 0xff) << 16 | (b[p + 7] & 0xff) << 24;
                if (id.equals("fmt ") && p + 16 <= b.length) {
                    channels = (b[p + 10] & 0xff) | (b[p + 11] & 0xff) << 8;
                    rate[0] = (b[p + 12] & 0xff) | (b[p + 13] & 0xff) << 8 | (b[p + 14] & 0xff) << 16 | (b[p + 15] & 0xff) << 24;
                }
                if (id.equals("data")) {
                    off = p + 8;
                    end = len < 0 ? b.length : Math.min(b.length, off + len);
                    break;
                }
                p += 8 + len + (len & 1);
            }
        }
        channels = Math.max(1, channels);
        short[] pcm = new short[(end - off) / 2 / channels];
        for (int i = 0; i < pcm.length; i++) {
            int sum = 0;
            for (int c = 0; c < channels; c++) {
                int p = off + 2 * (i * channels + c);
                sum += (short) ((b[p] & 0xff) | (b[p + 1] << 8));
            }
            pcm[i] = (short) (sum / channels);
        }
        return pcm;
    }

    private static short[] decodeMp3(byte[] b, int[] rate) {
        if (b.length > 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3') {
            // skip an ID3v2 tag (its size is 4 x 7 bits)
            int tag = 10 + ((b[6] & 0x7f) << 21 | (b[7] & 0x7f) << 14 | (b[8] & 0x7f) << 7 | (b[9] & 0x7f));
            b = java.util.Arrays.copyOfRange(b, Math.min(tag, b.length), b.length);
        }
        MPGLib mpg = new MPGLib();
        Interface intf = new Interface();
        Common common = new Common();
        mpg.setModules(intf, common);
        intf.setModules(new VBRTag(), common);
        MPGLib.mpstr_tag mp = mpg.hip_decode_init();
        short[] left = new short[1152 * 2];
        short[] right = new short[1152 * 2];
        MP3Data info = new MP3Data();
        short[] pcm = new short[0];
        int total = 0;
        int idle = 0;
        int len = b.length;
        while (idle < 3) {
            int got;
            try {
                got = b.length == 0 ? -1 : mpg.hip_decode1_headers(mp, b, len, left, right, info);
            } catch (RuntimeException e) {
                // a damaged stream is scored on what was decoded before it
                break;
            }
            len = 0;
            if (got < 0) {
                break;
            }
            if (got == 0) {
                idle++;
                continue;
            }
            idle = 0;
            if (total + got > pcm.length) {
                pcm = java.util.Arrays.copyOf(pcm, Math.max(2 * pcm.length, total + got));
            }
            for (int i = 0; i < got; i++) {
                pcm[total + i] = info.stereo == 2 ? (short) ((left[i] + right[i]) / 2) : left[i];
            }
            total += got;
        }
        mpg.hip_decode_exit(mp);
        if (info.samplerate > 0) {
            rate[0] = info.samplerate;
        }
        return java.util.Arrays.copyOf(pcm, total);
    }
}
