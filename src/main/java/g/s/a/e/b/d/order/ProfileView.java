/*
 * Profile screen callbacks for the loaded user, a load error, saved nickname, icon path and tag,
 * and a shown name.
 */
package g.s.a.e.b.d.order;

import com.gardavio.eng100.base.bean.UserInfo;

import app.common.widget.listener.BaseView;

public interface ProfileView extends BaseView {
    void showProfile(UserInfo user);

    void showProfileError(String msg);

    void showProfileUpdated(String nickname, String iconPath, String tag);

    void showProfileName(String name);
}
