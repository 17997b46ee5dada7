/*
 * Models one evaluation response as a tree of nested beans: request parameters (app identity,
 * audio format, request options), timing strings, SDK details, and a result with scores and info.
 * It also carries top-level error, eof and identifier fields. Every type only stores and returns
 * values through getters and setters, with no validation or derived data. Primitive fields start
 * at 0 and cannot show that a value was missing, while object and String fields start as null.
 * Callers therefore need to null-check nested beans such as getResult().getInfo() before reading
 * through them.
 */
package com.wh.listen.talk.bean;

import java.util.List;

public class LanvatiaInfo {

    /**
     * Nested beans are null until their setter runs, so a chain like
     * getParams().getAudio().getSampleRate() throws NullPointerException when any link is unset.
     */
    private ParamsBean params;
    private TimeBean time;

    private SdkBean sdk;

    private ResultBean result;

    /**
     * errId is an int that defaults to 0, so an object never given one cannot be told from one set
     * to 0; error, a String, stays null instead.
     */
    private int errId;
    private String error;

    /**
     * eof is an int rather than a boolean, and the class never interprets it, so any non-zero
     * value is just stored as a number.
     */
    private int eof;
    private String dtLastResponse;
    private String recordId;
    /**
     * tokenId and applicationId also appear inside RequestBean and AppBean; each copy is a
     * separate field, so setting one leaves the others unchanged.
     */
    private String tokenId;
    private String uuid;
    private String applicationId;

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
     * Groups the three parameter blocks; each of app, audio and request is null until set, and
     * nothing links them to the top-level fields with the same names.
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
         * Identity block with alg, applicationId, sig, timestamp and userId, all held as Strings;
         * timestamp is text, so ordering or arithmetic on it needs parsing first.
         */
        public static class AppBean {
            private String alg;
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
         * audioType is a String, while channel, sampleBytes and sampleRate are ints that read 0 if
         * never set, so integer division by one of them on an unset bean throws
         * ArithmeticException.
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

        /**
         * Request options with coreType, precision, rank, tokenId and two nested blocks; result
         * here is a ResultBeanX, a different type from the top-level ResultBean, so the two cannot
         * be assigned to each other.
         */
        public static class RequestBean {
            /**
             * The name keeps its underscore; getClient_params and setClient_params map to the
             * property client_params, so this spelling is what any name-matching mapper sees.
             */
            private ClientParamsBean client_params;
            private String coreType;
            /**
             * precision is a double and rank an int; both read 0 when unset, so a precision of 0.0
             * cannot be told apart from an omitted one.
             */
            private double precision;
            private int rank;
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
             * Four int options whose snake_case names are mirrored exactly by their accessors;
             * each reads 0 until set.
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
             * Holds use_details and a DetailsBeanX; details stays null when only use_details is
             * set, so reading getDetails().getCor() needs a null check.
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
                 * Three int fields cor, phone and sym, each 0 until set; this is a separate class
                 * from ResultBean.DetailsBean despite the similar name, and the two share no
                 * fields.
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
     * Three timing values kept as Strings, so any arithmetic on them needs parsing; unset entries
     * are null.
     */
    public static class TimeBean {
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

    /**
     * protocol, source and version as plain Strings with no format checks.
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
     * Result block: overall, pron, fluency, integrity, rhythm and precision are doubles, while
     * rank and delaytime, pretime, realtime, systime and wavetime are ints. All of them read 0
     * when unset, so a zero score cannot be told apart from a missing one.
     */
    public static class ResultBean {

        private int delaytime;
        /**
         * details is a String, not one of the nested detail types below, so reading its contents
         * as structured data requires a separate parse of that text.
         */
        private String details;
        private double fluency;
        /**
         * info is the only nested bean field ResultBean holds, and it is null until setInfo runs.
         */
        private InfoBean info;
        private double integrity;
        /**
         * These scores are doubles, while BranoViaResultInfo stores its scores as Strings, so
         * moving a value between the two needs an explicit conversion; for example
         * String.valueOf(85.5) gives "85.5".
         */
        private double overall;
        private double precision;
        private int pretime;
        private double pron;
        private int rank;
        private int realtime;
        /**
         * res and version are Strings, so unlike the numeric fields beside them they read null
         * when unset.
         */
        private String res;
        private double rhythm;
        private int systime;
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
         * Four values: clip, tipId and volume as ints and snr as a double, each 0 until set.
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
         * Detail shape with a FluencyBean and four doubles; systime is a double here but an int in
         * ResultBean, so passing this one to ResultBean.setSystime needs a cast that drops the
         * fraction, turning 12.7 into 12.
         */
        public static class DetailBean {

            private FluencyBean fluency;
            private double precision;
            private double semcmp;
            private double semsim;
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
             * Five int fields whose snake_case names are matched by accessors of the same
             * spelling; each reads 0 until set.
             */
            public static class FluencyBean {

                private int max_bt_wrds;
                private int num_pause;
                private int num_repeat;
                /**
                 * score is an int here while DetailsBean.score and ResultBean's scores are
                 * doubles; Java widens the int when they are compared, so 80 equals 80.0.
                 */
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

        /**
         * One scored span with text, score, start/end, beginindex/endindex and a list of
         * WordsBean; WordsBean repeats every field except the list, so a sentence and its words
         * are read with the same accessor names.
         */
        public static class DetailsBean {

            /**
             * end is a double but start is an int, so end - start is computed as a double; for
             * start 2 and end 3.5 the span is 1.5.
             */
            private double end;
            /**
             * Nothing here keeps beginindex at or below endindex or ties either index to the
             * length of text.
             */
            private int beginindex;
            private int endindex;//结束评分项	int
            private int start;
            private double score;//评测得分	number
            private String text;//评测句子	string
            /**
             * words is null until setWords runs, and getWords returns that same list object rather
             * than a copy.
             */
            private List<WordsBean> words;

            public double getEnd() {
                return end;
            }

            public int getBeginindex() {
                return beginindex;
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
             * Word-level entry with the same six scalar fields as DetailsBean and no nested list,
             * so it is a leaf of the tree.
             */
            public static class WordsBean {

                /**
                 * Same mixed types as the sentence level: end and score are doubles, start,
                 * beginindex and endindex are ints.
                 */
                private double end;
                private int beginindex;
                private int endindex;
                /**
                 * Nothing here derives DetailsBean.score from the word scores; the sentence score
                 * and each word score are set independently.
                 */
                private double score;
                private int start;
                private String text;

                public double getEnd() {
                    return end;
                }

                public int getBeginindex() {
                    return beginindex;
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


                public void setEnd(double end) {
                    this.end = end;
                }

                public void setBeginindex(int beginindex) {
                    this.beginindex = beginindex;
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
    }
}
