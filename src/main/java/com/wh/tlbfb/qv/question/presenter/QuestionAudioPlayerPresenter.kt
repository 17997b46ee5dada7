/*
 * Prepares data for an audio player screen on background tasks and passes the results to the
 * attached TopicAudioView through observer callbacks. getTopicAudioList reduces an AudioData to a
 * header entry plus its topic-type groups. getAudioPlayerDrawable runs decodeSampledBitmap and
 * then createBlurredDrawable. The first decodes a downsampled RGB_565 bitmap; the second crops it
 * to the screen's aspect ratio, blurs it and tints it.
 */
package com.wh.tlbfb.qv.question.presenter

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.appcompat.app.AppCompatActivity
import app.ui.dialog.BaseActivityPresenter
import app.util.ScreenUtils
import app.exam.model.AudioData
import app.exam.model.AudioGroup
import app.common.util.rx.ObservableTask.execute
import app.common.util.rx.BaseObserver
import app.quiz.callback.TopicAudioView
import com.gardavio.eng100.base.utils.Blur
import com.gardavio.eng100.ixritix.R
import com.wh.tlbfb.qv.data.AudioType

class QuestionAudioPlayerPresenter(context: AppCompatActivity) :
    BaseActivityPresenter<TopicAudioView>(context) {

    /**
     * The result always starts with a synthetic header that holds an empty audio list and the
     * first group's showText, followed by every Topic-type group in source order. A null AudioData
     * or group list leaves only the header, with a null title.
     */
    fun getTopicAudioList(audioData: AudioData?) {
        execute(
            function = {
                val audioList: MutableList<AudioGroup> = mutableListOf()
                val title = audioData?.audioGroupList?.let {
                    return@let it[0]?.showText
                }
                audioList.add(AudioGroup(audioList = mutableListOf(), showText = title, type = AudioType.Topic.type))
                audioData?.audioGroupList?.forEach {
                    if (it.type == AudioType.Topic.type) audioList.add(it)
                }
                audioList
            },
            observable = object : BaseObserver<List<AudioGroup>>() {
                override fun onNext(t: List<AudioGroup>) {
                    super.onNext(t)
                    view?.showTopicAudioList(t)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    view?.onResult("音频数据有误！")
                }
            }
        )
    }

    fun getAudioPlayerDrawable() {
        execute(
            function = {
                return@execute createBlurredDrawable(R.mipmap.ic_book_background)!!
            },
            observable = object : BaseObserver<Drawable>() {
                override fun onNext(t: Drawable) {
                    super.onNext(t)
                    view?.showDrawable(t)
                }
            }
        )
    }

    private fun createBlurredDrawable(musicPicRes: Int): Drawable? {
        // 屏幕宽度
        val screenWidth = ScreenUtils.getScreenWidth(activity)
        // 屏幕高度
        val screenHeight = ScreenUtils.getScreenHeight(activity)
        // 缩放比例
        val scale = 0.5f
        val radius = (screenHeight * 1.0 / screenWidth * 1.0).toFloat()
        // 图片宽度
        val roundBitmap = decodeSampledBitmap(musicPicRes)
        // radius is screen height over width, so the crop is half the bitmap's width wide and that
        // width times the ratio tall, capped at the bitmap height. A 540x960 bitmap on a 1080x1920
        // screen gives a crop of 270 by min(480, 960) = 480.
        val picWidth = (roundBitmap.width * scale).toInt()
        // 图片高度, at most the bitmap's own height
        val picHeight = minOf((roundBitmap.width * scale * radius).toInt(), roundBitmap.height)
        // 图片留下的高度
        val remainHeight = roundBitmap.height - picHeight
        val remainWidth = roundBitmap.width - picWidth
        // Half the leftover space on each axis centers the crop, which in the example sits at
        // offsets 135 and 240.
        var normalBitmap = Bitmap.createBitmap(roundBitmap,
            (remainWidth * 0.5).toInt(),
            (remainHeight * 0.5).toInt(),
            picWidth,
            picHeight
        )
        normalBitmap = Blur.blurNative(normalBitmap, 6f, 6)
        val drawable: Drawable = BitmapDrawable(normalBitmap)
        drawable.setColorFilter(Color.parseColor("#FFAAAAAA"), PorterDuff.Mode.MULTIPLY)
        return drawable
    }

    private fun decodeSampledBitmap(musicPicRes: Int): Bitmap {
        val width = ScreenUtils.getScreenWidth(activity)
        val height = ScreenUtils.getScreenHeight(activity)

        // 用最少内存解码图片
        val options = BitmapFactory.Options()
        // 只decode图片边框，并不加载到内存
        options.inJustDecodeBounds = true
        BitmapFactory.decodeResource(activity.resources, musicPicRes, options)
        val picWidth = options.outWidth
        val picHeight = options.outHeight
        var scaleSize = 2
        // An image smaller than the screen on both axes is still decoded at half size, because
        // scaleSize starts at 2.
        if (picWidth < width && picHeight < height) {
            options.inJustDecodeBounds = false
            options.inSampleSize = scaleSize
            options.inPreferredConfig = Bitmap.Config.RGB_565
            return BitmapFactory.decodeResource(
                activity.resources,
                musicPicRes,
                options
            )
        }

        // 计算缩放比例
        val sw: Int = picWidth / width
        val sh: Int = picHeight / height
        // The sample size replaces the default 2 only when one integer ratio is strictly larger
        // and the other exceeds 1. A 4320x5760 image on a 1080x1920 screen gives sw 4 and sh 3, so
        // the size is 4, while equal ratios keep 2.
        if (sw > sh && sh > 1) scaleSize = sw else if (sh > sw && sw > 1) scaleSize = sh
        options.inJustDecodeBounds = false
        options.inSampleSize = scaleSize
        options.inPreferredConfig = Bitmap.Config.RGB_565
        return BitmapFactory.decodeResource(
            activity.resources,
            musicPicRes,
            options
        )
    }
}
