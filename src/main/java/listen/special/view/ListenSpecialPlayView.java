/*
 * View contract for audio playback: switches the playing state and receives a URL to play.
 */
package listen.special.view;

import app.common.widget.listener.BaseView;

public interface ListenSpecialPlayView extends BaseView {

    void setPlaying(boolean playing);

    void showPlayUrl(String url);
}
