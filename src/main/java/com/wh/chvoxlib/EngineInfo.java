/*
 * A plain data holder for one response record, built as a tree of nested static classes. The
 * top-level object holds identifiers, an error pair and four sub-objects: request parameters,
 * result scores, sdk details and timing strings. Every class only stores and returns values
 * through getters and setters, with no validation, parsing or cross-field logic. Nothing is
 * created up front, so the tree exists only as far as a caller or a mapper has filled it in. Any
 * code that fills or reads these objects by field or accessor name depends on the exact spellings,
 * underscores included.
 */
package com.wh.chvoxlib;

import java.util.List;

/**
 * Has only the implicit no-argument constructor, so a new instance starts with every reference
 * null and every int at 0. A reader must null-check each level before following a chain such as
 * getResult().getInfo().
 */
public class EngineInfo {

    private String applicationId;
    private String dtLastResponse;
    /**
     * Stored as a plain int that nothing here interprets. Since the default is 0, a never-set
     * value can't be told apart from an explicit 0.
     */
    private int eof;
    /**
     * errId and error are independent fields; nothing ties them together, so a nonzero errId can
     * sit beside a null error, or the reverse.
     */
    private int errId;
    private String error;
    /**
     * Root of the request-side subtree; null until setParams is called, so getParams().getAudio()
     * throws NullPointerException on an unfilled instance.
     */
    private ParamsBean params;
    private String recordId;
    /**
     * Score-side subtree; separate from the ResultBeanX nested under RequestBean, which holds a
     * different set of fields.
     */
    private ResultBean result;
    private SdkBean sdk;
    private TimeBean time;
    /**
     * Also present in RequestBean; the two copies are stored independently and nothing keeps them
     * equal.
     */
    private String tokenId;
    private String uuid;

    /**
     * Each getter returns the stored reference itself, so a caller that changes a returned nested
     * bean changes this object too.
     */
    public String getApplicationId() {
        return applicationId;
    }

    public String getDtLastResponse() {
        return dtLastResponse;
    }

    public int getEof() {
        return eof;
    }

    public int getErrId() {
        return errId;
    }

    public String getError() {
        return error;
    }

    public ParamsBean getParams() {
        return params;
    }

    public String getRecordId() {
        return recordId;
    }

    public ResultBean getResult() {
        return result;
    }

    public SdkBean getSdk() {
        return sdk;
    }

    public TimeBean getTime() {
        return time;
    }

