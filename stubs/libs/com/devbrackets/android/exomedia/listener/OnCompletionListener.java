// Stand-in for ExoMedia 4 (com.devbrackets.android:exomedia): called when playback reaches the end.
package com.devbrackets.android.exomedia.listener;

public interface OnCompletionListener {

    void onCompletion();
}
