// Stand-in for the PLDroid player SDK (com.pili.pldroid.player): buffered share of a network stream, in percent.
package com.pili.pldroid.player;

public interface PLOnBufferingUpdateListener {

    void onBufferingUpdate(int percent);
}
