/*
 * Holds key strings, two of which UserInfoDialog passes to SharedPrefsUtils, plus printInfo, which
 * ignores its arguments and prints a newly generated UUID.
 */
package app.game.ui;

import app.util.AppUtils;

public class GameConstants {
    //游戏相关信息缓存：游戏名称
    public static String gameNameKey = "eng100-game-name";
    public static String updateUserInfoKey = "is-update-userinfo";
    public static String magicGameJumpKey = "is-magic-game-jump";

    public static void printInfo(String[] args) {
        String uuid = AppUtils.generateUuid();
        System.out.println(uuid);
    }
}
