// Stand-in for ExoMedia 4 (com.devbrackets.android:exomedia): how a VideoView fits the video into itself.
package com.devbrackets.android.exomedia.core.video.scale;

public enum ScaleType {
    CENTER, CENTER_CROP, CENTER_INSIDE, FIT_CENTER, FIT_XY, NONE
}
