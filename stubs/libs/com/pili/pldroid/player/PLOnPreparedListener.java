// Stand-in for the PLDroid player SDK (com.pili.pldroid.player): called when the media is ready to play.
package com.pili.pldroid.player;

public interface PLOnPreparedListener {

    void onPrepared(int preparedTime);
}
