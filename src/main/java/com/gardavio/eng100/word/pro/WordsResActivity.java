/*
 * Hosts the plan-creation screen as a ViewPager of fragments, each given the intent's "type" and
 * "from" values. Only for DelimitedIds.levelOne does it add two more pages and show the tab row.
 * Two listeners keep that row and the pager in step: a checked tab selects page 0, 1 or 2, and a
 * selected page checks its tab. For any other type the pager holds just the
 * WordResourceListFragment and the tabs are hidden.
 */
package com.gardavio.eng100.word.pro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.NestMutiRadioGroup;
import com.gardavio.eng100.word.R;

import app.word.constant.DelimitedIds;
import app.word.ui.adapter.FragmentListPagerAdapter;
import app.word.ui.WordResourceListFragment;
import app.word.ui.WordResourceFragment;
import app.word.ui.WordListFragment;

import java.util.ArrayList;
import java.util.List;

public class WordsResActivity extends BaseActivity {
	
	private ConstraintLayout backLayout;
	private TextView toolbarTitleView;
	private NestMutiRadioGroup mutiRadioGroup;
	private AppCompatRadioButton tabBook;
	private AppCompatRadioButton tabLetter;
	private AppCompatRadioButton tabSpecial;
	private ViewPager viewPager;

	/**
	 * Defaults to DelimitedIds.levelTwo when the intent has no "type"; it decides both the
	 * fragment arguments and how many pages exist.
	 */
	private int planType;
	/**
	 * Passed unchanged to the fragments; it defaults to 1 when the intent has none.
	 */
	private int from;
	
	@Override
	public int getLayoutId(){
		return R.layout.activity_words_resource;
	}
	
	@Override
	public void initPresenters() {
	
	}
	
	@Override
	public void onUserInfoLoaded() {
	
	}
	
	@Override
	public void onUserInfoReady() {
	
	}
	
	@Override
	public void initViews() {
		toolbarTitleView = (TextView)findViewById(R.id.toolbarTitle);
		backLayout = (ConstraintLayout)findViewById(R.id.cons_toolbar_Back);
		mutiRadioGroup = (NestMutiRadioGroup)findViewById(R.id.rgTabs);
		viewPager = (ViewPager)findViewById(R.id.tabsViewPager);
		backLayout.setOnClickListener(this);
		tabBook = (AppCompatRadioButton)findViewById(R.id.tabBook);
		tabLetter = (AppCompatRadioButton)findViewById(R.id.tabLetter);
		tabSpecial = (AppCompatRadioButton)findViewById(R.id.tabSpecial);
	}

	@Override
	public void initConfig() {
	}

	/**
	 * Tab ids and page indexes must stay in the same order as fragmentList in initContent: book is
	 * 0, letter 1 and special 2. Otherwise a tab would open the wrong page.
	 */
	private void bindTabListeners(){
		mutiRadioGroup.setOnCheckedChangeListener(new NestMutiRadioGroup.CheckedIdListener() {
			@Override
			public void onCheckedIdChanged(NestMutiRadioGroup group,int checkedId) {
				if (checkedId == R.id.tabBook){
					viewPager.setCurrentItem(0);
				}
				else if (checkedId == R.id.tabLetter){
					viewPager.setCurrentItem(1);
				}
				else if (checkedId == R.id.tabSpecial){
					viewPager.setCurrentItem(2);
				}
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position,float positionOffset,int positionOffsetPixels) {
			}
			
			@Override
			public void onPageSelected(int position) {
				// Positions outside 0 to 2 leave the tabs unchanged.
				switch (position){
					case 0:
						tabBook.setChecked(true);
						break;
					case 1:
						tabLetter.setChecked(true);
						break;
					case 2:
						tabSpecial.setChecked(true);
						break;
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			
			}
		});
	}
	
	@Override
	public void initContent(){
		Intent intent = getIntent();
		planType = intent.getIntExtra("type",DelimitedIds.levelTwo);
		from = intent.getIntExtra("from",1);
		backLayout.setVisibility(View.VISIBLE);
		statusBarConfig.titleBar(R.id.toolbar).init();
		toolbarTitleView.setText("创建计划");
		
		List<Fragment> fragmentList = new ArrayList<>();
		
		// The same Bundle instance goes to every fragment, so all pages receive identical
		// arguments.
		Bundle b = new Bundle();
		b.putInt("type",planType);
		b.putInt("from",from);
		Fragment fragment0 = new WordResourceListFragment();
		fragment0.setArguments(b);
		fragmentList.add(fragment0);
		
		// Listeners are bound only in this branch; for other types the tabs are hidden and the
		// pager has a single page.
		if (planType == DelimitedIds.levelOne){
			Fragment fragment1 = new WordResourceFragment();
			Fragment fragment2 = new WordListFragment();
			fragment1.setArguments(b);
			fragment2.setArguments(b);
			fragmentList.add(fragment1);
			fragmentList.add(fragment2);
			bindTabListeners();
			mutiRadioGroup.setVisibility(View.VISIBLE);
		}
		else{
			mutiRadioGroup.setVisibility(View.GONE);
		}
		
		// The adapter is set after the list is complete, so the pager holds either one page or
		// three.
		viewPager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(),fragmentList));
	}
	
	@Override
	public void onClick(View view){
		super.onClick(view);
		int viewId = view.getId();
		if (viewId == R.id.cons_toolbar_Back) {
			onBackPressed();
		}
	}
}
