/*
 * Creates one QuestionFragment per GameTestBean and passes the index, the current mode and the
 * bean as arguments. setMode affects only fragments that getItem builds after the call.
 */
package app.game.ui;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import com.gardavio.eng100.game.bean.GameTestBean;

import java.util.List;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class AnswerPagerAdapter extends FragmentPagerAdapter {
    private List<GameTestBean> beans;
    private int mode = 0;

    public AnswerPagerAdapter(FragmentManager fm, List<GameTestBean> beans) {
        super(fm);
        this.beans = beans;
    }

    @Override
    public Fragment getItem(int position) {
        GameTestBean bean = beans.get(position);
        Fragment fragment = new QuestionFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("Index", position);
        bundle.putInt("ModeType", mode);
        bundle.putParcelable("GameTestBean", bean);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}
