/*
 * Wraps an inflated audio-button layout in a RelativeLayout and fills its title, duration and
 * background from a recording length. A self-reposting runnable on the view's handler swaps the
 * voice icon through three dot images every 600 ms. startAnimation clears any running cycle before
 * posting a new one, and stopAnimation removes it and resets the icon to the three-dot image.
 */
package com.gardavio.eng100.base.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardavio.eng100.base.R;

public class VoiceLayoutView  extends RelativeLayout {

    private RelativeLayout contentLayout;
    private ImageView voiceImage;
    private TextView voiceText;
    private TextView voiceTimeText;
    private TextView voiceTimeDotText;

    public VoiceLayoutView(Context context) {
        super(context);
        initViews();
    }

    public VoiceLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VoiceLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflated without a parent, so the layout root's own layout_ attributes are not applied;
        // addView then attaches it with RelativeLayout's default parameters.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_audio_button, null);
        contentLayout = view.findViewById(R.id.rlAudioContent);
        voiceImage = view.findViewById(R.id.imageVoice);
        voiceText = view.findViewById(R.id.tvVoice);
        voiceTimeText = view.findViewById(R.id.tvVoiceTime);
        voiceTimeDotText = view.findViewById(R.id.tvVoiceTimeDot);
        addView(view);
    }

    private DotAnimator dotAnimator = null;
    private ValueAnimator animator;
    /**
     * Picks the next icon; it is not reset on start or stop, so a restarted cycle resumes where
     * the last one left off.
     */
    private int dotState = 3;
    public void startAnimation() {
        // Removing the previous runnable first keeps a single repost chain; two chains would each
        // swap the icon and the cycle would run twice as fast.
        stopAnimation();
        dotAnimator = new DotAnimator();
        getHandler().post(dotAnimator);
    }

    public void stopAnimation() {
        // The reference is cleared only when the callbacks can actually be removed through a
        // handler.
        if (dotAnimator != null && getHandler() != null) {
            getHandler().removeCallbacks(dotAnimator);
            dotAnimator = null;
        }
        if (voiceImage != null) {
            voiceImage.setImageResource(R.drawable.ic_voice_3dot);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the repost chain on detach but keeps dotAnimator, so a later stopAnimation still
        // finds and removes it.
        if (getHandler() != null && dotAnimator != null && getHandler() != null) {
            getHandler().removeCallbacks(dotAnimator);
        }
    }

    public class DotAnimator implements Runnable {

        @Override
        public void run() {
            if (getHandler() != null) {
                // Reposts before swapping the image, so the cycle keeps going until
                // removeCallbacks; starting from state 3 the images run 3dot, 1dot, 2dot, 3dot and
                // so on.
                getHandler().postDelayed(this,600);
                if (dotState == 3) {
                    dotState = 1;
                    voiceImage.setImageResource(R.drawable.ic_voice_3dot);
                }else if (dotState == 2) {
                    dotState = 3;
                    voiceImage.setImageResource(R.drawable.ic_voice_2dot);
                }else if (dotState == 1) {
                    dotState = 2;
                    voiceImage.setImageResource(R.drawable.ic_voice_1dot);
                }
            }
        }
    }


    //与语音相关的 UI 展示设置

    public void setVoice(String voiceTitle) {
        if (voiceText != null) {
            voiceText.setText(voiceTitle);
        }
    }

    public void setVoiceTime(String voiceTime) {
        if (voiceTimeText != null) {
            voiceTimeText.setText(voiceTime);
        }
    }

    /**
     * duration is in milliseconds and is shown as whole seconds by integer division: 2500 shows 2,
     * and 800 still counts as a recording but shows 0. The positive branch leaves the dot text
     * untouched, so after a non-positive call it stays empty.
     */
    public void setVoiceTime(long duration) {

        if (voiceTimeText != null) {
            if (duration > 0) {//大于0秒钟的录音
                long t = duration / 1000;
                voiceText.setText("我的录音");
                voiceTimeText.setText(String.valueOf(t));
                contentLayout.setBackgroundResource(R.drawable.shape_bg_auido_button);
            }else {//没有录音文件
                voiceText.setText("没有录音");
                voiceTimeText.setText("");
                voiceTimeDotText.setText("");
                contentLayout.setBackgroundResource(R.drawable.shape_grey_bg_auido_button);
            }
        }else {
            voiceText.setText("没有录音");
            voiceTimeText.setText("");
            voiceTimeDotText.setText("");
            contentLayout.setBackgroundResource(R.drawable.shape_grey_bg_auido_button);
        }
    }

}
