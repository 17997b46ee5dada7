// Stand-in for ExoMedia 4 (com.devbrackets.android:exomedia): called when the media is ready to play.
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {

    void onPrepared();
}
