// Stand-in for the Umeng share SDK (com.umeng.socialize): looks of the share board.
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {

    public static final int SHAREBOARD_POSITION_CENTER = 2;
    public static final int BG_SHAPE_ROUNDED_SQUARE = 2;

    private int menuItemBackgroundShape;
    private int shareboardPosition;

    public ShareBoardConfig setMenuItemBackgroundShape(int shape) {
        menuItemBackgroundShape = shape;
        return this;
    }

    public ShareBoardConfig setShareboardPostion(int position) {
        shareboardPosition = position;
        return this;
    }
}
