// Stand-in for ExoMedia 4 (com.devbrackets.android:exomedia): buffered share of a stream, in percent.
package com.devbrackets.android.exomedia.listener;

public interface OnBufferUpdateListener {

    void onBufferingUpdate(int percent);
}
