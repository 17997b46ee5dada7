// Stand-in for com.wh.eng100.media.LameUtils, the app's JNI wrapper of the LAME MP3 encoder (not served):
// the same static calls on the jump3r pure-Java port of LAME. One encoder at a time, as with the native wrapper.
package com.wh.eng100.media;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.GetAudio;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Parse;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.VbrMode;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

public class LameUtils {
    private static Lame lame;
    private static LameGlobalFlags flags;

    public static synchronized void init(int inSampleRate, int outChannel, int outSampleRate, int outBitrate, int quality) {
        close();
        Lame l = new Lame();
        GainAnalysis ga = new GainAnalysis();
        BitStream bs = new BitStream();
        Presets p = new Presets();
        QuantizePVT qupvt = new QuantizePVT();
        Quantize qu = new Quantize();
        VBRTag vbr = new VBRTag();
        Version ver = new Version();
        ID3Tag id3 = new ID3Tag();
        Reservoir rv = new Reservoir();
        Takehiro tak = new Takehiro();
        Parse parse = new Parse();
        MPGLib mpg = new MPGLib();
        Interface intf = new Interface();
        Common common = new Common();
        l.setModules(ga, bs, p, qupvt, qu, vbr, ver, id3, mpg);
        bs.setModules(ga, mpg, ver, vbr);
        id3.setModules(bs, ver);
        p.setModules(l);
        qu.setModules(bs, rv, qupvt, tak);
        qupvt.setModules(tak, rv, l.enc.psy);
        rv.setModules(bs);
        tak.setModules(qupvt);
        vbr.setModules(l, bs, ver);
        new GetAudio().setModules(parse, mpg);
        parse.setModules(ver, id3, p);
        mpg.setModules(intf, common);
        intf.setModules(vbr, common);
        LameGlobalFlags gf = l.lame_init();
        gf.num_channels = outChannel;
        gf.in_samplerate = inSampleRate;
        gf.out_samplerate = outSampleRate;
        gf.mode = outChannel == 1 ? MPEGMode.MONO : MPEGMode.JOINT_STEREO;
        gf.VBR = VbrMode.vbr_off;
        gf.brate = outBitrate;
        gf.quality = quality;
        gf.bWriteVbrTag = false;
        gf.write_id3tag_automatic = false;
        if (l.lame_init_params(gf) < 0) {
            throw new IllegalArgumentException("LAME refused the parameters");
        }
        lame = l;
        flags = gf;
    }

    /** 16-bit samples in, MP3 bytes out; returns the count written to mp3buf, or a negative LAME error. */
    public static synchronized int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
        if (lame == null) {
            return -3;
        }
        int[] left = new int[samples];
        int[] right = new int[samples];
        for (int i = 0; i < samples; i++) {
            left[i] = bufferLeft[i] << 16;
            right[i] = bufferRight[i] << 16;
        }
        return lame.lame_encode_buffer_int(flags, left, right, samples, mp3buf, 0, mp3buf.length);
    }

    public static synchronized int flush(byte[] mp3buf) {
        return lame == null ? -3 : lame.lame_encode_flush(flags, mp3buf, 0, mp3buf.length);
    }

    public static synchronized void close() {
        if (lame != null) {
            lame.lame_close(flags);
            lame = null;
            flags = null;
        }
    }
}
