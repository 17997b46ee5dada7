// Stand-in for the PLDroid player SDK (com.pili.pldroid.player): called when a seek has finished.
package com.pili.pldroid.player;

public interface PLOnSeekCompleteListener {

    void onSeekComplete();
}
