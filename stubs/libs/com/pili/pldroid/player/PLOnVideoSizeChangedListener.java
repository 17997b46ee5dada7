// Stand-in for the PLDroid player SDK (com.pili.pldroid.player): called when the video size is known or changes.
package com.pili.pldroid.player;

public interface PLOnVideoSizeChangedListener {

    void onVideoSizeChanged(int width, int height);
}