    public String getTokenId() {
        return tokenId;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Setters take any value, null included, and store it unchanged; range or consistency checks,
     * if needed, belong to the caller.
     */
    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public void setDtLastResponse(String dtLastResponse) {
        this.dtLastResponse = dtLastResponse;
    }

    public void setEof(int eof) {
        this.eof = eof;
    }

    public void setErrId(int errId) {
        this.errId = errId;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setParams(ParamsBean params) {
        this.params = params;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public void setSdk(SdkBean sdk) {
        this.sdk = sdk;
    }

    public void setTime(TimeBean time) {
        this.time = time;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Groups the app, audio and request sections; each stays null until its own setter runs.
     */
    public static class ParamsBean {

        private AppBean app;
        private AudioBean audio;
        private RequestBean request;

        public AppBean getApp() {
            return app;
        }

        public AudioBean getAudio() {
            return audio;
        }

        public RequestBean getRequest() {
            return request;
        }

        public void setApp(AppBean app) {
            this.app = app;
        }

        public void setAudio(AudioBean audio) {
            this.audio = audio;
        }

        public void setRequest(RequestBean request) {
            this.request = request;
        }

        /**
         * All five values are Strings, so timestamp is kept as text and never parsed or compared
         * as a number here.
         */
        public static class AppBean {

            private String alg;
            /**
             * A second applicationId, separate from EngineInfo.applicationId; setting one leaves
             * the other untouched.
             */
            private String applicationId;
            private String sig;
            private String timestamp;
            private String userId;

            public String getAlg() {
                return alg;
            }

            public String getApplicationId() {
                return applicationId;
            }

            public String getSig() {
                return sig;
            }

            public String getTimestamp() {
                return timestamp;
            }

            public String getUserId() {
                return userId;
            }

            public void setAlg(String alg) {
                this.alg = alg;
            }

            public void setApplicationId(String applicationId) {
                this.applicationId = applicationId;
            }

            public void setSig(String sig) {
                this.sig = sig;
            }

            public void setTimestamp(String timestamp) {
                this.timestamp = timestamp;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }
        }

        /**
         * Audio format values stored as given; nothing checks that channel, sampleBytes or
         * sampleRate are positive or agree with audioType.
         */
        public static class AudioBean {

            private String audioType;
            private int channel;
            private int sampleBytes;
            private int sampleRate;

            public String getAudioType() {
                return audioType;
            }

            public int getChannel() {
                return channel;
            }

            public int getSampleBytes() {
                return sampleBytes;
            }

            public int getSampleRate() {
                return sampleRate;
            }

            public void setAudioType(String audioType) {
                this.audioType = audioType;
            }

            public void setChannel(int channel) {
                this.channel = channel;
            }

            public void setSampleBytes(int sampleBytes) {
                this.sampleBytes = sampleBytes;
            }

            public void setSampleRate(int sampleRate) {
                this.sampleRate = sampleRate;
            }
        }

        public static class RequestBean {

            /**
             * The field name with an underscore is matched by getClient_params and
             * setClient_params; renaming one without the others breaks any name-based mapping.
             */
            private ClientParamsBean client_params;
            private String coreType;
            /**
             * A double here, unlike the int rank beside it; no range is enforced on either.
             */
            private double precision;
            private int rank;
            /**
             * If ResultBeanX were renamed to ResultBean, that nested name would shadow
             * EngineInfo.ResultBean inside RequestBean, and unqualified uses there would change
             * meaning.
             */
            private ResultBeanX result;
            private String tokenId;

            public ClientParamsBean getClient_params() {
                return client_params;
            }

            public String getCoreType() {
                return coreType;
            }

            public double getPrecision() {
                return precision;
            }

            public int getRank() {
                return rank;
            }

            public ResultBeanX getResult() {
                return result;
            }

            public String getTokenId() {
                return tokenId;
            }

            public void setClient_params(ClientParamsBean client_params) {
                this.client_params = client_params;
            }

            public void setCoreType(String coreType) {
                this.coreType = coreType;
            }

            public void setPrecision(double precision) {
                this.precision = precision;
            }

            public void setRank(int rank) {
                this.rank = rank;
            }

            public void setResult(ResultBeanX result) {
                this.result = result;
            }

            public void setTokenId(String tokenId) {
                this.tokenId = tokenId;
            }

            /**
             * Four int fields, each 0 unless set; the class gives them no meaning beyond storage.
             */
            public static class ClientParamsBean {

                private int ext_cur_snt;
                private int ext_phn_details;
                private int ext_subitem_rank4;
                private int ext_word_details;

                public int getExt_cur_snt() {
                    return ext_cur_snt;
                }

                public int getExt_phn_details() {
                    return ext_phn_details;
                }

                public int getExt_subitem_rank4() {
                    return ext_subitem_rank4;
                }

                public int getExt_word_details() {
                    return ext_word_details;
                }

                public void setExt_cur_snt(int ext_cur_snt) {
                    this.ext_cur_snt = ext_cur_snt;
                }

                public void setExt_phn_details(int ext_phn_details) {
                    this.ext_phn_details = ext_phn_details;
                }

                public void setExt_subitem_rank4(int ext_subitem_rank4) {
                    this.ext_subitem_rank4 = ext_subitem_rank4;
                }

                public void setExt_word_details(int ext_word_details) {
                    this.ext_word_details = ext_word_details;
                }
            }

            /**
             * Pairs an int use_details with an optional DetailsBeanX; the two are set separately,
             * so details can be null whatever use_details holds.
             */
            public static class ResultBeanX {

                private DetailsBeanX details;
                private int use_details;

                public DetailsBeanX getDetails() {
                    return details;
                }

                public int getUse_details() {
                    return use_details;
                }

                public void setDetails(DetailsBeanX details) {
                    this.details = details;
                }

                public void setUse_details(int use_details) {
                    this.use_details = use_details;
                }

                /**
                 * Three int values, each defaulting to 0 until set.
                 */
                public static class DetailsBeanX {

                    private int cor;
                    private int phone;
                    private int sym;

                    public int getCor() {
                        return cor;
                    }

                    public int getPhone() {
                        return phone;
                    }

                    public int getSym() {
                        return sym;
                    }

                    public void setCor(int cor) {
                        this.cor = cor;
                    }

                    public void setPhone(int phone) {
                        this.phone = phone;
                    }

                    public void setSym(int sym) {
                        this.sym = sym;
                    }
                }
            }
        }
    }

    /**
     * Mixes double score fields with int timing fields and String text fields; all are independent
     * and none is derived from another.
     */
    public static class ResultBean {

        private int delaytime;
        /**
         * Held as a String; nothing here parses it into DetailsBean or DetailBean, so a caller
         * wanting structured data must convert it itself.
         */
        private String details;
        private double fluency;
        private InfoBean info;
        private double integrity;
        /**
         * overall, fluency, integrity, pron and rhythm are doubles with no enforced range or
         * relation between them.
         */
        private double overall;
        private double precision;
        private int pretime;
        private double pron;
        private int rank;
        private int realtime;
        private String res;
        private double rhythm;
        private int systime;
        /**
         * Separate from SdkBean.version; the two are stored independently.
         */
        private String version;
        private int wavetime;

        public int getDelaytime() {
            return delaytime;
        }

        public String getDetails() {
            return details;
        }

        public double getFluency() {
            return fluency;
        }

        public InfoBean getInfo() {
            return info;
        }

        public double getIntegrity() {
            return integrity;
        }

        public double getOverall() {
            return overall;
        }

        public double getPrecision() {
            return precision;
        }

        public int getPretime() {
            return pretime;
        }

        public double getPron() {
            return pron;
        }

        public int getRank() {
            return rank;
        }

        public int getRealtime() {
            return realtime;
        }

        public String getRes() {
            return res;
        }

        public double getRhythm() {
            return rhythm;
        }

        public int getSystime() {
            return systime;
        }

        public String getVersion() {
            return version;
        }

        public int getWavetime() {
            return wavetime;
        }

        public void setDelaytime(int delaytime) {
            this.delaytime = delaytime;
        }

        public void setDetails(String details) {
            this.details = details;
        }

        public void setFluency(double fluency) {
            this.fluency = fluency;
        }

        public void setInfo(InfoBean info) {
            this.info = info;
        }

        public void setIntegrity(double integrity) {
            this.integrity = integrity;
        }

        public void setOverall(double overall) {
            this.overall = overall;
        }

        public void setPrecision(double precision) {
            this.precision = precision;
        }

        public void setPretime(int pretime) {
            this.pretime = pretime;
        }

        public void setPron(double pron) {
            this.pron = pron;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public void setRealtime(int realtime) {
            this.realtime = realtime;
        }

        public void setRes(String res) {
            this.res = res;
        }

        public void setRhythm(double rhythm) {
            this.rhythm = rhythm;
        }

        public void setSystime(int systime) {
            this.systime = systime;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public void setWavetime(int wavetime) {
            this.wavetime = wavetime;
        }

        /**
         * Describes a span with index bounds and time bounds plus its word list. start is an int
         * while end is a double, so end - start is computed in double: start 120 and end 340.5
         * give 220.5.
         */
        public static class DetailsBean {

            private int beginindex;
            private double end;
            private int endindex;
            private double score;
            private int start;
            private String text;
            /**
             * May be null when never set; getWords returns this same list, so adding to it changes
             * the bean.
             */
            private List<WordsBean> words;

            public int getBeginindex() {
                return beginindex;
            }

            public double getEnd() {
                return end;
            }

            public int getEndindex() {
                return endindex;
            }

            public double getScore() {
                return score;
            }

            public int getStart() {
                return start;
            }

            public String getText() {
                return text;
            }

            public List<WordsBean> getWords() {
                return words;
            }

            public void setBeginindex(int beginindex) {
                this.beginindex = beginindex;
            }

            public void setEnd(double end) {
                this.end = end;
            }

            public void setEndindex(int endindex) {
                this.endindex = endindex;
            }

            public void setScore(double score) {
                this.score = score;
            }

            public void setStart(int start) {
                this.start = start;
            }

            public void setText(String text) {
                this.text = text;
            }

            public void setWords(List<WordsBean> words) {
                this.words = words;
            }

            /**
             * Same six fields as DetailsBean without the word list, but the two classes share no
             * supertype, so code handling both must treat each type on its own.
             */
            public static class WordsBean {

                private int beginindex;
                private double end;
                private int endindex;
                private double score;
                private int start;
                private String text;

                public int getBeginindex() {
                    return beginindex;
                }

                public double getEnd() {
                    return end;
                }

                public int getEndindex() {
                    return endindex;
                }

                public double getScore() {
                    return score;
                }

                public int getStart() {
                    return start;
                }

                public String getText() {
                    return text;
                }

                public void setBeginindex(int beginindex) {
                    this.beginindex = beginindex;
                }

                public void setEnd(double end) {
                    this.end = end;
                }

                public void setEndindex(int endindex) {
                    this.endindex = endindex;
                }

                public void setScore(double score) {
                    this.score = score;
                }

                public void setStart(int start) {
                    this.start = start;
                }

                public void setText(String text) {
                    this.text = text;
                }
            }
        }

        /**
         * Four values stored as given; snr is the only double, the others are ints defaulting to
         * 0.
         */
        public static class InfoBean {

            private int clip;
            private double snr;
            private int tipId;
            private int volume;

            public int getClip() {
                return clip;
            }

            public double getSnr() {
                return snr;
            }

            public int getTipId() {
                return tipId;
            }

            public int getVolume() {
                return volume;
            }

            public void setClip(int clip) {
                this.clip = clip;
            }

            public void setSnr(double snr) {
                this.snr = snr;
            }

            public void setTipId(int tipId) {
                this.tipId = tipId;
            }

            public void setVolume(int volume) {
                this.volume = volume;
            }
        }
        /**
         * Holds double scores plus a nested FluencyBean that stays null until set.
         */
        public static class DetailBean {

            private FluencyBean fluency;
            private double precision;
            private double semcmp;
            private double semsim;
            /**
             * A double here but an int in ResultBean: copying ResultBean's value in is a widening
             * conversion, while going the other way needs a cast that truncates, so 12.7 becomes
             * 12.
             */
            private double systime;

            public FluencyBean getFluency() {
                return fluency;
            }

            public double getPrecision() {
                return precision;
            }

            public double getSemcmp() {
                return semcmp;
            }

            public double getSemsim() {
                return semsim;
            }

            public double getSystime() {
                return systime;
            }

            public void setFluency(FluencyBean fluency) {
                this.fluency = fluency;
            }

            public void setPrecision(double precision) {
                this.precision = precision;
            }

            public void setSemcmp(double semcmp) {
                this.semcmp = semcmp;
            }

            public void setSemsim(double semsim) {
                this.semsim = semsim;
            }

            public void setSystime(double systime) {
                this.systime = systime;
            }

            /**
             * Every field is an int, so score here can't hold a fraction; putting a double score
             * such as 87.5 into it needs a cast and stores 87.
             */
            public static class FluencyBean {

                /**
                 * Underscore names are matched exactly by their getters and setters, as with the
                 * other underscored fields.
                 */
                private int max_bt_wrds;
                private int num_pause;
                private int num_repeat;
                private int score;
                private int speed;

                public int getMax_bt_wrds() {
                    return max_bt_wrds;
                }

                public int getNum_pause() {
                    return num_pause;
                }

                public int getNum_repeat() {
                    return num_repeat;
                }

                public int getScore() {
                    return score;
                }

                public int getSpeed() {
                    return speed;
                }

                public void setMax_bt_wrds(int max_bt_wrds) {
                    this.max_bt_wrds = max_bt_wrds;
                }

                public void setNum_pause(int num_pause) {
                    this.num_pause = num_pause;
                }

                public void setNum_repeat(int num_repeat) {
                    this.num_repeat = num_repeat;
                }

                public void setScore(int score) {
                    this.score = score;
                }

                public void setSpeed(int speed) {
                    this.speed = speed;
                }
            }
        }
    }

    /**
     * Three String values stored as given, with no format check on protocol or version.
     */
    public static class SdkBean {

        private String protocol;
        private String source;
        private String version;

        public String getProtocol() {
            return protocol;
        }

        public String getSource() {
            return source;
        }

        public String getVersion() {
            return version;
        }

        public void setProtocol(String protocol) {
            this.protocol = protocol;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }

    /**
     * All three times are kept as Strings, so comparing them with compareTo orders them as text,
     * not as numbers: "9" sorts after "10". Parse them before any arithmetic or ordering.
     */
    public static class TimeBean {

        /**
         * Like connect and request, stays null until set, and nothing links it to the other two.
         */
        private String callback;
        private String connect;
        private String request;

        public String getCallback() {
            return callback;
        }

        public String getConnect() {
            return connect;
        }

        public String getRequest() {
            return request;
        }

        public void setCallback(String callback) {
            this.callback = callback;
        }

        public void setConnect(String connect) {
            this.connect = connect;
        }

        public void setRequest(String request) {
            this.request = request;
        }
    }
}
