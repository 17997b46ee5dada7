// Stand-in for ExoMedia 4 (com.devbrackets.android:exomedia): called when a seek has finished.
package com.devbrackets.android.exomedia.listener;

public interface OnSeekCompletionListener {

    void onSeekComplete();
}
