/*
 * Shows the user's wrong test answers, loaded through ReviewPresenter once user info is ready and
 * again when a sticky UpdateTestResult with actionType 1 arrives. A row can open the word's detail
 * screen, play its audio or delete the entry, and the toolbar right button sends the whole list to
 * WordTestActivity. Playback needs the user's sound type. On the first request soundType is still
 * -1, so the row index is kept in currentIndex and the settings are loaded, and showWordSettings
 * then plays the file. Later requests play directly. If the chosen audio file is not on disk,
 * DownloadAudioActivity opens instead.
 */
package com.gardavio.eng100.word.pro;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.NoteRecord;
import com.gardavio.eng100.word.bean.UserWordSettingsInfo;
import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.bean.WordTest;
import com.gardavio.eng100.word.bean.event.UpdateTestResult;

import app.common.widget.listener.PageChangeListener;
import app.util.AppUtils;
import app.ui.listener.OnItemClickListener;
import app.word.ui.adapter.WrongAnswerAdapter;
import app.download.service.ReviewPresenter;
import app.word.ui.view.WordSettingsView;
import app.word.constant.WordPaths;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WrongAnswerActivity extends BaseActivity implements WordSettingsView {
	
	/**
	 * Created lazily on the first audio request and reused after that. Its prepared listener
	 * starts playback, so each play runs stop, setDataSource, prepareAsync.
	 */
	private PLMediaPlayer audioPlayer;
	private RecyclerView recyclerView;
	private ConstraintLayout backLayout;
	private TextView rightButton;
	private TextView toolbarTitleView;
	private NetWorkLayout netWorkLayout;
	private WrongAnswerAdapter wrongAnswerAdapter;

	private List<WordTest> testList = new ArrayList<>();
	/**
	 * -1 means the settings have not been loaded yet. 0 selects the file from getEn_Audio_File,
	 * and any other loaded value selects getUsa_Audio_File.
	 */
	private int soundType = -1;
	/**
	 * The row whose audio is waiting for the settings; showWordSettings reads testList at this
	 * index, so it must be set before loadWordSettings is called.
	 */
	private int currentIndex = -1;
	private ReviewPresenter presenter;
	
	@Override
	public int getLayoutId() {
		return R.layout.layout_toolbar_recyclerview;
	}
	
	@Override
	public void initPresenters() {
		presenter = new ReviewPresenter(activity);
		attachPresenter(presenter,this);
	}
	
	@Override
	public void onUserInfoLoaded() {
	}
	
	@Override
	public void onUserInfoReady() {
		presenter.loadWrongTests(userId);
	}
	
	@Override
	public void initViews() {
		backLayout = (ConstraintLayout)findViewById(R.id.cons_toolbar_Back);
		rightButton = (TextView)findViewById(R.id.tvRightBtn);
		toolbarTitleView = (TextView)findViewById(R.id.toolbarTitle);
		recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
		netWorkLayout = (NetWorkLayout)findViewById(R.id.netWorkLayout);
		backLayout.setOnClickListener(this);
		rightButton.setOnClickListener(this);
	}
	
	@Override
	public void initConfig() {
	}
	
	@Override
	public void initContent() {
		statusBarConfig.titleBar(R.id.toolbar).init();
		backLayout.setVisibility(View.VISIBLE);
		rightButton.setText("检测");
		rightButton.setBackgroundColor(AppUtils.getColor(R.color.translate));
		toolbarTitleView.setText("错题本");
		
		LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
	}
	
	@Override
	public void showRetryView() {
	}
	
	@Override
	public void onStrangeDropped(boolean flag) {

	}

	@Override
	public void onWrongDeleted(boolean flag, int position) {
		if (flag) {
			// Removes only this row and notifies just that position; the position is the one
			// handed to deleteNoteBook, so it must still match testList.
			testList.remove(position);
			wrongAnswerAdapter.notifyItemRemoved(position);
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		int viewId = view.getId();
		if (viewId == R.id.cons_toolbar_Back) {
			onBackPressed();
		}
		else if (viewId == R.id.tvRightBtn){
			// The button is hidden when the list is empty, yet this check still guards that case
			// with a message.
			if (testList.size() > 0){
				Intent intent = new Intent(activity, WordTestActivity.class);
				// The cast holds because testList is created as an ArrayList and never reassigned.
				intent.putParcelableArrayListExtra("tests",(ArrayList<? extends Parcelable>)testList);
				startActivity(intent);
			}
			else{
				showMessage(null,"没有错题");
			}
		}
	}
	
	@Override
	public void onDestroy() {
		// Stopped and released before super.onDestroy; nulled so no later code reuses a released
		// player.
		if (audioPlayer != null){
			audioPlayer.stop();
			audioPlayer.release();
			audioPlayer = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void showLoading() {
		showLoading2();
	}
	
	@Override
	public void hideLoading() {
		hideLoading2();
	}
	
	@Override
	public void showNotes(NoteRecord event) {
		
	}

	@Override
	public void showCollectWords(List<Word> list) {

	}

	@Override
	public void showWrongTests(List<WordTest> tests) {
		testList.clear();
		testList.addAll(tests);
		// testList was cleared in place, so notifying any existing adapter makes its rows
		// disappear without building a new one.
		if (testList.size() == 0){
			netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
			if (wrongAnswerAdapter != null){
				wrongAnswerAdapter.notifyDataSetChanged();
			}
			rightButton.setVisibility(View.GONE);
		}
		else{
			rightButton.setVisibility(View.VISIBLE);
			netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);

			// A new adapter is built on every non-empty load; the listeners read testList by
			// position, not through the adapter.
			wrongAnswerAdapter = new WrongAnswerAdapter(testList);
			wrongAnswerAdapter.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(View view,int position) {
					Intent intent = new Intent(activity,WordDetailActivity.class);
					intent.putExtra("wordid", testList.get(position).getWordID());
					intent.putExtra("word", testList.get(position).getWord());
					intent.putExtra("partOfSpeech", testList.get(position).getPart_Of_Speech());
					intent.putExtra("chinese", testList.get(position).getChinese());
					intent.putExtra("enPhoneticSymbol", testList.get(position).getEn_Phonetic_Symbol());
					intent.putExtra("usPhoneticSymbol", testList.get(position).getUsa_Phonetic_Symbol());
					startActivity(intent);
				}
			});
			wrongAnswerAdapter.setOnClickActionListener(new PageChangeListener() {
				@Override
				public void onPageChanged(int action,int position) {
					final WordTest test = testList.get(position);
					// Action 1 plays audio and action 2 deletes; any other code is ignored.
					if (action == 1){//audio
						currentIndex = position;
						if (audioPlayer == null) {
							audioPlayer = new PLMediaPlayer(activity);
							audioPlayer.setOnCompletionListener(new PLOnCompletionListener() {
								@Override
								public void onCompletion() {

								}
							});
							audioPlayer.setOnPreparedListener(new PLOnPreparedListener() {
								@Override
								public void onPrepared(int i) {
									audioPlayer.start();
								}
							});
						}
			
						// Example: on the first tap soundType is -1, so the else branch saves the
						// position and loads the settings. showWordSettings then sets soundType to
						// 0 or 1, and later taps play through this branch.
						if (soundType >= 0) {
							File sound;
							if (soundType == 0) {
								sound = new File(WordPaths.getAudioPath(0, test.getEn_Audio_File()));
					
							}
							else {
								sound = new File(WordPaths.getAudioPath(1, test.getUsa_Audio_File()));
							}
				
							if (sound.exists()) {
								try {
									audioPlayer.stop();
									audioPlayer.setDataSource(sound.getPath());
									audioPlayer.prepareAsync();
								}
								catch (IOException e) {
									e.printStackTrace();
								}
					
							}
							else {
								// Status 1 is sent to the download screen, the same value
								// showWordSettings uses.
								Intent intent = new Intent(activity, DownloadAudioActivity.class);
								intent.putExtra("status", 1);
								WrongAnswerActivity.this.startActivity(intent);
								WrongAnswerActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
							}
						}
						else {
				
							// currentIndex was just set to an adapter position, so this holds
							// whenever the adapter gives a valid row.
							if (currentIndex >= 0) {
								presenter.loadWordSettings(userId);
							}
						}
					}
					else if (action == 2){//delete
						// The position travels with the request so that the row can be removed
						// once the result comes back.
						presenter.deleteNoteBook(userId,test.getPartID(),position);
					}
				}
			});
			recyclerView.setAdapter(wrongAnswerAdapter);
		}
	}
	
	@Override
	public void showPlanStatus(int length) {

	}
	
	@Subscribe(threadMode = ThreadMode.MAIN,sticky = true)
	public void updateEventWrongAnswer(UpdateTestResult event){
		// Only actionType 1 reloads the list; other result types leave it as it is.
		if (event.actionType == 1){
			presenter.loadWrongTests(userId);
		}
	}
	
	@Override
	public void showCollectCheck(boolean flag) {

	}
	
	@Override
	public void onNoteDeleted(boolean flag,int position) {
	
	}
	
	@Override
	public void onWordRemovedFromList(Boolean flag,int position) {

	}
	
	@Override
	public void onCollectRemoved(Boolean flag,int position) {

	}
	
	@Override
	public void showNoteContent(String soundName) {
		
	}
	
	@Override
	public void showWordSettings(UserWordSettingsInfo settingsInfo) {
		// Storing soundType here lets later taps skip the settings load. audioPlayer already
		// exists, because it is created before loadWordSettings is called.
		soundType = settingsInfo.getSoundType();
		WordTest test = testList.get(currentIndex);
		String path;
		if (soundType == 0){
			path = WordPaths.getAudioPath(0,test.getEn_Audio_File());
		}
		else{
			path = WordPaths.getAudioPath(1,test.getUsa_Audio_File());
		}
		File sound = new File(path);
		// Same decision as the tap handler: play the file if it exists, otherwise open the
		// download screen.
		if (sound.exists()){
			try{
				audioPlayer.stop();
				audioPlayer.setDataSource(sound.getPath());
				audioPlayer.prepareAsync();
			}
			catch (IOException e){
				e.printStackTrace();
			}
		}
		else{
			Intent intent = new Intent(activity,DownloadAudioActivity.class);
			intent.putExtra("status",1);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
		}
	}
	
	@Override
	public void onNoteSaved(boolean isStudy) {

	}
}
