/*
 * A FrameLayout placeholder that shows a state icon over a text button, or hides itself when the
 * state has no icon. Both children are created on the first measure, and updateView maps the
 * current NetState to the image, the text and visibility. A click goes to the registered listener,
 * or with none, opens wireless settings for NET_NULL. The state setters change the enum constants
 * themselves, so their text and icon are shared by every instance in the process.
 */
package com.gardavio.eng100.base.view;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gardavio.eng100.base.R;

import app.util.AppUtils;

public class NetWorkLayout extends FrameLayout {

    /**
     * Stays null until initViews runs; onMeasure uses that null as its "not built" check.
     */
    private ImageView iconView;

    private Button actionButton;

    /**
     * NET_NORMAL has icon -1, so the layout is hidden after the first update.
     */
    private NetState state = NetState.NET_NORMAL;

    private NetWorkClickListener clickListener;

    public NetWorkLayout(@NonNull Context context) {
        this(context, null);
    }

    public NetWorkLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetWorkLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // No children are created here; see onMeasure.
        super(context, attrs, defStyleAttr);
    }

    private void initViews() {
        iconView = new ImageView(getContext());

        LayoutParams iconParams = new LayoutParams(AppUtils.getDimensionPixelSize(R.dimen.x60), AppUtils.getDimensionPixelSize(R.dimen.x60));

        iconParams.gravity = Gravity.CENTER_HORIZONTAL;

        addView(iconView, iconParams);

        // API 24 and up gets the borderless style, older ones a plain button; both get the
        // background replaced below.
        if (Build.VERSION.SDK_INT >= 24) {
            actionButton = new Button(getContext(), null, android.R.attr.borderlessButtonStyle);
        } else {
            actionButton = new Button(getContext());
        }
        actionButton.setBackgroundColor(AppUtils.getColor(R.color.translate));
        actionButton.setPadding(0, 0, 0, 0);
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x12));
        actionButton.setTextColor(AppUtils.getColor(R.color.item_gray_text_color_daylight));
        LayoutParams actionParams = new LayoutParams(AppUtils.getDimensionPixelSize(R.dimen.x70), AppUtils.getDimensionPixelSize(R.dimen.y35));
        actionParams.gravity = Gravity.CENTER_HORIZONTAL;
        // The margin equals the icon height of x60, so the button sits just below the icon, which
        // is placed at the top.
        actionParams.topMargin = AppUtils.getDimensionPixelSize(R.dimen.x60);
        addView(actionButton, actionParams);
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               // When a listener is set, the default action is skipped for every state, NET_NULL
               // included.
               if (NetWorkLayout.this.clickListener != null) {
                   NetWorkLayout.this.clickListener.onNetWorkClick(v, state);
               } else {
                   //默认行为
                   if (state == NetState.NET_NULL) {
                       // 跳转到网络设置
                       getContext().startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
                   }
               }
            }
        });

        // Applies any state that was set before the views existed.
        updateView();
    }

    //根据不同的状态显示不同的界面
    private void updateView() {
        // With a -1 icon the layout is hidden. Before initViews only visibility changes; for
        // example, setCurrentState(NET_ERROR) before the first measure shows the layout, and its
        // icon and text are filled in later.
        int icon = state.icon();
        if (icon != -1) {
            setVisibility(View.VISIBLE);
            if (iconView != null) iconView.setImageResource(icon);
            if (actionButton != null) actionButton.setText(state.action());
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * 获取当前整个区域的显示状态
     * @return 当前状态
     */
    public NetState getCurrentState() {
        return this.state;
    }

    /**
     *  设置当前整个区域的显示状态
     * @param state 当前状态
     */
    public void setCurrentState(NetState state) {
        // state must not be null, since updateView calls state.icon().
        this.state = state;
        updateView();
    }

    /**
     * 网络状态为空时触发的提示文字
     * @param action 提示文字
     */
    public void setStateNullAction(String action) {
        // This changes the shared enum constant for all instances and does not refresh; the text
        // shows on the next updateView.
        NetState.NET_NULL.actionOf(action);
    }

    /**
     * 网络状态为空时触发的提示图标
     * @param netIcon 提示图标
     */
    public void setStateNullDrawable(@DrawableRes int netIcon) {
        // Passing -1 makes NET_NULL hide the layout, like NET_NORMAL.
        NetState.NET_NULL.iconOf(netIcon);
    }

    /**
     * 网络异常时的提示文字
     * @param action 提示文字
     */
    public void setStateErrorAction(String action) {
        NetState.NET_ERROR.actionOf(action);
    }

    /**
     * 网络异常时的提示图标
     * @param netIcon 提示图标
     */
    public void setStateErrorDrawable(@DrawableRes int netIcon) {
        NetState.NET_ERROR.iconOf(netIcon);
    }

    /**
     * 设置当前控件的点击监听事件
     * @param clickListener 点击监听事件
     */
    public void setOnNetWorkClickListener(NetWorkClickListener clickListener) {
        // Null restores the default click action.
        this.clickListener = clickListener;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are built lazily on the first measure, before it measures them. If an icon
        // view is set before then, initViews never runs.
        if (iconView == null) initViews();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 设置提示点击文字控件
     * @param netWorkButton 提示点击文字控件
     */
    public void setNetWorkButton(Button netWorkButton) {
        // Only the reference is stored; it is neither added nor given the click handler. Called
        // before the first measure with no icon view set, it is overwritten by initViews.
        this.actionButton = netWorkButton;
    }

    /**
     * 设置提示图标控件
     * @param iconView 提示图标控件
     */
    public void setNetWorkIconView(ImageView iconView) {
        // The view is not added to this layout; updateView will only set its image.
        this.iconView = iconView;
    }

    /**
     * 当前界面状态
     */
    public enum NetState {
        /**
         * The icon and text of each constant can be changed at runtime through iconOf and
         * actionOf.
         */
        NET_NULL(R.drawable.ic_net_null, "设置网络"),
        NET_ERROR(R.drawable.ic_net_wrong, "重新加载"),
        NET_DATA_EMPTY(R.drawable.ic_empty_content, "暂无内容"),
        NET_NORMAL(-1, "");

        public @DrawableRes int netIcon;
        public String action;

        NetState(@DrawableRes int icon, String action) {
            this.netIcon = icon;
            this.action = action;
        }

        public String action() {
            return this.action;
        }

        public void actionOf(String action) {
            this.action = action;
        }

        public @DrawableRes int icon() {
            return this.netIcon;
        }

        public void iconOf(@DrawableRes int icon) {
            this.netIcon = icon;
        }
    }

    public interface NetWorkClickListener {
        void onNetWorkClick(View view, NetState state);
    }
}
