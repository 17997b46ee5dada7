// Stand-in for com.lanvatia.aiengine.AudioSrc of the native speech-evaluation engine SDK (not served):
// where the audio of an evaluation comes from; InnerRecorder = the SDK's own recorder (com.lanvatia.media.Recorder).
package com.lanvatia.aiengine;

import com.lanvatia.media.Recorder;

public class AudioSrc {
    public static class InnerRecorder extends AudioSrc {
        public final Recorder.RecordParam recordParam = new Recorder.RecordParam();
    }
}
