/*
 * Shows a voice button made of an icon, a label and a duration, and animates its dots while audio
 * plays. startVoice posts a ticker on the view's Handler that reposts itself every 600 ms and
 * steps the icon through its dot images. stopVoice and detaching from the window remove the
 * pending ticker. stopVoice also puts back the three-dot image. A second, ValueAnimator-based dot
 * animation shares the same icon.
 */
package com.wh.listen.talk.pro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wh.listen.talk.R;

public class VoiceLayoutView extends RelativeLayout {

    private ImageView voiceImage;
    private DotAnimationTicker dotTicker;
    private ValueAnimator dotAnimator;
    private TextView voiceText;
    private TextView voiceTimeText;
    /**
     * Position of the ticker's cycle; it starts at 3 and stopVoice does not reset it, so a restart
     * resumes mid-cycle.
     */
    private int dotIndex=3;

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

    /**
     * Resets the icon only when an animator exists, so calling it twice does nothing the second
     * time.
     */
    private void stopDotAnimation(){
        if (dotAnimator != null){
            dotAnimator.cancel();
            dotAnimator.removeAllUpdateListeners();
            dotAnimator = null;
            voiceImage.setImageResource(R.drawable.ic_voice_3dot);
        }
    }

    /**
     * Inflates without a parent and adds the result as the only child, so the layout root's own
     * layout params are not applied.
     */
    private void initViews() {
        View content=LayoutInflater.from(getContext()).inflate(R.layout.layout_audio_button,null);
        voiceImage=content.findViewById(R.id.imageVoice);
        voiceText=content.findViewById(R.id.tvVoice);
        voiceTimeText=content.findViewById(R.id.tvVoiceTime);
        addView(content);
    }

    /**
     * Animates ints 0, 1, 2 over one second, repeating forever, and maps each value to the one-,
     * two- or three-dot image.
     */
    private void startDotAnimation(){
        dotAnimator = ObjectAnimator.ofInt(new int[]{0,1,2}).setDuration(1000);
        dotAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override//无动画变化效果，可直接通过value值动态变换图片来实现点的变化
            public void onAnimationUpdate(ValueAnimator animation) {
                int value=(Integer)animation.getAnimatedValue();
                if(voiceImage != null){//注意防空指针处理
                    if (value == 0){
                        voiceImage.setImageResource(R.drawable.ic_voice_1dot);
                    }else if (value ==1){
                        voiceImage.setImageResource(R.drawable.ic_voice_2dot);
                    }else if (value == 2){
                        voiceImage.setImageResource(R.drawable.ic_voice_3dot);
                    }
                }
            }
        });

        dotAnimator.setInterpolator(new LinearInterpolator());
        dotAnimator.setRepeatCount(ValueAnimator.INFINITE);
        dotAnimator.setRepeatMode(ObjectAnimator.RESTART);
        dotAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.cancel();
                animation.removeAllListeners();
            }
        });
        dotAnimator.start();
    }

    /**
     * Stops any running ticker before posting a new one, so two tickers never run at once. It must
     * be called while attached, because getHandler() is used without a null check here.
     */
    public void startVoice(){
        stopVoice();
        dotTicker =new DotAnimationTicker();
        getHandler().post(dotTicker);
    }

    /**
     * Removes only the current ticker's pending post, then shows three dots whatever step the
     * cycle was on.
     */
    public void stopVoice(){
        if(dotTicker != null && getHandler() != null) {
            getHandler().removeCallbacks(dotTicker);
        }
        voiceImage.setImageResource(R.drawable.ic_voice_3dot);
    }

    /**
     * Stops the self-reposting ticker when the view leaves the window, so it does not keep running
     * after detachment.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (getHandler()!=null){
            getHandler().removeCallbacks(dotTicker);
        }
    }

    public void setVoice(String text){
        if (voiceText!=null){
            voiceText.setText(text);
        }
    }

    public void setVoiceTime(String text){
        if (voiceTimeText!=null){
            voiceTimeText.setText(text);
        }
    }

    /**
     * Takes milliseconds and shows whole seconds by integer division, e.g. 2500 shows "2".
     */
    public void setVoiceTime(long time){//传入ms时间，显示格式化后的时间
        if (voiceTimeText!=null){
            voiceTimeText.setText(String.valueOf(time/1000));
        }
    }

    /**
     * Each run shows the image for the current step and advances dotIndex, giving 3, 1, 2 dots and
     * then again, one step every 600 ms.
     */
    public class DotAnimationTicker implements Runnable{

        @Override
        public void run() {
            if (getHandler()!=null){
                // Reposts before changing the image; once the view is detached getHandler() is
                // null, so the chain ends on its own.
                getHandler().postDelayed(this, 600);
                if (dotIndex == 3){
                    dotIndex=1;
                    voiceImage.setImageResource(R.drawable.ic_voice_3dot);
                }else if (dotIndex == 2){
                    dotIndex=3;
                    voiceImage.setImageResource(R.drawable.ic_voice_2dot);
                }else if(dotIndex == 1){
                    dotIndex=2;
                    voiceImage.setImageResource(R.drawable.ic_voice_1dot);
                }
            }
        }
    }
}
