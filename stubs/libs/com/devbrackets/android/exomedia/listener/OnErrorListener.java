// Stand-in for ExoMedia 4 (com.devbrackets.android:exomedia): called when playback fails; true if handled.
package com.devbrackets.android.exomedia.listener;

public interface OnErrorListener {

    boolean onError(Exception e);
}
