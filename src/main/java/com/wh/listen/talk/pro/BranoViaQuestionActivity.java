/*
 * Runs a timed oral-answer session. After a three-second countdown it loads the question parts,
 * builds pager pages, and walks a global stepIndex through steps that play audio, play video,
 * count down a timer or record the learner to an MP3 file. qPart ("1" to "4") and stepIndex choose
 * the branch in showCurrentStep, pauseAll, resumePlayback and stopCurrentStep, so these four must
 * agree on what each index means. Audio completion, RecordTimer expiry and ProgressRunnable's
 * video check call goNextStep, which stops the step, advances and shows the next one. The shared
 * paused flag halts timers, polling and auto-advance, and a checkpoint is saved on destroy and
 * restored on load.
 */
package com.wh.listen.talk.pro;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import network.monitor.ScreenStateMonitor;
import app.ui.dialog.DoubleButtonDialog;
import app.ui.dialog.ViewClicks;
import app.common.widget.listener.Lifecycle2;
import app.util.AppUtils;
import app.util.DateUtil;
import app.util.PermissionHelper;
import app.util.SharedPrefsUtils;
import app.util.ToastUtil;
import app.recorder.Mp3Recorder;
import app.talk.audio.record.VolumeListener;
import app.branovia.config.BranoViaConfig;
import app.listen.talk.file.TalkFileUtils;
import app.branovia.ui.QuestionTextFragment;
import app.branovia.ui.QuestionVideoFragment;
import listen.talk.ui.TalkFragmentAdapter;
import app.talk.presenter.OralResultPresenter;
import app.listen.talk.callback.QuestionView;

import com.gardavio.eng100.base.common.PhoneReceiver;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.NoScrollViewPager;
import com.wh.listen.talk.R;
import com.wh.listen.talk.bean.BranoViaResultInfo;
import com.wh.listen.talk.bean.QuestionInfo;
import com.wh.listen.talk.bean.RefreshEvent;
import com.wh.listen.talk.bean.ScoreJsonBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.AudioPlayer;
import app.util.LogUtil;
import io.reactivex.disposables.Disposable;
import org.greenrobot.eventbus.EventBus;
import androidx.fragment.app.FragmentTransaction;

public class BranoViaQuestionActivity extends BaseActivity implements QuestionView {
	/**
	 * Request code passed to PermissionHelper when asking for RECORD_AUDIO before a recording step
	 * starts.
	 */
	private static final int MY_PERMISSION_REQUEST_CODE_RECORD_AUDIO = 4;

	private Disposable disposable;

	private ConstraintLayout toolbarBack;
	private TextView toolbarTitle;
	private NoScrollViewPager topicPager;

	private ProgressBar audioProgressBar;
	private ProgressBar riseAudioProgressBar;
	private ImageButton audioButton;
	private TextView promptContent;
	private TextView countdownText;
	private TextView riseTimeText;
	private TextView riseText;
	private TextView countText;
	private LinearLayout arrowLayout;
	private RelativeLayout riseControlLayout;
	private ConstraintLayout audioControlLayout;
	private ImageButton riseBeforeButton;
	private ImageButton riseNextButton;
	private ImageButton riseAudioPlayButton;
	private LinearLayout riseArrowLayout;
	private LinearLayout containerLayout;
	private CircleRecordView recordView;

	private ScreenStateMonitor wakeHelper;
	private AudioManager.OnAudioFocusChangeListener focusListener;
	private AudioManager audioManager;
	private PowerManager powerManager;
	private PowerManager.WakeLock wakeLock;

	private PhoneReceiver phoneReceiver;
	private DoubleButtonDialog backDialog;

	private boolean playFinished = false;
	private RecordTimer recordTimer;
	private AudioPlayer player;
	private ProgressRunnable progressRunnable;
	private Mp3Recorder recorder;

	/**
	 * Question parts delivered by showList. qPart "4" reads three entries (indices 0 to 2), and
	 * every other qPart reads only index 0.
	 */
	private List<QuestionInfo.PartInfo> parts = new ArrayList<>();
	/**
	 * Pager pages built by setupFragments. For qPart "2" and "4" several consecutive steps share
	 * one page, so a page index is not the same as stepIndex.
	 */
	private List<Fragment> fragments = new ArrayList<>();
	/**
	 * Folder of the question's media and recordings, taken from TalkFileUtils with a trailing
	 * separator, so file names are appended directly.
	 */
	private String audioDir;
	private String questionTitle;
	/**
	 * Selects which of the four scripted flows runs. It is compared with the literals "1" to "4"
	 * everywhere, so any other value starts no step media.
	 */
	private String qPart;
	private String qCode;
	private String userLevel;
	private String workId;
	private String fullScore;
	private int unusedFirst = 1;
	private int unusedSecond = 1;
	/**
	 * Global index of the current step. For qPart "4" it runs 0 to 46 across the three parts, with
	 * the second part starting at 8 and the third at 39.
	 */
	private int stepIndex = 0;
	/**
	 * Step data for stepIndex, assigned only in showCurrentStep. While it is null, pauseAll,
	 * resumePlayback and opening the rise panel do nothing step-specific.
	 */
	private QuestionInfo.PartInfo.StepInfo currentStep;
	/**
	 * Shared stop flag: RecordTimer.run and ProgressRunnable stop rescheduling while it is true,
	 * and audio completion and timer expiry do not advance. pauseAll and stopCurrentStep set it;
	 * resumePlayback, showCurrentStep, playAudio and the RecordTimer and ProgressRunnable
	 * constructors clear it.
	 */
	private boolean paused = false;
	/**
	 * True while the second ("rise") control panel is shown. Recording steps hide the record view
	 * then, and the panel mirrors progress and prompt text.
	 */
	private boolean riseControlsShown = false;
	private long sessionMillis = 30 * 60 * 1000L;
	private int prepareSeconds = 3;
	private boolean exitAllowed = false;
	private OralResultPresenter presenter;
	/**
	 * Set by onUserLeaveHint before pausing, so the recording branches of pauseAll keep the screen
	 * instead of submitting or advancing. onResume clears it.
	 */
	private boolean leavingForeground = false;
	private boolean playbackCompleted;
	private boolean playerReady;
	private CountdownRunnable countdownRunnable;

	public BranoViaQuestionActivity() {
	}

	/**
	 * Pauses rather than releases the player, so a later playAudio continues the same player. The
	 * progress poll is removed so it neither moves the bar nor runs its paused teardown on this
	 * kept player.
	 */
	private void stopPlayback() {
		if (player == null)
			return;
		playFinished = true;
		playerReady = false;
		player.pause();
		if (progressRunnable != null) {
			handler.removeCallbacks(progressRunnable);
			progressRunnable = null;
		}
	}

	/**
	 * Pauses whatever the current step is doing, choosing the action by qPart and stepIndex. Audio
	 * steps pause the player, timer steps cancel the RecordTimer (which keeps its remaining time),
	 * video steps pause the fragment, and recording steps end the answer. Callers are the
	 * play/pause buttons, the phone receiver on a call, the screen-off monitor and
	 * onUserLeaveHint. resumePlayback must use the same index groups.
	 */
	private void pauseAll() {
		// Set before the null check so that a RecordTimer tick or progress poll already queued
		// sees it and stops, even when no step exists yet.
		paused = true;
		if (currentStep == null)
			return;
		// The buttons are bound in initViews. The shared icon and pause text are set here, and the
		// branches below only set promptContent again.
		if (audioButton != null) {
			riseAudioPlayButton.setImageResource(R.drawable.ic_resource_theme_stop_state);
			audioButton.setImageResource(R.drawable.ic_resource_theme_stop_state);
			promptContent.setText(currentStep.getPauseTxt());
			riseText.setText(currentStep.getPauseTxt());
			riseTimeText.setText("");
		}
		// qPart "1": 0, 2 and 5 play audio; 1 is a video; 3 is a fixed 60-second timer; 4 and 6
		// play audio that may be followed by a preparation timer; 7 records over a video.
		if ("1".equals(qPart)) {
			if (stepIndex == 0 || stepIndex == 2 || stepIndex == 5) {
				promptContent.setText(currentStep.getPauseTxt());
				stopPlayback();
			} else if (stepIndex == 3) {
				promptContent.setText(currentStep.getPauseTxt());
				if (recordTimer != null)
					recordTimer.cancelTimer();
			} else if (stepIndex == 1) {
				promptContent.setText(currentStep.getPauseTxt());
				// The cast holds because setupFragments puts a QuestionVideoFragment at pages 1
				// and 7 for this part, and those pages equal the step index here.
				QuestionVideoFragment videoFragment = (QuestionVideoFragment) fragments.get(stepIndex);
				videoFragment.pauseVideo();
				if (progressRunnable != null) {
					handler.removeCallbacks(progressRunnable);
				}
			} else if (stepIndex == 4 || stepIndex == 6) {
				// A non-null timer means the audio has finished and the preparation countdown is
				// running. Otherwise the audio itself is still playing.
				if (recordTimer != null) {
					promptContent.setText(currentStep.getPauseTxt());
					recordTimer.cancelTimer();
				} else {
					promptContent.setText(currentStep.getPauseTxt());
					stopPlayback();
				}
			} else if (stepIndex == 7) {
				LogUtil.log("停止录音，并提交");
				// Pausing while recording ends the answer. Video, timer and recorder are stopped
				// and nulled so nothing continues, and unless the activity is going to the
				// background the upload screen opens at once.
				QuestionVideoFragment videoFragment = (QuestionVideoFragment) fragments.get(stepIndex);
				if (progressRunnable != null) {
					handler.removeCallbacks(progressRunnable);
				}
				videoFragment.stopVideo();
				if (recordTimer != null) {
					recordTimer.cancelTimer();
					recordTimer = null;
				}
				if (recorder != null) {
					recorder.stop();
					recorder = null;
				}
				if (recordView != null) {
					recordView.stopRecord();
				}
				// When leaving the foreground, the screen only swaps the record animation for the
				// buttons. onResume then calls resumePlayback, which starts this step's video and
				// a new recording to the same path.
				if (leavingForeground) {
					recordView.setVisibility(View.GONE);
					riseAudioPlayButton.setVisibility(View.VISIBLE);
					audioButton.setVisibility(View.VISIBLE);
				} else {
					goToUpload();
				}
			}
		} else if ("2".equals(qPart)) {
			// qPart "2" listen steps each play audio, and some then run a preparation timer. The
			// timer is cancelled when present; otherwise playback is paused.
			if (stepIndex == 0
					|| stepIndex == 2
					|| stepIndex == 5
					|| stepIndex == 6
					|| stepIndex == 9
					|| stepIndex == 10
					|| stepIndex == 13
					|| stepIndex == 14
					|| stepIndex == 15
					|| stepIndex == 16
					|| stepIndex == 17
					|| stepIndex == 19
					|| stepIndex == 20
					|| stepIndex == 22
					|| stepIndex == 23
					|| stepIndex == 25
					|| stepIndex == 26
					|| stepIndex == 28
					|| stepIndex == 29) {
				promptContent.setText(currentStep.getPauseTxt());
				if (recordTimer != null) {
					recordTimer.cancelTimer();
				} else {
					stopPlayback();
				}
			} else if (stepIndex == 1) {
				QuestionVideoFragment videoFragment = (QuestionVideoFragment) fragments.get(stepIndex);
				if (progressRunnable != null) {
					handler.removeCallbacks(progressRunnable);
				}
				promptContent.setText(currentStep.getPauseTxt());
				videoFragment.pauseVideo();
			} else if (stepIndex == 3 || stepIndex == 7 || stepIndex == 11) {
				// Steps 3, 7 and 11 are timer-only steps with no audio.
				promptContent.setText(currentStep.getPauseTxt());
				if (recordTimer != null) {
					recordTimer.cancelTimer();
				}
			} else if (stepIndex == 4
					|| stepIndex == 8
					|| stepIndex == 12
					|| stepIndex == 18
					|| stepIndex == 21
					|| stepIndex == 24
					|| stepIndex == 27
					|| stepIndex == 30) {
				// Recording steps 4, 8, 12, 18, 21, 24, 27 and 30 end the answer on pause. The
				// timer is dropped rather than cancelled, so resume builds a new one, and the flow
				// moves to the next step unless the activity is leaving the foreground.
				if (recordTimer != null) {
					recordTimer.cancelTimer();
					recordTimer = null;
				}
				if (recorder != null) {
					recorder.stop();
					recorder = null;
				}
				if (recordView != null) {
					recordView.stopRecord();
				}
				if (leavingForeground) {
					recordView.setVisibility(View.GONE);
					riseAudioPlayButton.setVisibility(View.VISIBLE);
					audioButton.setVisibility(View.VISIBLE);
				} else {
					goNextStep();
				}
			}
		} else if ("3".equals(qPart)) {
			// qPart "3": 0, 3, 4 and 6 play audio; 1 is a timer that may be followed by audio; 2
			// and 5 are timers; 7 records and is followed by upload.
			if (stepIndex == 0 || stepIndex == 3 || stepIndex == 4 || stepIndex == 6) {
				promptContent.setText(currentStep.getPauseTxt());
				stopPlayback();
			} else if (stepIndex == 1) {
				if (recordTimer != null) {
					promptContent.setText(currentStep.getPauseTxt());
					recordTimer.cancelTimer();
				} else {
					promptContent.setText(currentStep.getPauseTxt());
					stopPlayback();
				}
			} else if (stepIndex == 2 || stepIndex == 5) {
				if (recordTimer != null) {
					promptContent.setText(currentStep.getPauseTxt());
					recordTimer.cancelTimer();
				}
			} else if (stepIndex == 7) {
				// The rise panel's button switches to the record icon. The upload screen follows
				// unless the activity is leaving the foreground.
				riseAudioPlayButton.setImageResource(R.drawable.ic_stop_recorder);
				if (recordTimer != null) {
					recordTimer.cancelTimer();
					recordTimer = null;
				}
				if (recorder != null) {
					recorder.stop();
					recorder = null;
				}
				if (recordView != null) {
					recordView.stopRecord();
				}
				if (leavingForeground) {
					recordView.setVisibility(View.GONE);
					riseAudioPlayButton.setVisibility(View.VISIBLE);
					audioButton.setVisibility(View.VISIBLE);
				} else {
					goToUpload();
				}
			}
		} else if ("4".equals(qPart)) {
			// Indices 0 to 7 of qPart "4" follow the qPart "1" layout, with media under the part A
			// folder.
			if (stepIndex == 0 || stepIndex == 2 || stepIndex == 5) {
				promptContent.setText(currentStep.getPauseTxt());
				stopPlayback();
			} else if (stepIndex == 3) {
				promptContent.setText(currentStep.getPauseTxt());
				if (recordTimer != null) {
					recordTimer.cancelTimer();
				}
			} else if (stepIndex == 1) {
				promptContent.setText(currentStep.getPauseTxt());
				QuestionVideoFragment videoFragment = (QuestionVideoFragment) fragments.get(stepIndex);
				videoFragment.pauseVideo();
				if (progressRunnable != null) {
					handler.removeCallbacks(progressRunnable);
				}
			} else if (stepIndex == 4 || stepIndex == 6) {
				if (recordTimer != null) {
					promptContent.setText(currentStep.getPauseTxt());
					recordTimer.cancelTimer();
				} else {
					promptContent.setText(currentStep.getPauseTxt());
					stopPlayback();
				}
			} else if (stepIndex == 7) {
				LogUtil.log("停止录音，并提交");
				QuestionVideoFragment videoFragment = (QuestionVideoFragment) fragments.get(stepIndex);
				if (progressRunnable != null) {
					handler.removeCallbacks(progressRunnable);
				}
				videoFragment.stopVideo();
				if (recordTimer != null) {
					recordTimer.cancelTimer();
					recordTimer = null;
				}
				if (recorder != null) {
					recorder.stop();
					recorder = null;
				}
				if (recordView != null) {
					recordView.stopRecord();
				}
				if (leavingForeground) {
					if (recordView != null)
						recordView.setVisibility(View.GONE);
					riseAudioPlayButton.setVisibility(View.VISIBLE);
					audioButton.setVisibility(View.VISIBLE);
				} else {
					goNextStep();
				}
			} else {
				// Indices 8 onward belong to the second and third parts: 8 to 38 read parts.get(1)
				// and 39 to 46 read parts.get(2), as in showCurrentStep.
				if (stepIndex == 8
						|| stepIndex == 10
						|| stepIndex == 13
						|| stepIndex == 14
						|| stepIndex == 17
						|| stepIndex == 18
						|| stepIndex == 21
						|| stepIndex == 22
						|| stepIndex == 23
						|| stepIndex == 24
						|| stepIndex == 25
						|| stepIndex == 27
						|| stepIndex == 28
						|| stepIndex == 30
						|| stepIndex == 31
						|| stepIndex == 33
						|| stepIndex == 34
						|| stepIndex == 36
						|| stepIndex == 37) {
					promptContent.setText(currentStep.getPauseTxt());
					if (recordTimer != null) {
						recordTimer.cancelTimer();
					} else {
						stopPlayback();
					}
				} else if (stepIndex == 9) {
					QuestionVideoFragment videoFragment = (QuestionVideoFragment) fragments.get(stepIndex);
					if (progressRunnable != null) {
						handler.removeCallbacks(progressRunnable);
					}
					promptContent.setText(currentStep.getPauseTxt());
					videoFragment.pauseVideo();
				} else if (stepIndex == 11 || stepIndex == 15 || stepIndex == 19) {
					promptContent.setText(currentStep.getPauseTxt());
					if (recordTimer != null)
						recordTimer.cancelTimer();
				} else if (stepIndex == 12
						|| stepIndex == 16
						|| stepIndex == 20
						|| stepIndex == 26
						|| stepIndex == 29
						|| stepIndex == 32
						|| stepIndex == 35
						|| stepIndex == 38) {
					if (recordTimer != null) {
						recordTimer.cancelTimer();
						recordTimer = null;
					}
					if (recorder != null) {
						recorder.stop();
						recorder = null;
					}
					if (recordView != null)
						recordView.stopRecord();
					if (leavingForeground) {
						recordView.setVisibility(View.GONE);
						riseAudioPlayButton.setVisibility(View.VISIBLE);
						audioButton.setVisibility(View.VISIBLE);
					} else {
						goNextStep();
					}
				} else if (stepIndex == 39 || stepIndex == 42 || stepIndex == 43 || stepIndex == 45) {
					// Third-part audio steps. Step 40 may have a timer before its audio, and 41
					// and 44 are timers.
					promptContent.setText(currentStep.getPauseTxt());
					stopPlayback();
				} else if (stepIndex == 40) {
					if (recordTimer != null) {
						promptContent.setText(currentStep.getPauseTxt());
						recordTimer.cancelTimer();
					} else {
						promptContent.setText(currentStep.getPauseTxt());
						stopPlayback();
					}
				} else if (stepIndex == 41 || stepIndex == 44) {
					if (recordTimer != null) {
						promptContent.setText(currentStep.getPauseTxt());
						recordTimer.cancelTimer();
					}
				} else if (stepIndex == 46) {
					// Step 46 is the last recording. Pausing it stops everything and uploads
					// unless the activity is going to the background.
					riseAudioPlayButton.setImageResource(R.drawable.ic_stop_recorder);
					if (recordTimer != null) {
						recordTimer.cancelTimer();
						recordTimer = null;
					}
					if (recorder != null) {
						recorder.stop();
						recorder = null;
					}
					if (recordView != null)
						recordView.stopRecord();
					if (leavingForeground) {
						recordView.setVisibility(View.GONE);
						riseAudioPlayButton.setVisibility(View.VISIBLE);
						audioButton.setVisibility(View.VISIBLE);
					} else {
						goToUpload();
					}
				}
			}
		}
	}

	/**
	 * Asks for RECORD_AUDIO and, only when it is granted, creates a fresh Mp3Recorder writing to
	 * path and feeds its volume readings to the record animation. On denial a toast is shown and
	 * no recorder exists, while the step's RecordTimer still runs and advances when it expires.
	 */
	private void requestRecordPermission(final String path) {
		PermissionHelper.requestPermissions(BranoViaQuestionActivity.this, MY_PERMISSION_REQUEST_CODE_RECORD_AUDIO,
				new PermissionHelper.PermissionCallback() {
					@Override
					public void onSuccess() {
						// Kept in the field so pauseAll, stopCurrentStep, RecordTimer,
						// ProgressRunnable, onStop and onDestroy can stop it.
						recorder = new Mp3Recorder(activity);
						recorder.setVolumeListener(new VolumeListener() {
							@Override
							public void onVolumeChanged(int db) {
								String msg = "录音中：" + db;
								if (recordView != null)
									recordView.setVolume(db);
							}
						});
						// The animation starts only when the rise panel is hidden, because that
						// panel hides the record view. toggleRiseControls starts it when the panel
						// closes.
						if (recordView != null && !riseControlsShown)
							recordView.startRecord();
						recorder.startRecording(path);
					}

					@Override
					public void onDenied() {
						ToastUtil.showToast("您拒绝了录音权限，不能继续答题！");
					}
				}, Manifest.permission.RECORD_AUDIO);
	}

	/**
	 * Registers once, guarded by the null field, for phone-state and outgoing-call broadcasts. A
	 * call start pauses the step through pauseAll, and its end resumes it through resumePlayback.
	 * unregisterPhoneReceiver in onDestroy undoes this.
	 */
	private void registerPhoneReceiver() {
		if (phoneReceiver == null) {
			final IntentFilter filter = new IntentFilter();
			filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
			filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
			phoneReceiver = new PhoneReceiver(new PhoneReceiver.PhoneCallListener() {
				@Override
				public void onCallStarted() {
					pauseAll();
				}

				@Override
				public void onCallEnded() {
					resumePlayback();
				}
			});
			registerReceiver(phoneReceiver, filter);
		}
	}

	/**
	 * Requests lasting focus on the music stream with the listener built in initContent. The
	 * AudioManager is kept so abandonAudioFocus can release the same listener.
	 */
	private void requestAudioFocus() {
		if (audioManager == null)
			audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager != null) {
			int result = audioManager.requestAudioFocus(focusListener,
					AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);
			if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				String msg = "request audio focus fail. " + result;
			}
		}
	}

	// 保存答题进度
	private void saveStepProgress() {
		// Maps stepIndex to a resume checkpoint counted in question groups; only qPart "2" and "4"
		// get nonzero values. Example for qPart "2": leaving at stepIndex 9 (range 8 to 11) stores
		// 2, which restoreStepIndex turns into stepIndex 11 on page 5. Anything before the first
		// group stores 0.
		int step = 0;
		if ("2".equals(qPart)) {
			if (stepIndex >= 4 && stepIndex < 8) {
				step = 1;
			} else if (stepIndex >= 8 && stepIndex < 12) {
				step = 2;
			} else if (stepIndex >= 12 && stepIndex < 18) {
				step = 3;
			} else if (stepIndex >= 18 && stepIndex < 21) {
				step = 4;
			} else if (stepIndex >= 21 && stepIndex < 24) {
				step = 5;
			} else if (stepIndex >= 24 && stepIndex < 27) {
				step = 6;
			} else if (stepIndex >= 27 && stepIndex < 30) {
				step = 7;
			} else if (stepIndex >= 30) {
				step = 8;
			}

		} else if ("4".equals(qPart)) {
			if (stepIndex >= 7 && stepIndex < 12) {
				step = 1;
			} else if (stepIndex >= 12 && stepIndex < 16) {
				step = 2;
			} else if (stepIndex >= 16 && stepIndex < 20) {
				step = 3;
			} else if (stepIndex >= 20 && stepIndex < 26) {
				step = 4;
			} else if (stepIndex >= 26 && stepIndex < 29) {
				step = 5;
			} else if (stepIndex >= 29 && stepIndex < 32) {
				step = 6;
			} else if (stepIndex >= 32 && stepIndex < 35) {
				step = 7;
			} else if (stepIndex >= 35 && stepIndex < 38) {
				step = 8;
			} else if (stepIndex >= 38 && stepIndex < 46) {
				step = 9;
			} else if (stepIndex >= 46) {
				step = 10;
			}

		}
		// Stored under the progress tag plus qCode, so each question keeps its own checkpoint and
		// others are untouched.
		SharedPrefsUtils.putIntPreference(BranoViaConfig.branoViaTag,
				BranoViaConfig.answerProgressTag.concat(qCode), step);
	}

	/**
	 * Shows or hides the second control panel opened by the arrow layouts. Closing it brings back
	 * the record animation on recording steps. Opening it copies the main progress bar, then shows
	 * either the record icon (stopping the animation) or the paused or playing text with the
	 * current countdown.
	 */
	private void toggleRiseControls() {
		if (riseControlsShown) {
			riseControlsShown = false;
			riseControlLayout.setVisibility(View.GONE);
			if ("1".equals(qPart)) {
				// For steps other than 7 nothing needs restoring when the panel closes.
				if (stepIndex != 7) {
				} else {
					audioButton.setVisibility(View.GONE);
					recordView.setVisibility(View.VISIBLE);
					recordView.startRecord();
				}
			} else if ("3".equals(qPart)) {
				if (stepIndex != 7) {
				} else {
					audioButton.setVisibility(View.GONE);
					recordView.setVisibility(View.VISIBLE);
					recordView.startRecord();
				}
			} else if ("2".equals(qPart)) {
				// For qPart "2", closing the panel restores the record view on recording steps and
				// the main button elsewhere. On opening, the same recording steps keep the record
				// view visible and running.
				if (stepIndex == 4 || stepIndex == 8 || stepIndex == 12 || stepIndex == 18 || stepIndex == 21 || stepIndex == 24
						|| stepIndex == 27 || stepIndex == 30) {
					audioButton.setVisibility(View.GONE);
					recordView.setVisibility(View.VISIBLE);
					recordView.startRecord();
				} else {
					audioButton.setVisibility(View.VISIBLE);
				}
			} else if ("4".equals(qPart)) {
				if (stepIndex == 7 || stepIndex == 12 || stepIndex == 16 || stepIndex == 20 || stepIndex == 26 || stepIndex == 29
						|| stepIndex == 32 || stepIndex == 35 || stepIndex == 38 || stepIndex == 46) {
					audioButton.setVisibility(View.GONE);
					recordView.setVisibility(View.VISIBLE);
					recordView.startRecord();
				} else {
					audioButton.setVisibility(View.VISIBLE);
				}
			}
		} else {
			riseControlsShown = true;
			// The flag is set before the null check, so opening the panel before any step exists
			// only records the state, and the next toggle hides the layout.
			if (currentStep == null)
				return;
			riseControlLayout.setVisibility(View.VISIBLE);
			// Copying max and progress makes the panel match the main bar at once, before the next
			// timer tick or poll updates both.
			riseAudioProgressBar.setMax(audioProgressBar.getMax());
			riseAudioProgressBar.setProgress(audioProgressBar.getProgress());

			if ("1".equals(qPart)) {
				if (stepIndex == 7) {
					riseAudioPlayButton.setImageResource(R.drawable.ic_stop_recorder);
					recordView.setVisibility(View.INVISIBLE);
					recordView.stopRecord();
				} else if (paused) {
					riseAudioPlayButton.setImageResource(R.drawable.ic_resource_theme_stop_state);
					riseTimeText.setText(currentStep.getPauseTxt());
					riseText.setText("");
				} else {
					riseAudioPlayButton.setImageResource(R.drawable.ic_resource_theme_play_state);
					riseText.setText(currentStep.getPlayTxt() + " ");
					riseTimeText.setText(countdownText.getText().toString());
				}
			} else if ("3".equals(qPart)) {
				if (stepIndex == 7) {
					riseAudioPlayButton.setImageResource(R.drawable.ic_stop_recorder);
					recordView.setVisibility(View.INVISIBLE);
					recordView.stopRecord();
				} else if (paused) {
					riseAudioPlayButton.setImageResource(R.drawable.ic_resource_theme_stop_state);
					riseTimeText.setText(currentStep.getPauseTxt());
					riseText.setText("");
				} else {
					riseAudioPlayButton.setImageResource(R.drawable.ic_resource_theme_play_state);
					riseText.setText(currentStep.getPlayTxt() + " ");
					riseTimeText.setText(countdownText.getText().toString());
				}
			} else if ("2".equals(qPart)) {
				if (stepIndex == 4 || stepIndex == 8 || stepIndex == 12 || stepIndex == 18 || stepIndex == 21 || stepIndex == 24
						|| stepIndex == 27 || stepIndex == 30) {
					audioButton.setVisibility(View.GONE);
					recordView.setVisibility(View.VISIBLE);
					recordView.startRecord();
				} else if (paused) {
					riseAudioPlayButton.setImageResource(R.drawable.ic_resource_theme_stop_state);
					riseTimeText.setText(currentStep.getPauseTxt());
					riseText.setText("");
				} else {
					riseAudioPlayButton.setImageResource(R.drawable.ic_resource_theme_play_state);
					riseText.setText(currentStep.getPlayTxt() + " ");
					riseTimeText.setText(countdownText.getText().toString());
				}
			} else if ("4".equals(qPart)) {
				if (stepIndex == 7 || stepIndex == 12 || stepIndex == 16 || stepIndex == 20 || stepIndex == 26 || stepIndex == 29
						|| stepIndex == 32 || stepIndex == 35 || stepIndex == 38 || stepIndex == 46) {
					riseAudioPlayButton.setImageResource(R.drawable.ic_stop_recorder);
					recordView.setVisibility(View.INVISIBLE);
					recordView.stopRecord();
				} else if (paused) {
					riseAudioPlayButton.setImageResource(R.drawable.ic_resource_theme_stop_state);
					riseTimeText.setText(currentStep.getPauseTxt());
					riseText.setText("");
				} else {
					riseAudioPlayButton.setImageResource(R.drawable.ic_resource_theme_play_state);
					riseText.setText(currentStep.getPlayTxt() + " ");
					riseTimeText.setText(countdownText.getText().toString());
				}
			}
		}

	}

	/**
	 * Advances one step. stopCurrentStep runs first, while stepIndex still names the old step, so
	 * the right resources are released and paused is set. The index then moves on, and either the
	 * pager changes page (its listener calls showCurrentStep) or, for the steps listed as keeping
	 * the page, showCurrentStep is called directly. At the last step it opens the upload screen
	 * instead.
	 */
	private void goNextStep() {
		stopCurrentStep();
		int size = 0;
		if ("4".equals(qPart)) {
			// The total step count: for qPart "4" the three parts together, otherwise part 0 only.
			// Example: parts of 8, 31 and 8 steps give 47, so the index can reach 46.
			size = parts.get(0).getStepInfos().size() + parts.get(1).getStepInfos().size() + parts.get(2).getStepInfos()
					.size();
		} else {
			size = parts.get(0).getStepInfos().size();
		}
		// With 47 steps, stepIndex 45 becomes 46, while 46 goes to upload.
		if (stepIndex < size - 1) {
			stepIndex++;
			// qPart "3": steps 1, 2 and 3 all use page 1, so moving to 2 or 3 keeps the page and
			// shows the step directly.
			if ("3".equals(qPart)) {
				if (stepIndex == 2 || stepIndex == 3) {
					showCurrentStep();
				} else
					topicPager.setCurrentItem(stepIndex, false);
			} else if ("2".equals(qPart)) {
				// qPart "2" pages hold steps 0 to 3 and then, on pages 4 to 11, the steps 7, 11,
				// 15, 16, 19, 22, 25 and 28. The listed steps stay on their group's page. For
				// example, moving to 8 keeps page 4, while moving to 11 selects page 5.
				if (stepIndex == 4
						|| stepIndex == 5
						|| stepIndex == 6
						|| stepIndex == 8
						|| stepIndex == 9
						|| stepIndex == 10
						|| stepIndex == 12
						|| stepIndex == 13
						|| stepIndex == 14
						|| stepIndex == 17
						|| stepIndex == 18
						|| stepIndex == 20
						|| stepIndex == 21
						|| stepIndex == 23
						|| stepIndex == 24
						|| stepIndex == 26
						|| stepIndex == 27
						|| stepIndex == 29
						|| stepIndex == 30) {
					showCurrentStep();
				} else if (stepIndex == 7) {
					topicPager.setCurrentItem(4, false);
				} else if (stepIndex == 11) {
					topicPager.setCurrentItem(5, false);
				} else if (stepIndex == 15) {
					topicPager.setCurrentItem(6, false);
				} else if (stepIndex == 16) {
					topicPager.setCurrentItem(7, false);
				} else if (stepIndex == 19) {
					topicPager.setCurrentItem(8, false);
				} else if (stepIndex == 22) {
					topicPager.setCurrentItem(9, false);
				} else if (stepIndex == 25) {
					topicPager.setCurrentItem(10, false);
				} else if (stepIndex == 28) {
					topicPager.setCurrentItem(11, false);
				} else
					topicPager.setCurrentItem(stepIndex, false);
			} else if ("4".equals(qPart)) {
				// qPart "4": steps 0 to 11 use their own page numbers, and later page-starting
				// steps map through the chain below. For example, 15 selects page 12 and 43
				// selects page 24, while moving to 16 keeps page 12 and calls showCurrentStep.
				if (stepIndex == 12
						|| stepIndex == 13
						|| stepIndex == 14
						|| stepIndex == 16
						|| stepIndex == 17
						|| stepIndex == 18
						|| stepIndex == 20
						|| stepIndex == 21
						|| stepIndex == 22
						|| stepIndex == 25
						|| stepIndex == 26
						|| stepIndex == 28
						|| stepIndex == 29
						|| stepIndex == 31
						|| stepIndex == 32
						|| stepIndex == 34
						|| stepIndex == 35
						|| stepIndex == 37
						|| stepIndex == 38
						|| stepIndex == 41
						|| stepIndex == 42) {
					showCurrentStep();
				} else if (stepIndex == 15) {
					topicPager.setCurrentItem(12, false);
				} else if (stepIndex == 19) {
					topicPager.setCurrentItem(13, false);
				} else if (stepIndex == 23) {
					topicPager.setCurrentItem(14, false);
				} else if (stepIndex == 24) {
					topicPager.setCurrentItem(15, false);
				} else if (stepIndex == 27) {
					topicPager.setCurrentItem(16, false);
				} else if (stepIndex == 30) {
					topicPager.setCurrentItem(17, false);
				} else if (stepIndex == 33) {
					topicPager.setCurrentItem(18, false);
				} else if (stepIndex == 36) {
					topicPager.setCurrentItem(19, false);
				} else if (stepIndex == 39) {
					topicPager.setCurrentItem(20, false);
				} else if (stepIndex == 40) {
					topicPager.setCurrentItem(21, false);
				} else if (stepIndex == 43) {
					topicPager.setCurrentItem(24, false);
				} else if (stepIndex == 44) {
					topicPager.setCurrentItem(25, false);
				} else if (stepIndex == 45) {
					topicPager.setCurrentItem(26, false);
				} else if (stepIndex == 46) {
					topicPager.setCurrentItem(27, false);
				} else
					topicPager.setCurrentItem(stepIndex, false);
			} else
				topicPager.setCurrentItem(stepIndex, false);
		} else {
			// Past the last step the upload screen opens and this activity finishes.
			goToUpload();
		}
	}

	/**
	 * Plays one audio file for the current step and sets the play icons. A player kept by
	 * stopPlayback is simply started again. Otherwise a new AudioPlayer is prepared asynchronously
	 * and started when ready, with a ProgressRunnable updating the bars every 200 ms.
	 */
	private void playAudio(final String path) {
		File filePath = new File(path);
		// A missing file shows a message and returns without touching paused or the player, so
		// nothing completes and the step does not advance on its own.
		if (!filePath.exists()) {
			showMessage(null, path + "音频不存在");
			return;
		}
		paused = false;
		if (audioButton != null) {
			audioButton.setVisibility(View.VISIBLE);
			riseAudioPlayButton.setVisibility(View.VISIBLE);
			riseAudioPlayButton.setImageResource(R.drawable.ic_resource_theme_play_state);
			audioButton.setImageResource(R.drawable.ic_resource_theme_play_state);
		}
		// This branch ignores path and continues the player left paused by stopPlayback, with the
		// completion listener it was built with.
		if (player != null) {
			playerReady = true;
			playbackCompleted = false;
			player.start();
			progressRunnable = new ProgressRunnable();
			handler.post(progressRunnable);
		} else {
			// New player for this path. The listeners capture path, so completion decides by this
			// file's name.
			player = new AudioPlayer(activity);
			player.setDataSource(Uri.fromFile(filePath));
			progressRunnable = new ProgressRunnable();
			player.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion() {
					// On completion the bar is filled, polling stops and the player is fully
					// released, so the next playAudio builds a new one.
					long duration = player.getDuration();
					audioProgressBar.setProgress((int) duration);
					handler.removeCallbacks(progressRunnable);
					progressRunnable = null;
					player.reset();
					player.release();
					player = null;
					playbackCompleted = true;
					playerReady = false;
					playFinished = true;
					// When paused, for example after stopCurrentStep, completion only cleans up.
					if (!paused) {
						// The beep played after a timer leads straight to the next step. Any other
						// file may start the step's preparation timer: prepareATimes " 15 " trims
						// to 15 and starts a 15,000 ms RecordTimer with the prepare text. An empty
						// or blank value advances immediately.
						if (path.contains(BranoViaConfig.beeAudioName)) {
							goNextStep();
						} else {
							String time = currentStep.getPrepareATimes();
							if (!TextUtils.isEmpty(time) && !TextUtils.isEmpty(time.trim())) {
								int duration2 = Integer.parseInt(time.trim()) * 1000;
								recordTimer = new RecordTimer(duration2, 1000);
								recordTimer.startTimer();
								promptContent.setText(currentStep.getPrepareATxt());
								riseText.setText(currentStep.getPrepareATxt() + " ");
								riseTimeText.setText("00:00");
							} else {
								goNextStep();
							}
						}
					}
				}
			});
			// Preparation is asynchronous; the start and the first progress post happen in
			// onPrepared.
			player.prepareAsync();
			player.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared() {
					playerReady = true;
					playbackCompleted = false;
					player.start();
					handler.post(progressRunnable);
				}
			});
		}
	}

	/**
	 * Continues the current step after a pause, mirroring pauseAll's index groups. Paused timers
	 * restart through startTimer with their remaining time, and audio steps call playAudio, which
	 * continues a kept player or starts the file again. Video steps post a new progress poll and
	 * play. Recording steps start over with a new RecordTimer and a new recording to the same
	 * file.
	 */
	private void resumePlayback() {
		// Cleared before the null check, so a resume before any step exists still leaves the flag
		// false.
		paused = false;
		if (currentStep == null)
			return;
		if (audioButton != null) {
			riseAudioPlayButton.setImageResource(R.drawable.ic_resource_theme_play_state);
			audioButton.setImageResource(R.drawable.ic_resource_theme_play_state);
		}
		if ("1".equals(qPart)) {
			if (stepIndex == 0 || stepIndex == 2 || stepIndex == 5) {
				promptContent.setText(currentStep.getPlayTxt());
				String name = currentStep.getWavPath();
				String path = this.audioDir.concat(name);
				playAudio(path);
			} else if (stepIndex == 3) {
				promptContent.setText(currentStep.getPlayTxt());
				if (recordTimer != null)
					recordTimer.startTimer();
				else {
					// With no kept timer a fresh 60-second countdown starts; otherwise the kept
					// one continues from its remaining time.
					recordTimer = new RecordTimer(60 * 1000, 1000);
					recordTimer.startTimer();
				}
			} else if (stepIndex == 1) {
				promptContent.setText(currentStep.getPlayTxt());
				QuestionVideoFragment videoFragment = (QuestionVideoFragment) fragments.get(stepIndex);
				progressRunnable = new ProgressRunnable();
				handler.post(progressRunnable);
				videoFragment.playVideo();
			} else if (stepIndex == 4 || stepIndex == 6) {
				if (recordTimer != null) {
					promptContent.setText(currentStep.getPrepareATxt());
					recordTimer.startTimer();
				} else {
					promptContent.setText(currentStep.getPlayTxt());
					String name = currentStep.getWavPath();
					String path = this.audioDir.concat(name);
					playAudio(path);
				}
			} else if (stepIndex == 7) {
				// Re-entering step 7 restarts the whole recording: the video plays again, the bars
				// turn red, and the permission request creates a new recorder for the part A file.
				riseAudioPlayButton.setImageResource(R.drawable.ic_stop_recorder);
				if (riseControlsShown) {
					recordView.setVisibility(View.INVISIBLE);
				} else {
					audioButton.setVisibility(View.INVISIBLE);
					recordView.setVisibility(View.VISIBLE);
				}
				audioProgressBar.setProgressDrawable(AppUtils.getDrawable(
						R.drawable.selector_audio_horizontal_red_progress));
				riseAudioProgressBar.setProgressDrawable(
						AppUtils.getDrawable(
								R.drawable.selector_audio_horizontal_red_progress));
				promptContent.setText(currentStep.getPlayTxt());
				final QuestionVideoFragment videoFragment = (QuestionVideoFragment) fragments.get(stepIndex);
				videoFragment.setOnVideoPreparedListener(new QuestionVideoFragment.OnVideoPreparedListener() {
					@Override
					public void onPrepared() {
						progressRunnable = new ProgressRunnable();
						handler.post(progressRunnable);
					}
				});
				videoFragment.playVideo();
				String filePath = audioDir.concat(BranoViaConfig.partARecordName);
				// Recording starts only after permission is granted, inside
				// requestRecordPermission.
				requestRecordPermission(filePath);
			}
		} else if ("2".equals(qPart)) {
			if (stepIndex == 0
					|| stepIndex == 2
					|| stepIndex == 5
					|| stepIndex == 6
					|| stepIndex == 9
					|| stepIndex == 10
					|| stepIndex == 13
					|| stepIndex == 14
					|| stepIndex == 15
					|| stepIndex == 16
					|| stepIndex == 17
					|| stepIndex == 19
					|| stepIndex == 20
					|| stepIndex == 22
					|| stepIndex == 23
					|| stepIndex == 25
					|| stepIndex == 26
					|| stepIndex == 28
					|| stepIndex == 29) {
				// A kept timer means the step's audio had finished and the preparation countdown
				// was paused, so the countdown continues. Otherwise the audio is played.
				if (recordTimer != null) {
					promptContent.setText(currentStep.getPrepareATxt());
					recordTimer.startTimer();
				} else {
					promptContent.setText(currentStep.getPlayTxt());
					String name = currentStep.getWavPath();
					String path = this.audioDir.concat(name);
					playAudio(path);
				}
			} else if (stepIndex == 1) {
				promptContent.setText(currentStep.getPlayTxt());
				QuestionVideoFragment videoFragment = (QuestionVideoFragment) fragments.get(stepIndex);
				progressRunnable = new ProgressRunnable();
				handler.post(progressRunnable);
				videoFragment.playVideo();
			} else if (stepIndex == 3 || stepIndex == 7 || stepIndex == 11) {
				try {
					// The step's timeout text is parsed as seconds. A NumberFormatException leaves
					// the step without a timer, so it does not advance on its own.
					final int timeout = Integer.valueOf(currentStep.getTimeout());
					promptContent.setText(currentStep.getPlayTxt());
					if (recordTimer != null)
						recordTimer.startTimer();
					else {
						recordTimer = new RecordTimer(timeout * 1000, 1000);
						recordTimer.startTimer();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} else if (stepIndex == 4
					|| stepIndex == 8
					|| stepIndex == 12
					|| stepIndex == 18
					|| stepIndex == 21
					|| stepIndex == 24
					|| stepIndex == 27
					|| stepIndex == 30) {
				// Each recording step writes its own file name, so answers do not overwrite one
				// another. Steps 4, 8 and 12 use the three ask files, and steps 18 to 30 use the
				// five question files.
				String recordName;
				if (stepIndex == 4)
					recordName = BranoViaConfig.partBAsk1RecordName;
				else if (stepIndex == 8)
					recordName = BranoViaConfig.partBAsk2RecordName;
				else if (stepIndex == 12)
					recordName = BranoViaConfig.partBAsk3RecordName;
				else if (stepIndex == 18)
					recordName = BranoViaConfig.partBQuestion1RecordName;
				else if (stepIndex == 21)
					recordName = BranoViaConfig.partBQuestion2RecordName;
				else if (stepIndex == 24)
					recordName = BranoViaConfig.partBQuestion3RecordName;
				else if (stepIndex == 27)
					recordName = BranoViaConfig.partBQuestion4RecordName;
				else
					recordName = BranoViaConfig.partBQuestion5RecordName;
				riseAudioPlayButton.setImageResource(R.drawable.ic_stop_recorder);
				if (riseControlsShown) {
					recordView.setVisibility(View.GONE);
					audioButton.setVisibility(View.VISIBLE);
				} else {
					audioButton.setVisibility(View.GONE);
					recordView.setVisibility(View.VISIBLE);
				}
				audioProgressBar.setProgressDrawable(AppUtils.getDrawable(
						R.drawable.selector_audio_horizontal_red_progress));
				riseAudioProgressBar.setProgressDrawable(
						AppUtils.getDrawable(
								R.drawable.selector_audio_horizontal_red_progress));
				promptContent.setText(currentStep.getPlayTxt());
				// The second setText replaces the step's play text, so the prompt shows the fixed
				// recording label.
				promptContent.setText("录音");
				riseText.setText("录音");
				int timeout = Integer.valueOf(currentStep.getTimeout());
				recordTimer = new RecordTimer(timeout * 1000, 1000);
				recordTimer.startTimer();
				String filePath = audioDir.concat(recordName);
				requestRecordPermission(filePath);
			}
		} else if ("3".equals(qPart)) {
			if (stepIndex == 0 || stepIndex == 3 || stepIndex == 4 || stepIndex == 6) {
				promptContent.setText(currentStep.getPlayTxt());
				String name = currentStep.getWavPath();
				String path = this.audioDir.concat(name);
				playAudio(path);
			} else if (stepIndex == 1) {
				// qPart "3" step 1 resumes its prepareB countdown when one is kept, and otherwise
				// plays the step audio.
				if (recordTimer != null) {
					promptContent.setText(currentStep.getPrepareBTxt());
					recordTimer.startTimer();
				} else {
					promptContent.setText(currentStep.getPlayTxt());
					String name = currentStep.getWavPath();
					String path = this.audioDir.concat(name);
					playAudio(path);
				}
			} else if (stepIndex == 2 || stepIndex == 5) {
				// With no kept timer, steps 2 and 5 stay idle on resume.
				if (recordTimer != null) {
					promptContent.setText(currentStep.getPlayTxt());
					recordTimer.startTimer();
				}
			} else if (stepIndex == 7) {
				riseAudioPlayButton.setImageResource(R.drawable.ic_stop_recorder);
				if (riseControlsShown) {
					recordView.setVisibility(View.INVISIBLE);
				} else {
					audioButton.setVisibility(View.INVISIBLE);
					recordView.setVisibility(View.VISIBLE);
				}
				audioProgressBar.setProgressDrawable(AppUtils.getDrawable(
						R.drawable.selector_audio_horizontal_red_progress));
				riseAudioProgressBar.setProgressDrawable(
						AppUtils.getDrawable(
								R.drawable.selector_audio_horizontal_red_progress));
				promptContent.setText(currentStep.getPlayTxt());
				promptContent.setText("录音");
				riseText.setText("录音");
				int timeout = Integer.valueOf(currentStep.getTimeout());
				recordTimer = new RecordTimer(timeout * 1000, 1000);
				recordTimer.startTimer();
				String filePath = audioDir.concat(BranoViaConfig.partCRecordName);
				requestRecordPermission(filePath);
			}
		} else if ("4".equals(qPart)) {
			if (stepIndex == 0 || stepIndex == 2 || stepIndex == 5) {
				promptContent.setText(currentStep.getPlayTxt());
				String name = currentStep.getWavPath();
				// qPart "4" keeps part A media in a subfolder: audioDir + partAFolderName +
				// separator + file name.
				String path = this.audioDir.concat(BranoViaConfig.partAFolderName).concat(File.separator).concat(name);
				playAudio(path);
			} else if (stepIndex == 3) {
				promptContent.setText(currentStep.getPlayTxt());
				if (recordTimer != null)
					recordTimer.startTimer();
				else {
					recordTimer = new RecordTimer(60 * 1000, 1000);
					recordTimer.startTimer();
				}
			} else if (stepIndex == 1) {
				promptContent.setText(currentStep.getPlayTxt());
				QuestionVideoFragment videoFragment = (QuestionVideoFragment) fragments.get(stepIndex);
				progressRunnable = new ProgressRunnable();
				handler.post(progressRunnable);
				videoFragment.playVideo();
			} else if (stepIndex == 4 || stepIndex == 6) {
				if (recordTimer != null) {
					promptContent.setText(currentStep.getPrepareATxt());
					recordTimer.startTimer();
				} else {
					promptContent.setText(currentStep.getPlayTxt());
					String name = currentStep.getWavPath();
					String path = this.audioDir.concat(BranoViaConfig.partAFolderName).concat(File.separator).concat(name);
					playAudio(path);
				}
			} else if (stepIndex == 7) {
				riseAudioPlayButton.setImageResource(R.drawable.ic_stop_recorder);
				if (riseControlsShown) {
					recordView.setVisibility(View.INVISIBLE);
				} else {
					audioButton.setVisibility(View.INVISIBLE);
					recordView.setVisibility(View.VISIBLE);
				}
				audioProgressBar.setProgressDrawable(AppUtils.getDrawable(
						R.drawable.selector_audio_horizontal_red_progress));
				riseAudioProgressBar.setProgressDrawable(
						AppUtils.getDrawable(
								R.drawable.selector_audio_horizontal_red_progress));
				promptContent.setText(currentStep.getPlayTxt());
				final QuestionVideoFragment videoFragment = (QuestionVideoFragment) fragments.get(stepIndex);
				videoFragment.setOnVideoPreparedListener(new QuestionVideoFragment.OnVideoPreparedListener() {
					@Override
					public void onPrepared() {
						progressRunnable = new ProgressRunnable();
						handler.post(progressRunnable);
					}
				});
				videoFragment.playVideo();
				String filePath = audioDir.concat(BranoViaConfig.partAFolderName).concat(File.separator).concat(BranoViaConfig.partARecordName);
				requestRecordPermission(filePath);
			} else if (stepIndex == 8
					|| stepIndex == 10
					|| stepIndex == 13
					|| stepIndex == 14
					|| stepIndex == 17
					|| stepIndex == 18
					|| stepIndex == 21
					|| stepIndex == 22
					|| stepIndex == 23
					|| stepIndex == 24
					|| stepIndex == 25
					|| stepIndex == 27
					|| stepIndex == 28
					|| stepIndex == 30
					|| stepIndex == 31
					|| stepIndex == 33
					|| stepIndex == 34
					|| stepIndex == 36
					|| stepIndex == 37) {
				// Second-part listen steps with media under the part B folder. As above, a kept
				// timer means the audio had already finished.
				if (recordTimer != null) {
					promptContent.setText(currentStep.getPrepareATxt());
					recordTimer.startTimer();
				} else {
					promptContent.setText(currentStep.getPlayTxt());
					String name = currentStep.getWavPath();
					String path = this.audioDir.concat(BranoViaConfig.partBFolderName).concat(File.separator).concat(name);
					playAudio(path);
				}
			} else if (stepIndex == 9) {
				promptContent.setText(currentStep.getPlayTxt());
				QuestionVideoFragment videoFragment = (QuestionVideoFragment) fragments.get(stepIndex);
				progressRunnable = new ProgressRunnable();
				handler.post(progressRunnable);
				videoFragment.playVideo();
			} else if (stepIndex == 11 || stepIndex == 15 || stepIndex == 19) {
				try {
					final int timeout = Integer.valueOf(currentStep.getTimeout());
					promptContent.setText(currentStep.getPlayTxt());
					if (recordTimer != null)
						recordTimer.startTimer();
					else {
						recordTimer = new RecordTimer(timeout * 1000, 1000);
						recordTimer.startTimer();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} else if (stepIndex == 12
					|| stepIndex == 16
					|| stepIndex == 20
					|| stepIndex == 26
					|| stepIndex == 29
					|| stepIndex == 32
					|| stepIndex == 35
					|| stepIndex == 38) {
				String recordName;
				if (stepIndex == 12)
					recordName = BranoViaConfig.partBAsk1RecordName;
				else if (stepIndex == 16)
					recordName = BranoViaConfig.partBAsk2RecordName;
				else if (stepIndex == 20)
					recordName = BranoViaConfig.partBAsk3RecordName;
				else if (stepIndex == 26)
					recordName = BranoViaConfig.partBQuestion1RecordName;
				else if (stepIndex == 29)
					recordName = BranoViaConfig.partBQuestion2RecordName;
				else if (stepIndex == 32)
					recordName = BranoViaConfig.partBQuestion3RecordName;
				else if (stepIndex == 35)
					recordName = BranoViaConfig.partBQuestion4RecordName;
				else
					recordName = BranoViaConfig.partBQuestion5RecordName;
				riseAudioPlayButton.setImageResource(R.drawable.ic_stop_recorder);
				if (riseControlsShown) {
					recordView.setVisibility(View.GONE);
					audioButton.setVisibility(View.VISIBLE);
				} else {
					audioButton.setVisibility(View.GONE);
					recordView.setVisibility(View.VISIBLE);
				}
				audioProgressBar.setProgressDrawable(AppUtils.getDrawable(
						R.drawable.selector_audio_horizontal_red_progress));
				riseAudioProgressBar.setProgressDrawable(
						AppUtils.getDrawable(
								R.drawable.selector_audio_horizontal_red_progress));
				promptContent.setText(currentStep.getPlayTxt());
				promptContent.setText("录音");
				riseText.setText("录音");
				int timeout = Integer.valueOf(currentStep.getTimeout());
				recordTimer = new RecordTimer(timeout * 1000, 1000);
				recordTimer.startTimer();
				String filePath = audioDir.concat(BranoViaConfig.partBFolderName).concat(File.separator).concat(recordName);
				requestRecordPermission(filePath);
			} else if (stepIndex == 39 || stepIndex == 42 || stepIndex == 43 || stepIndex == 45) {
				promptContent.setText(currentStep.getPlayTxt());
				String name = currentStep.getWavPath();
				String path = this.audioDir.concat(BranoViaConfig.partCFolderName).concat(File.separator).concat(name);
				playAudio(path);
			} else if (stepIndex == 40) {
				// Step 40 mirrors qPart "3" step 1, with part C files.
				if (recordTimer != null) {
					promptContent.setText(currentStep.getPrepareBTxt());
					recordTimer.startTimer();
				} else {
					promptContent.setText(currentStep.getPlayTxt());
					String name = currentStep.getWavPath();
					String path = this.audioDir.concat(BranoViaConfig.partCFolderName).concat(File.separator).concat(name);
					playAudio(path);
				}
			} else if (stepIndex == 41 || stepIndex == 44) {
				if (recordTimer != null) {
					promptContent.setText(currentStep.getPlayTxt());
					recordTimer.startTimer();
				}
			} else if (stepIndex == 46) {
				riseAudioPlayButton.setImageResource(R.drawable.ic_stop_recorder);
				if (riseControlsShown) {
					recordView.setVisibility(View.INVISIBLE);
				} else {
					audioButton.setVisibility(View.INVISIBLE);
					recordView.setVisibility(View.VISIBLE);
				}
				audioProgressBar.setProgressDrawable(AppUtils.getDrawable(
						R.drawable.selector_audio_horizontal_red_progress));
				riseAudioProgressBar.setProgressDrawable(
						AppUtils.getDrawable(
								R.drawable.selector_audio_horizontal_red_progress));
				promptContent.setText(currentStep.getPlayTxt());
				promptContent.setText("录音");
				riseText.setText("录音");
				int timeout = Integer.valueOf(currentStep.getTimeout());
				recordTimer = new RecordTimer(timeout * 1000, 1000);
				recordTimer.startTimer();
				String filePath = audioDir.concat(BranoViaConfig.partCFolderName).concat(File.separator).concat(BranoViaConfig.partCRecordName);
				requestRecordPermission(filePath);
			}
		}
	}

	/**
	 * Stops progress polling and releases the player completely, so the next playAudio must create
	 * and prepare a new player. stopCurrentStep uses it when leaving a step.
	 */
	private void releasePlayer() {
		if (progressRunnable != null) {
			handler.removeCallbacks(progressRunnable);
			progressRunnable = null;
		}
		if (player != null) {
			playbackCompleted = true;
			playerReady = false;
			player.reset();
			player.release();
			player = null;
		}
	}

	/**
	 * Starts the step at stepIndex. It resets the buttons and bar colour, loads currentStep, then
	 * by qPart and index plays audio, starts a video with polling once prepared, starts a timer,
	 * or starts a timed recording. It is called from onPageSelected, from goNextStep and
	 * goPreviousStep when the page stays, and from setupFragments for step 0.
	 */
	private void showCurrentStep() {
		if (audioButton != null) {
			audioButton.setVisibility(View.VISIBLE);
			riseAudioPlayButton.setVisibility(View.VISIBLE);
			riseAudioPlayButton.setImageResource(R.drawable.ic_resource_theme_play_state);
			audioButton.setImageResource(R.drawable.ic_resource_theme_play_state);
		}
		paused = false;
		audioProgressBar.setProgressDrawable(
				AppUtils.getDrawable(
						R.drawable.selector_audio_horizontal_progress));
		riseAudioProgressBar.setProgressDrawable(
				AppUtils.getDrawable(
						R.drawable.selector_audio_horizontal_progress));
		// qPart "4" splits stepIndex across three parts. For example, stepIndex 15 reads
		// parts.get(1) at index 7, and 41 reads parts.get(2) at index 2.
		if (!"4".equals(qPart)) {
			currentStep = parts.get(0).getStepInfos().get(stepIndex);
		} else {
			if (stepIndex <= 7)
				currentStep = parts.get(0).getStepInfos().get(stepIndex);
			else if (stepIndex <= 38) {
				currentStep = parts.get(1).getStepInfos().get(stepIndex - 8);
			} else {
				currentStep = parts.get(2).getStepInfos().get(stepIndex - 39);
			}
		}
		if ("1".equals(qPart)) {
			if (stepIndex == 0 || stepIndex == 2 || stepIndex == 3 || stepIndex == 4 || stepIndex == 5 || stepIndex == 6) {
				if (stepIndex == 3) {
					promptContent.setText(currentStep.getPlayTxt());
					// A fixed 60-second countdown. The RecordTimer constructor fills both bars and
					// shows the full time.
					recordTimer = new RecordTimer(60 * 1000, 1000);
					recordTimer.startTimer();
				} else {
					String name = currentStep.getWavPath();
					String path = audioDir.concat(name);
					promptContent.setText(currentStep.getPlayTxt());
					playAudio(path);
				}
			} else if (stepIndex == 1) {
				QuestionVideoFragment videoFragment = (QuestionVideoFragment) fragments.get(stepIndex);
				promptContent.setText(currentStep.getPlayTxt());
				// Polling starts only once the video is prepared, so its duration is known when
				// the bars read it.
				videoFragment.setOnVideoPreparedListener(new QuestionVideoFragment.OnVideoPreparedListener() {
					@Override
					public void onPrepared() {
						progressRunnable = new ProgressRunnable();
						handler.post(progressRunnable);
					}
				});
				videoFragment.playVideo();
			} else if (stepIndex == 7) {
				riseAudioPlayButton.setImageResource(R.drawable.ic_stop_recorder);
				if (riseControlsShown) {
					recordView.setVisibility(View.INVISIBLE);
				} else {
					audioButton.setVisibility(View.INVISIBLE);
					recordView.setVisibility(View.VISIBLE);
				}
				audioProgressBar.setProgressDrawable(AppUtils.getDrawable(
						R.drawable.selector_audio_horizontal_red_progress));
				riseAudioProgressBar.setProgressDrawable(
						AppUtils.getDrawable(
								R.drawable.selector_audio_horizontal_red_progress));
				promptContent.setText(currentStep.getPlayTxt());
				final QuestionVideoFragment videoFragment = (QuestionVideoFragment) fragments.get(stepIndex);
				videoFragment.setOnVideoPreparedListener(new QuestionVideoFragment.OnVideoPreparedListener() {
					@Override
					public void onPrepared() {
						progressRunnable = new ProgressRunnable();
						handler.post(progressRunnable);
					}
				});
				videoFragment.playVideo();
				// For qPart "1" the recording file sits directly in audioDir; qPart "4" puts the
				// same name under the part A folder.
				String filePath = audioDir.concat(BranoViaConfig.partARecordName);
				requestRecordPermission(filePath);
			}
		} else if ("2".equals(qPart)) {
			// qPart "2" listen steps just play their audio. Any preparation timer is started by
			// the completion listener in playAudio.
			if (stepIndex == 0
					|| stepIndex == 2
					|| stepIndex == 5
					|| stepIndex == 6
					|| stepIndex == 9
					|| stepIndex == 10
					|| stepIndex == 13
					|| stepIndex == 14
					|| stepIndex == 15
					|| stepIndex == 16
					|| stepIndex == 17
					|| stepIndex == 19
					|| stepIndex == 20
					|| stepIndex == 22
					|| stepIndex == 23
					|| stepIndex == 25
					|| stepIndex == 26
					|| stepIndex == 28
					|| stepIndex == 29) {
				String name = currentStep.getWavPath();
				promptContent.setText(currentStep.getPlayTxt());
				String path = audioDir.concat(name);
				playAudio(path);
			} else if (stepIndex == 1) {
				QuestionVideoFragment videoFragment = (QuestionVideoFragment) fragments.get(stepIndex);
				promptContent.setText(currentStep.getPlayTxt());
				videoFragment.setOnVideoPreparedListener(new QuestionVideoFragment.OnVideoPreparedListener() {
					@Override
					public void onPrepared() {
						progressRunnable = new ProgressRunnable();
						handler.post(progressRunnable);
					}
				});
				videoFragment.playVideo();
			} else if (stepIndex == 3 || stepIndex == 7 || stepIndex == 11) {
				// Timer-only steps take their length in seconds from timeout, so "20" gives a
				// 20,000 ms countdown. On a non-numeric value nothing starts.
				try {
					promptContent.setText(currentStep.getPlayTxt());
					int timeout = Integer.valueOf(currentStep.getTimeout());
					recordTimer = new RecordTimer(timeout * 1000, 1000);
					recordTimer.startTimer();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} else if (stepIndex == 4
					|| stepIndex == 8
					|| stepIndex == 12
					|| stepIndex == 18
					|| stepIndex == 21
					|| stepIndex == 24
					|| stepIndex == 27
					|| stepIndex == 30) {
				String recordName;
				if (stepIndex == 4)
					recordName = BranoViaConfig.partBAsk1RecordName;
				else if (stepIndex == 8)
					recordName = BranoViaConfig.partBAsk2RecordName;
				else if (stepIndex == 12)
					recordName = BranoViaConfig.partBAsk3RecordName;
				else if (stepIndex == 18)
					recordName = BranoViaConfig.partBQuestion1RecordName;
				else if (stepIndex == 21)
					recordName = BranoViaConfig.partBQuestion2RecordName;
				else if (stepIndex == 24)
					recordName = BranoViaConfig.partBQuestion3RecordName;
				else if (stepIndex == 27)
					recordName = BranoViaConfig.partBQuestion4RecordName;
				else
					recordName = BranoViaConfig.partBQuestion5RecordName;

				riseAudioPlayButton.setImageResource(R.drawable.ic_stop_recorder);
				// With the rise panel open, the main button stays visible and the record view is
				// hidden. Otherwise the record animation replaces the button.
				if (riseControlsShown) {
					audioButton.setVisibility(View.VISIBLE);
					recordView.setVisibility(View.INVISIBLE);
				} else {
					audioButton.setVisibility(View.INVISIBLE);
					recordView.setVisibility(View.VISIBLE);
				}
				audioProgressBar.setProgressDrawable(AppUtils.getDrawable(
						R.drawable.selector_audio_horizontal_red_progress));
				riseAudioProgressBar.setProgressDrawable(AppUtils.getDrawable(
						R.drawable.selector_audio_horizontal_red_progress));
				promptContent.setText(currentStep.getPlayTxt());
				promptContent.setText("录音");
				riseText.setText("录音");
				// The answer time also comes from timeout. The RecordTimer's expiry, not the
				// recorder, ends the answer.
				final int timeout = Integer.valueOf(currentStep.getTimeout());
				recordTimer = new RecordTimer(timeout * 1000, 1000);
				recordTimer.startTimer();
				String filePath = audioDir.concat(recordName);
				requestRecordPermission(filePath);
			}
		} else if ("3".equals(qPart)) {
			if (stepIndex == 0 || stepIndex == 3 || stepIndex == 4 || stepIndex == 6) {
				String name = currentStep.getWavPath();
				String path = this.audioDir.concat(name);
				promptContent.setText(currentStep.getPlayTxt());
				playAudio(path);
			} else if (stepIndex == 1) {
				try {
					promptContent.setText(currentStep.getPlayTxt());
					// Step 1 counts down prepareBTimes seconds. When it ends,
					// RecordTimer.onRecordFinished plays the step audio if prepareBTimes is
					// non-empty.
					int timeout = Integer.valueOf(currentStep.getPrepareBTimes());
					recordTimer = new RecordTimer(timeout * 1000, 1000);
					recordTimer.startTimer();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} else if (stepIndex == 2 || stepIndex == 5) {
				try {
					promptContent.setText(currentStep.getPlayTxt());
					int timeout = Integer.valueOf(currentStep.getTimeout());
					recordTimer = new RecordTimer(timeout * 1000, 1000);
					recordTimer.startTimer();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} else if (stepIndex == 7) {
				riseAudioPlayButton.setImageResource(R.drawable.ic_stop_recorder);
				if (riseControlsShown) {
					recordView.setVisibility(View.INVISIBLE);
				} else {
					audioButton.setVisibility(View.INVISIBLE);
					recordView.setVisibility(View.VISIBLE);
				}
				audioProgressBar.setProgressDrawable(AppUtils.getDrawable(
						R.drawable.selector_audio_horizontal_red_progress));
				riseAudioProgressBar.setProgressDrawable(
						AppUtils.getDrawable(
								R.drawable.selector_audio_horizontal_red_progress));
				promptContent.setText(currentStep.getPlayTxt());
				promptContent.setText("录音");
				riseText.setText("录音");
				int timeout = Integer.valueOf(currentStep.getTimeout());
				recordTimer = new RecordTimer(timeout * 1000, 1000);
				recordTimer.startTimer();
				String filePath = audioDir.concat(BranoViaConfig.partCRecordName);
				requestRecordPermission(filePath);
			}
		} else if ("4".equals(qPart)) {
			// Same layout as qPart "1", with files under the part A folder.
			if (stepIndex == 0 || stepIndex == 2 || stepIndex == 3 || stepIndex == 4 || stepIndex == 5 || stepIndex == 6) {
				if (stepIndex == 3) {
					promptContent.setText(currentStep.getPlayTxt());
					recordTimer = new RecordTimer(60 * 1000, 1000);
					recordTimer.startTimer();
				} else {
					String name = currentStep.getWavPath();
					final String path = this.audioDir.concat(BranoViaConfig.partAFolderName).concat(File.separator).concat(name);
					promptContent.setText(currentStep.getPlayTxt());
					playAudio(path);
				}
			} else if (stepIndex == 1) {
				QuestionVideoFragment videoFragment = (QuestionVideoFragment) fragments.get(stepIndex);
				promptContent.setText(currentStep.getPlayTxt());
				videoFragment.setOnVideoPreparedListener(new QuestionVideoFragment.OnVideoPreparedListener() {
					@Override
					public void onPrepared() {
						progressRunnable = new ProgressRunnable();
						handler.post(progressRunnable);
					}
				});
				videoFragment.playVideo();
			} else if (stepIndex == 7) {
				riseAudioPlayButton.setImageResource(R.drawable.ic_stop_recorder);
				if (riseControlsShown) {
					recordView.setVisibility(View.INVISIBLE);
				} else {
					audioButton.setVisibility(View.INVISIBLE);
					recordView.setVisibility(View.VISIBLE);
				}
				audioProgressBar.setProgressDrawable(AppUtils.getDrawable(
						R.drawable.selector_audio_horizontal_red_progress));
				riseAudioProgressBar.setProgressDrawable(
						AppUtils.getDrawable(
								R.drawable.selector_audio_horizontal_red_progress));
				promptContent.setText(currentStep.getPlayTxt());
				final QuestionVideoFragment videoFragment = (QuestionVideoFragment) fragments.get(stepIndex);
				videoFragment.setOnVideoPreparedListener(new QuestionVideoFragment.OnVideoPreparedListener() {
					@Override
					public void onPrepared() {
						progressRunnable = new ProgressRunnable();
						handler.post(progressRunnable);
					}
				});
				videoFragment.playVideo();
				String filePath = audioDir.concat(BranoViaConfig.partAFolderName).concat(File.separator).concat(BranoViaConfig.partARecordName);
				requestRecordPermission(filePath);
			} else if (stepIndex == 8
					|| stepIndex == 10
					|| stepIndex == 13
					|| stepIndex == 14
					|| stepIndex == 17
					|| stepIndex == 18
					|| stepIndex == 21
					|| stepIndex == 22
					|| stepIndex == 23
					|| stepIndex == 24
					|| stepIndex == 25
					|| stepIndex == 27
					|| stepIndex == 28
					|| stepIndex == 30
					|| stepIndex == 31
					|| stepIndex == 33
					|| stepIndex == 34
					|| stepIndex == 36
					|| stepIndex == 37) {
				// Listen steps of the second part, with files under the part B folder.
				String name = currentStep.getWavPath();
				final String path = this.audioDir.concat(BranoViaConfig.partBFolderName).concat(File.separator).concat(name);
				promptContent.setText(currentStep.getPlayTxt());
				playAudio(path);
			} else if (stepIndex == 9) {
				QuestionVideoFragment videoFragment = (QuestionVideoFragment) fragments.get(stepIndex);
				promptContent.setText(currentStep.getPlayTxt());
				videoFragment.setOnVideoPreparedListener(new QuestionVideoFragment.OnVideoPreparedListener() {
					@Override
					public void onPrepared() {
						progressRunnable = new ProgressRunnable();
						handler.post(progressRunnable);
					}
				});
				videoFragment.playVideo();
			} else if (stepIndex == 11
					|| stepIndex == 15
					|| stepIndex == 19) {
				try {
					promptContent.setText(currentStep.getPlayTxt());
					int timeout = Integer.valueOf(currentStep.getTimeout());
					recordTimer = new RecordTimer(timeout * 1000, 1000);
					recordTimer.startTimer();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} else if (stepIndex == 12
					|| stepIndex == 16
					|| stepIndex == 20
					|| stepIndex == 26
					|| stepIndex == 29
					|| stepIndex == 32
					|| stepIndex == 35
					|| stepIndex == 38
					) {
				String recordName;
				if (stepIndex == 12)
					recordName = BranoViaConfig.partBAsk1RecordName;
				else if (stepIndex == 16)
					recordName = BranoViaConfig.partBAsk2RecordName;
				else if (stepIndex == 20)
					recordName = BranoViaConfig.partBAsk3RecordName;
				else if (stepIndex == 26)
					recordName = BranoViaConfig.partBQuestion1RecordName;
				else if (stepIndex == 29)
					recordName = BranoViaConfig.partBQuestion2RecordName;
				else if (stepIndex == 32)
					recordName = BranoViaConfig.partBQuestion3RecordName;
				else if (stepIndex == 35)
					recordName = BranoViaConfig.partBQuestion4RecordName;
				else
					recordName = BranoViaConfig.partBQuestion5RecordName;

				riseAudioPlayButton.setImageResource(R.drawable.ic_stop_recorder);
				if (riseControlsShown) {
					audioButton.setVisibility(View.VISIBLE);
					recordView.setVisibility(View.INVISIBLE);
				} else {
					audioButton.setVisibility(View.INVISIBLE);
					recordView.setVisibility(View.VISIBLE);
				}
				audioProgressBar.setProgressDrawable(AppUtils.getDrawable(
						R.drawable.selector_audio_horizontal_red_progress));
				riseAudioProgressBar.setProgressDrawable(AppUtils.getDrawable(
						R.drawable.selector_audio_horizontal_red_progress));
				promptContent.setText(currentStep.getPlayTxt());
				promptContent.setText("录音");
				riseText.setText("录音");
				final int timeout = Integer.valueOf(currentStep.getTimeout());
				recordTimer = new RecordTimer(timeout * 1000, 1000);
				recordTimer.startTimer();
				String filePath = audioDir.concat(BranoViaConfig.partBFolderName).concat(File.separator).concat(recordName);
				requestRecordPermission(filePath);
			} else if (stepIndex == 39
					|| stepIndex == 42
					|| stepIndex == 43
					|| stepIndex == 45) {
				// Listen steps of the third part, with files under the part C folder.
				String name = currentStep.getWavPath();
				promptContent.setText(currentStep.getPlayTxt());
				String path = this.audioDir.concat(BranoViaConfig.partCFolderName).concat(File.separator).concat(name);
				playAudio(path);
			} else if (stepIndex == 40) {
				try {
					promptContent.setText(currentStep.getPlayTxt());
					int timeout = Integer.valueOf(currentStep.getPrepareBTimes());
					recordTimer = new RecordTimer(timeout * 1000, 1000);
					recordTimer.startTimer();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} else if (stepIndex == 41 || stepIndex == 44) {
				try {
					promptContent.setText(currentStep.getPlayTxt());
					int timeout = Integer.valueOf(currentStep.getTimeout());
					recordTimer = new RecordTimer(timeout * 1000, 1000);
					recordTimer.startTimer();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} else if (stepIndex == 46) {
				riseAudioPlayButton.setImageResource(R.drawable.ic_stop_recorder);
				if (riseControlsShown) {
					recordView.setVisibility(View.INVISIBLE);
				} else {
					audioButton.setVisibility(View.INVISIBLE);
					recordView.setVisibility(View.VISIBLE);
				}
				audioProgressBar.setProgressDrawable(AppUtils.getDrawable(
						R.drawable.selector_audio_horizontal_red_progress));
				riseAudioProgressBar.setProgressDrawable(
						AppUtils.getDrawable(
								R.drawable.selector_audio_horizontal_red_progress));
				promptContent.setText(currentStep.getPlayTxt());
				promptContent.setText("录音");
				riseText.setText("录音");
				int timeout = Integer.valueOf(currentStep.getTimeout());
				recordTimer = new RecordTimer(timeout * 1000, 1000);
				recordTimer.startTimer();
				String filePath = audioDir.concat(BranoViaConfig.partCFolderName).concat(File.separator).concat(BranoViaConfig.partCRecordName);
				requestRecordPermission(filePath);
			}
		}
	}

	/**
	 * Unregisters once and clears the field, so a repeated call does nothing.
	 */
	private void unregisterPhoneReceiver() {
		// 停止接受打电话广播(还原)
		if (phoneReceiver != null) {
			unregisterReceiver(phoneReceiver);
			phoneReceiver = null;
		}
	}

	/**
	 * Releases focus with the same listener and drops the manager, so a later requestAudioFocus
	 * fetches it again.
	 */
	private void abandonAudioFocus() {
		if (audioManager != null) {
			// 放弃监听
			audioManager.abandonAudioFocus(focusListener);
			audioManager = null;
		}
	}

	/**
	 * Steps back one, mirroring goNextStep. stopCurrentStep releases the old step first, then the
	 * index drops and either the page changes (its listener shows the step) or showCurrentStep
	 * runs directly. Nothing happens at step 0.
	 */
	private void goPreviousStep() {
		if (stepIndex > 0) {
			stopCurrentStep();
			stepIndex--;
			if ("3".equals(qPart)) {
				// qPart "3": steps 1 and 2 keep the page. Step 3 is shown on page 1, so arriving
				// from step 4 selects page 1.
				if (stepIndex == 1 || stepIndex == 2 || stepIndex == 3) {
					if (stepIndex == 3)
						topicPager.setCurrentItem(1, false);
					else
						showCurrentStep();
				} else
					topicPager.setCurrentItem(stepIndex, false);
			} else if ("2".equals(qPart)) {
				// qPart "2": listed steps keep the page, and the rest select their group's page.
				// For example, going back to 6 selects page 3 and going back to 10 selects page 4.
				if (stepIndex == 3
						|| stepIndex == 4
						|| stepIndex == 5
						|| stepIndex == 7
						|| stepIndex == 8
						|| stepIndex == 9
						|| stepIndex == 11
						|| stepIndex == 12
						|| stepIndex == 13
						|| stepIndex == 16
						|| stepIndex == 17
						|| stepIndex == 19
						|| stepIndex == 20
						|| stepIndex == 22
						|| stepIndex == 23
						|| stepIndex == 25
						|| stepIndex == 26
						|| stepIndex == 28
						|| stepIndex == 29) {
					showCurrentStep();
				} else if (stepIndex == 6) {
					topicPager.setCurrentItem(3, false);
				} else if (stepIndex == 10) {
					topicPager.setCurrentItem(4, false);
				} else if (stepIndex == 14) {
					topicPager.setCurrentItem(5, false);
				} else if (stepIndex == 15) {
					topicPager.setCurrentItem(6, false);
				} else if (stepIndex == 18) {
					topicPager.setCurrentItem(7, false);
				} else if (stepIndex == 21) {
					topicPager.setCurrentItem(8, false);
				} else if (stepIndex == 24) {
					topicPager.setCurrentItem(9, false);
				} else if (stepIndex == 27) {
					topicPager.setCurrentItem(10, false);
				} else
					topicPager.setCurrentItem(stepIndex, false);
			} else if ("4".equals(qPart)) {
				// qPart "4" back mapping: for example, going back to 14 selects page 11 and going
				// back to 42 selects page 23.
				if (stepIndex == 11
						|| stepIndex == 12
						|| stepIndex == 13

						|| stepIndex == 15
						|| stepIndex == 16
						|| stepIndex == 17

						|| stepIndex == 19
						|| stepIndex == 20
						|| stepIndex == 21

						|| stepIndex == 24
						|| stepIndex == 25
						|| stepIndex == 27
						|| stepIndex == 28
						|| stepIndex == 30
						|| stepIndex == 31
						|| stepIndex == 33
						|| stepIndex == 34
						|| stepIndex == 36
						|| stepIndex == 37
						|| stepIndex == 40
						|| stepIndex == 41) {
					showCurrentStep();
				} else if (stepIndex == 14) {
					topicPager.setCurrentItem(11, false);
				} else if (stepIndex == 18) {
					topicPager.setCurrentItem(12, false);
				} else if (stepIndex == 22) {
					topicPager.setCurrentItem(13, false);
				} else if (stepIndex == 23) {
					topicPager.setCurrentItem(14, false);
				} else if (stepIndex == 26) {
					topicPager.setCurrentItem(15, false);
				} else if (stepIndex == 29) {
					topicPager.setCurrentItem(16, false);
				} else if (stepIndex == 32) {
					topicPager.setCurrentItem(17, false);
				} else if (stepIndex == 35) {
					topicPager.setCurrentItem(18, false);
				} else if (stepIndex == 39) {
					topicPager.setCurrentItem(20, false);
				} else if (stepIndex == 42) {
					topicPager.setCurrentItem(23, false);
				} else if (stepIndex == 43) {
					topicPager.setCurrentItem(24, false);
				} else if (stepIndex == 44) {
					topicPager.setCurrentItem(25, false);
				} else if (stepIndex == 45) {
					topicPager.setCurrentItem(26, false);
				} else if (stepIndex == 46) {
					topicPager.setCurrentItem(27, false);
				} else
					topicPager.setCurrentItem(stepIndex, false);

			} else
				topicPager.setCurrentItem(stepIndex, false);
		}
	}

	/**
	 * Ends the current step before the index changes. It sets paused so queued ticks and
	 * completions do nothing, then releases the player, drops the timer, stops video polling or
	 * stops the recorder, using the same index groups as pauseAll. Unlike pauseAll it opens no
	 * other screen and starts nothing.
	 */
	private void stopCurrentStep() {
		paused = true;
		if ("1".equals(qPart)) {
			if (stepIndex == 0 || stepIndex == 2 || stepIndex == 5) {
				releasePlayer();
			} else if (stepIndex == 3) {
				if (recordTimer != null) {
					recordTimer.cancelTimer();
					recordTimer = null;
				}
			} else if (stepIndex == 1) {
				QuestionVideoFragment videoFragment = (QuestionVideoFragment) fragments.get(stepIndex);
				if (progressRunnable != null) {
					handler.removeCallbacks(progressRunnable);
				}
				videoFragment.stopVideo();
			} else if (stepIndex == 4 || stepIndex == 6) {
				if (recordTimer != null) {
					recordTimer.cancelTimer();
					recordTimer = null;
				} else {
					// No timer means the audio is still playing, so the player is released. A
					// running preparation timer is dropped instead.
					releasePlayer();
				}
			} else if (stepIndex == 7) {
				LogUtil.log("停止录音，并提交");
				QuestionVideoFragment videoFragment = (QuestionVideoFragment) fragments.get(stepIndex);
				if (progressRunnable != null) {
					handler.removeCallbacks(progressRunnable);
				}
				videoFragment.stopVideo();
				if (recorder != null) {
					recorder.stop();
					recorder = null;
				}
				if (recordView != null) {
					recordView.stopRecord();
				}
			}
		} else if ("2".equals(qPart)) {
			if (stepIndex == 0
					|| stepIndex == 2
					|| stepIndex == 5
					|| stepIndex == 6
					|| stepIndex == 9
					|| stepIndex == 10
					|| stepIndex == 13
					|| stepIndex == 14
					|| stepIndex == 15
					|| stepIndex == 16
					|| stepIndex == 17
					|| stepIndex == 19
					|| stepIndex == 20
					|| stepIndex == 22
					|| stepIndex == 23
					|| stepIndex == 25
					|| stepIndex == 26
					|| stepIndex == 28
					|| stepIndex == 29

			) {
				if (recordTimer != null) {
					recordTimer.cancelTimer();
					recordTimer = null;
				} else {
					releasePlayer();
				}
			} else if (stepIndex == 1) {
				LogUtil.log("停止录音，并提交");
				QuestionVideoFragment videoFragment = (QuestionVideoFragment) fragments.get(stepIndex);
				if (progressRunnable != null) {
					handler.removeCallbacks(progressRunnable);
				}
				videoFragment.stopVideo();
			} else if (stepIndex == 3 || stepIndex == 7 || stepIndex == 11) {
				if (recordTimer != null) {
					recordTimer.cancelTimer();
					recordTimer = null;
				}
			} else if (stepIndex == 4
					|| stepIndex == 8
					|| stepIndex == 12
					|| stepIndex == 18
					|| stepIndex == 21
					|| stepIndex == 24
					|| stepIndex == 27
					|| stepIndex == 30) {
				if (recordTimer != null) {
					recordTimer.cancelTimer();
					recordTimer = null;
				}
				if (recorder != null) {
					recorder.stop();
					recorder = null;
				}
				// The record view is hidden and the main button shown again, so the next step
				// starts with the normal controls.
				if (recordView != null) {
					recordView.stopRecord();
					recordView.setVisibility(View.GONE);
					audioButton.setVisibility(View.VISIBLE);
				}
			}
		} else if ("3".equals(qPart)) {
			if (stepIndex == 0 || stepIndex == 3 || stepIndex == 4) {
				releasePlayer();
			} else if (stepIndex == 1 || stepIndex == 6) {
				if (recordTimer != null) {
					recordTimer.cancelTimer();
					recordTimer = null;
				} else {
					releasePlayer();
				}
			} else if (stepIndex == 2 || stepIndex == 5) {
				if (recordTimer != null) {
					recordTimer.cancelTimer();
					recordTimer = null;
				}
			} else if (stepIndex == 7) {
				if (recordTimer != null) {
					recordTimer.cancelTimer();
					recordTimer = null;
				}
				if (recorder != null) {
					recorder.stop();
					recorder = null;
				}
				if (recordView != null) {
					recordView.stopRecord();
				}
			}
		} else if ("4".equals(qPart)) {
			if (stepIndex == 0 || stepIndex == 2 || stepIndex == 5) {
				releasePlayer();
			} else if (stepIndex == 3) {
				if (recordTimer != null) {
					recordTimer.cancelTimer();
					recordTimer = null;
				}
			} else if (stepIndex == 1) {
				QuestionVideoFragment videoFragment = (QuestionVideoFragment) fragments.get(stepIndex);
				if (progressRunnable != null) {
					handler.removeCallbacks(progressRunnable);
				}
				videoFragment.stopVideo();
			} else if (stepIndex == 4 || stepIndex == 6) {
				if (recordTimer != null) {
					recordTimer.cancelTimer();
					recordTimer = null;
				} else {
					releasePlayer();
				}
			} else if (stepIndex == 7) {
				LogUtil.log("停止录音，并提交");
				QuestionVideoFragment videoFragment = (QuestionVideoFragment) fragments.get(stepIndex);
				if (progressRunnable != null) {
					handler.removeCallbacks(progressRunnable);
				}
				videoFragment.stopVideo();
				if (recorder != null) {
					recorder.stop();
					recorder = null;
				}
				if (recordView != null) {
					recordView.stopRecord();
				}
			} else if (stepIndex == 8
					|| stepIndex == 10
					|| stepIndex == 13
					|| stepIndex == 14
					|| stepIndex == 17
					|| stepIndex == 18
					|| stepIndex == 21
					|| stepIndex == 22
					|| stepIndex == 23
					|| stepIndex == 24
					|| stepIndex == 25
					|| stepIndex == 27
					|| stepIndex == 28
					|| stepIndex == 30
					|| stepIndex == 31
					|| stepIndex == 33
					|| stepIndex == 34
					|| stepIndex == 36
					|| stepIndex == 37) {
				if (recordTimer != null) {
					recordTimer.cancelTimer();
					recordTimer = null;
				} else {
					releasePlayer();
				}
			} else if (stepIndex == 9) {
				LogUtil.log("停止录音，并提交");
				QuestionVideoFragment videoFragment = (QuestionVideoFragment) fragments.get(stepIndex);
				if (progressRunnable != null) {
					handler.removeCallbacks(progressRunnable);
				}
				videoFragment.stopVideo();
			} else if (stepIndex == 11 || stepIndex == 15 || stepIndex == 19) {
				if (recordTimer != null) {
					recordTimer.cancelTimer();
					recordTimer = null;
				}
			} else if (stepIndex == 12
					|| stepIndex == 16
					|| stepIndex == 20
					|| stepIndex == 26
					|| stepIndex == 29
					|| stepIndex == 32
					|| stepIndex == 35
					|| stepIndex == 38) {
				if (recordTimer != null) {
					recordTimer.cancelTimer();
					recordTimer = null;
				}
				if (recorder != null) {
					recorder.stop();
					recorder = null;
				}
				if (recordView != null) {
					recordView.stopRecord();
					recordView.setVisibility(View.GONE);
					audioButton.setVisibility(View.VISIBLE);
				}
			} else if (stepIndex == 39 || stepIndex == 42 || stepIndex == 43) {
				releasePlayer();
			} else if (stepIndex == 40 || stepIndex == 45) {
				if (recordTimer != null) {
					recordTimer.cancelTimer();
					recordTimer = null;
				} else {
					releasePlayer();
				}
			} else if (stepIndex == 41 || stepIndex == 44) {
				if (recordTimer != null) {
					recordTimer.cancelTimer();
					recordTimer = null;
				}
			} else if (stepIndex == 46) {
				if (recordTimer != null) {
					recordTimer.cancelTimer();
					recordTimer = null;
				}
				if (recorder != null) {
					recorder.stop();
					recorder = null;
				}
				if (recordView != null) {
					recordView.stopRecord();
				}
			}
		}
	}

	/**
	 * Grows the view from 30% to full size over 500 ms with an ease-in-out curve. It animates each
	 * countdown number and the "GO" text.
	 */
	private void animateView(View view) {
		final ObjectAnimator objectAnimator = ObjectAnimator
				.ofPropertyValuesHolder(
						view,
						PropertyValuesHolder.ofFloat("scaleX", 0.3f, 1f),
						PropertyValuesHolder.ofFloat("scaleY", 0.3f, 1f));
		objectAnimator.setDuration(500);
		objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		objectAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// Listeners are removed when the animation ends, so the animator keeps no
				// callbacks afterwards.
				if (null != animation) {
					animation.removeAllListeners();
					objectAnimator.removeAllListeners();
				}
			}
		});
		objectAnimator.start();
	}

	/**
	 * Reads the checkpoint saved by saveStepProgress, sets stepIndex to the step to resume and
	 * returns the pager page that shows it. Example for qPart "4": checkpoint 4 gives stepIndex 23
	 * on page 14. Any other value, and every qPart other than "2" or "4", returns page 0 with
	 * stepIndex unchanged.
	 */
	private int restoreStepIndex() {
		int step = SharedPrefsUtils.getIntPreference(BranoViaConfig.branoViaTag,
				BranoViaConfig.answerProgressTag.concat(qCode), 0);
		if ("2".equals(qPart)) {
			if (step == 1) {
				stepIndex = 7;
				return 4;
			} else if (step == 2) {
				stepIndex = 11;
				return 5;
			} else if (step == 3) {
				stepIndex = 15;
				return 6;
			} else if (step == 4) {
				stepIndex = 19;
				return 8;
			} else if (step == 5) {
				stepIndex = 22;
				return 9;
			} else if (step == 6) {
				stepIndex = 25;
				return 10;
			} else if (step == 7) {
				stepIndex = 28;
				return 11;
			} else if (step == 8) {
				// The final checkpoint means the last step was reached, so the upload screen opens
				// and this activity finishes. stepIndex and the page are still set for the pager
				// call that follows.
				goToUpload();
				stepIndex = 30;
				return 11;
			}
		} else if ("4".equals(qPart)) {
			if (step == 1) {
				stepIndex = 8;
				return 8;
			} else if (step == 2) {
				stepIndex = 15;
				return 11;
			} else if (step == 3) {
				stepIndex = 19;
				return 12;
			} else if (step == 4) {
				stepIndex = 23;
				return 14;
			} else if (step == 5) {
				stepIndex = 27;
				return 16;
			} else if (step == 6) {
				stepIndex = 30;
				return 17;
			} else if (step == 7) {
				stepIndex = 33;
				return 18;
			} else if (step == 8) {
				stepIndex = 36;
				return 19;
			} else if (step == 9) {
				stepIndex = 39;
				return 20;
			} else if (step == 10) {
				goToUpload();
				stepIndex = 46;
				return 20;
			}
		}
		return 0;
	}

	/**
	 * Builds the pager pages from parts, installs them, then restores a saved position. Each
	 * page's arguments carry qPart, qCode, its page index as "Position" and the StepInfo it
	 * displays. Steps that share a page get no page of their own.
	 */
	private void setupFragments() {
		// A single part means qPart "1", "2" or "3"; qPart "4" has three parts.
		if (parts.size() == 1) {
			List<QuestionInfo.PartInfo.StepInfo> stepInfos = parts.get(0).getStepInfos();
			if ("1".equals(qPart)) {
				for (int i = 0; i < stepInfos.size(); i++) {
					Bundle bundle = new Bundle();
					bundle.putString("QPart", qPart);
					bundle.putString("QCode", qCode);
					bundle.putInt("Position", i);
					bundle.putParcelable("Step", stepInfos.get(i));
					// qPart "1": text pages for 0 and 2 to 6, video pages for 1 and 7. Indices
					// above 7 receive no page.
					if (i == 0 || i == 2 || i == 3 || i == 4 || i == 5 || i == 6) {
						QuestionTextFragment fragment = new QuestionTextFragment();
						fragment.setArguments(bundle);
						fragments.add(fragment);
					} else if (i == 1 || i == 7) {
						QuestionVideoFragment fragment = new QuestionVideoFragment();
						fragment.setArguments(bundle);
						fragments.add(fragment);
					}
				}
			} else if ("2".equals(qPart)) {
				// qPart "2" builds twelve pages by hand: steps 0 to 3, then the first step of each
				// group as pages 4 to 11.
				Bundle bundle = new Bundle();
				bundle.putString("QPart", qPart);
				bundle.putString("QCode", qCode);
				bundle.putInt("Position", 0);
				bundle.putParcelable("Step", stepInfos.get(0));
				QuestionTextFragment fragment = new QuestionTextFragment();
				fragment.setArguments(bundle);
				fragments.add(fragment);

				Bundle bundle1 = new Bundle();
				bundle1.putString("QPart", qPart);
				bundle1.putString("QCode", qCode);
				bundle1.putInt("Position", 1);
				bundle1.putParcelable("Step", stepInfos.get(1));
				QuestionVideoFragment fragment1 = new QuestionVideoFragment();
				fragment1.setArguments(bundle1);
				fragments.add(fragment1);

				Bundle bundle2 = new Bundle();
				bundle2.putString("QPart", qPart);
				bundle2.putString("QCode", qCode);
				bundle2.putInt("Position", 2);
				bundle2.putParcelable("Step", stepInfos.get(2));
				QuestionTextFragment fragment2 = new QuestionTextFragment();
				fragment2.setArguments(bundle2);
				fragments.add(fragment2);

				Bundle bundle3 = new Bundle();
				bundle3.putString("QPart", qPart);
				bundle3.putString("QCode", qCode);
				bundle3.putInt("Position", 3);
				bundle3.putParcelable("Step", stepInfos.get(3));
				QuestionTextFragment fragment3 = new QuestionTextFragment();
				fragment3.setArguments(bundle3);
				fragments.add(fragment3);

				Bundle bundle4 = new Bundle();
				bundle4.putString("QPart", qPart);
				bundle4.putString("QCode", qCode);
				bundle4.putInt("Position", 4);
				// Page 4 shows step 7; steps 4 to 6 stay on page 3 in the navigation code.
				bundle4.putParcelable("Step", stepInfos.get(7));
				QuestionTextFragment fragment4 = new QuestionTextFragment();
				fragment4.setArguments(bundle4);
				fragments.add(fragment4);

				Bundle bundle5 = new Bundle();
				bundle5.putString("QPart", qPart);
				bundle5.putString("QCode", qCode);
				bundle5.putInt("Position", 5);
				bundle5.putParcelable("Step", stepInfos.get(11));
				QuestionTextFragment fragment5 = new QuestionTextFragment();
				fragment5.setArguments(bundle5);
				fragments.add(fragment5);

				Bundle bundle6 = new Bundle();
				bundle6.putString("QPart", qPart);
				bundle6.putString("QCode", qCode);
				bundle6.putInt("Position", 6);
				bundle6.putParcelable("Step", stepInfos.get(15));
				QuestionTextFragment fragment6 = new QuestionTextFragment();
				fragment6.setArguments(bundle6);
				fragments.add(fragment6);

				Bundle bundle7 = new Bundle();
				bundle7.putString("QPart", qPart);
				bundle7.putString("QCode", qCode);
				bundle7.putInt("Position", 7);
				bundle7.putParcelable("Step", stepInfos.get(16));
				QuestionTextFragment fragment7 = new QuestionTextFragment();
				fragment7.setArguments(bundle7);
				fragments.add(fragment7);

				Bundle bundle8 = new Bundle();
				bundle8.putString("QPart", qPart);
				bundle8.putString("QCode", qCode);
				bundle8.putInt("Position", 8);
				bundle8.putParcelable("Step", stepInfos.get(19));
				QuestionTextFragment fragment8 = new QuestionTextFragment();
				fragment8.setArguments(bundle8);
				fragments.add(fragment8);

				Bundle bundle9 = new Bundle();
				bundle9.putString("QPart", qPart);
				bundle9.putString("QCode", qCode);
				bundle9.putInt("Position", 9);
				bundle9.putParcelable("Step", stepInfos.get(22));
				QuestionTextFragment fragment9 = new QuestionTextFragment();
				fragment9.setArguments(bundle9);
				fragments.add(fragment9);

				Bundle bundle10 = new Bundle();
				bundle10.putString("QPart", qPart);
				bundle10.putString("QCode", qCode);
				bundle10.putInt("Position", 10);
				bundle10.putParcelable("Step", stepInfos.get(25));
				QuestionTextFragment fragment10 = new QuestionTextFragment();
				fragment10.setArguments(bundle10);
				fragments.add(fragment10);

				Bundle bundle11 = new Bundle();
				bundle11.putString("QPart", qPart);
				bundle11.putString("QCode", qCode);
				bundle11.putInt("Position", 11);
				bundle11.putParcelable("Step", stepInfos.get(28));
				QuestionTextFragment fragment11 = new QuestionTextFragment();
				fragment11.setArguments(bundle11);
				fragments.add(fragment11);
			} else if ("3".equals(qPart)) {
				// qPart "3" gets one text page per step, although the navigation code shows steps
				// 2 and 3 on page 1.
				for (int i = 0; i < stepInfos.size(); i++) {
					Bundle bundle = new Bundle();
					bundle.putString("QPart", qPart);
					bundle.putString("QCode", qCode);
					bundle.putInt("Position", i);
					bundle.putParcelable("Step", stepInfos.get(i));
					QuestionTextFragment fragment = new QuestionTextFragment();
					fragment.setArguments(bundle);
					fragments.add(fragment);
				}
			}
		} else {
			// For qPart "4" the first part is laid out like qPart "1", on pages 0 to 7.
			List<QuestionInfo.PartInfo.StepInfo> stepInfos = parts.get(0).getStepInfos();
			for (int i = 0; i < stepInfos.size(); i++) {
				Bundle bundle = new Bundle();
				bundle.putString("QPart", qPart);
				bundle.putString("QCode", qCode);
				bundle.putInt("Position", i);
				bundle.putParcelable("Step", stepInfos.get(i));
				if (i == 0 || i == 2 || i == 3 || i == 4 || i == 5 || i == 6) {
					QuestionTextFragment fragment = new QuestionTextFragment();
					fragment.setArguments(bundle);
					fragments.add(fragment);
				} else if (i == 1 || i == 7) {
					QuestionVideoFragment fragment = new QuestionVideoFragment();
					fragment.setArguments(bundle);
					fragments.add(fragment);
				}
			}

			// The second part repeats the qPart "2" selection with page numbers shifted by 8,
			// giving pages 8 to 19.
			List<QuestionInfo.PartInfo.StepInfo> stepInfos1 = parts.get(1).getStepInfos();
			Bundle bundle = new Bundle();
			bundle.putString("QPart", qPart);
			bundle.putString("QCode", qCode);
			bundle.putInt("Position", 8);
			bundle.putParcelable("Step", stepInfos1.get(0));
			QuestionTextFragment fragment = new QuestionTextFragment();
			fragment.setArguments(bundle);
			fragments.add(fragment);

			Bundle bundle1 = new Bundle();
			bundle1.putString("QPart", qPart);
			bundle1.putString("QCode", qCode);
			bundle1.putInt("Position", 9);
			bundle1.putParcelable("Step", stepInfos1.get(1));
			QuestionVideoFragment fragment1 = new QuestionVideoFragment();
			fragment1.setArguments(bundle1);
			fragments.add(fragment1);

			Bundle bundle2 = new Bundle();
			bundle2.putString("QPart", qPart);
			bundle2.putString("QCode", qCode);
			bundle2.putInt("Position", 10);
			bundle2.putParcelable("Step", stepInfos1.get(2));
			QuestionTextFragment fragment2 = new QuestionTextFragment();
			fragment2.setArguments(bundle2);
			fragments.add(fragment2);

			Bundle bundle3 = new Bundle();
			bundle3.putString("QPart", qPart);
			bundle3.putString("QCode", qCode);
			bundle3.putInt("Position", 11);
			bundle3.putParcelable("Step", stepInfos1.get(3));
			QuestionTextFragment fragment3 = new QuestionTextFragment();
			fragment3.setArguments(bundle3);
			fragments.add(fragment3);

			Bundle bundle4 = new Bundle();
			bundle4.putString("QPart", qPart);
			bundle4.putString("QCode", qCode);
			bundle4.putInt("Position", 12);
			bundle4.putParcelable("Step", stepInfos1.get(7));
			QuestionTextFragment fragment4 = new QuestionTextFragment();
			fragment4.setArguments(bundle4);
			fragments.add(fragment4);

			Bundle bundle5 = new Bundle();
			bundle5.putString("QPart", qPart);
			bundle5.putString("QCode", qCode);
			bundle5.putInt("Position", 13);
			bundle5.putParcelable("Step", stepInfos1.get(11));
			QuestionTextFragment fragment5 = new QuestionTextFragment();
			fragment5.setArguments(bundle5);
			fragments.add(fragment5);

			Bundle bundle6 = new Bundle();
			bundle6.putString("QPart", qPart);
			bundle6.putString("QCode", qCode);
			bundle6.putInt("Position", 14);
			bundle6.putParcelable("Step", stepInfos1.get(15));
			QuestionTextFragment fragment6 = new QuestionTextFragment();
			fragment6.setArguments(bundle6);
			fragments.add(fragment6);

			Bundle bundle7 = new Bundle();
			bundle7.putString("QPart", qPart);
			bundle7.putString("QCode", qCode);
			bundle7.putInt("Position", 15);
			bundle7.putParcelable("Step", stepInfos1.get(16));
			QuestionTextFragment fragment7 = new QuestionTextFragment();
			fragment7.setArguments(bundle7);
			fragments.add(fragment7);

			Bundle bundle8 = new Bundle();
			bundle8.putString("QPart", qPart);
			bundle8.putString("QCode", qCode);
			bundle8.putInt("Position", 16);
			bundle8.putParcelable("Step", stepInfos1.get(19));
			QuestionTextFragment fragment8 = new QuestionTextFragment();
			fragment8.setArguments(bundle8);
			fragments.add(fragment8);

			Bundle bundle9 = new Bundle();
			bundle9.putString("QPart", qPart);
			bundle9.putString("QCode", qCode);
			bundle9.putInt("Position", 17);
			bundle9.putParcelable("Step", stepInfos1.get(22));
			QuestionTextFragment fragment9 = new QuestionTextFragment();
			fragment9.setArguments(bundle9);
			fragments.add(fragment9);

			Bundle bundle10 = new Bundle();
			bundle10.putString("QPart", qPart);
			bundle10.putString("QCode", qCode);
			bundle10.putInt("Position", 18);
			bundle10.putParcelable("Step", stepInfos1.get(25));
			QuestionTextFragment fragment10 = new QuestionTextFragment();
			fragment10.setArguments(bundle10);
			fragments.add(fragment10);

			Bundle bundle11 = new Bundle();
			bundle11.putString("QPart", qPart);
			bundle11.putString("QCode", qCode);
			bundle11.putInt("Position", 19);
			bundle11.putParcelable("Step", stepInfos1.get(28));
			QuestionTextFragment fragment11 = new QuestionTextFragment();
			fragment11.setArguments(bundle11);
			fragments.add(fragment11);

			List<QuestionInfo.PartInfo.StepInfo> stepInfos2 = parts.get(2).getStepInfos();
			for (int i = 0; i < stepInfos2.size(); i++) {
				Bundle bundle12 = new Bundle();
				bundle12.putString("QPart", qPart);
				bundle12.putString("QCode", qCode);
				// Every third-part step gets its own page from 20 on; step i of this part is
				// global step 39 + i.
				bundle12.putInt("Position", 20 + i);
				bundle12.putParcelable("Step", stepInfos2.get(i));
				QuestionTextFragment fragment12 = new QuestionTextFragment();
				fragment12.setArguments(bundle12);
				fragments.add(fragment12);
			}
		}

		// Page changes come from setCurrentItem calls here and in goNextStep and goPreviousStep.
		// setOffscreenPageLimit(1) keeps one page on each side alive.
		topicPager.setScroll(false);
		topicPager.setOffscreenPageLimit(1);
		topicPager.setAdapter(new TalkFragmentAdapter(getSupportFragmentManager(), qPart, fragments));
		topicPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Every page change starts the step at stepIndex, so callers must set stepIndex
				// before calling setCurrentItem.
				showCurrentStep();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// restoreStepIndex may change stepIndex and returns the page to show.
		int step = restoreStepIndex();

		topicPager.setCurrentItem(step, false);
		// When nothing was restored the pager is already on page 0, so selecting it fires no page
		// change and the first step is started here directly.
		if (stepIndex == 0) {
			showCurrentStep();
		}

	}

	/**
	 * Passes the question identifiers to the upload screen and finishes this one, so back
	 * navigation does not return here.
	 */
	private void goToUpload() {
		Intent intent = new Intent(activity, QuestionPagerUploadActivity.class);
		intent.putExtra("QCode", qCode);
		intent.putExtra("QPart", qPart);
		intent.putExtra("QTitle", questionTitle);
		intent.putExtra("WorkID", workId);
		// The full score read from the "FullMark" extra is passed on under "FullScore".
		intent.putExtra("FullScore", fullScore);

		startActivity(intent);
		finish();
	}

	@Override
    public boolean isStatusBarEnabled() {
		return true;
    }

    /**
     * Shows the confirm-exit dialog fragment with the right button highlighted.
     * commitAllowingStateLoss lets the dialog be added even after state is saved. The listener's
     * onStop callback finishes the activity.
     */
    private void showExitDialog() {
		final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		backDialog = new DoubleButtonDialog();
		Bundle bundle = new Bundle();
		bundle.putString("Title", "提示");
		bundle.putString("Content", "确定要退出吗？");
		bundle.putString("ActionLeft", "取消");
		bundle.putString("ActionRight", "确定");
		bundle.putString("BtnHightLight", "Right");
		backDialog.setArguments(bundle);
		transaction.add(backDialog, "backwindowdialog");
		// fragment open transition
		transaction.setTransition(4097);
		transaction.commitAllowingStateLoss();
		backDialog.setOnActionEventListener(
				new Lifecycle2() {

					@Override
					public void onStop() {
						finish();
					}

					@Override
					public void onStart() {
					}

				});
	}

	@Override
	public void initPresenters() {
		// The presenter gets this activity as its QuestionView. showList is how it returns the
		// parts.
		presenter = new OralResultPresenter(this);
		attachPresenter(presenter, this);
	}

	@Override
	public void initConfig() {
	}

	@Override
	public void hideLoading() {
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_listen_talk_question;
	}

	@Override
    public void setupStatusBar() {
        super.setupStatusBar();

        statusBarConfig.titleBar(R.id.toolbar).init();
    }

    /**
     * Binds the views and routes all their clicks to onClick. The main controls start invisible
     * and are shown by the countdown's GO step.
     */
    @Override
	public void initViews() {
		toolbarBack = findViewById(R.id.cons_toolbar_Back);
		toolbarTitle = findViewById(R.id.toolbarTitle);
		topicPager = findViewById(R.id.topic_pager);

		audioProgressBar = findViewById(R.id.audioProgressBar);
		riseAudioProgressBar = findViewById(R.id.riseAudioProgressBar);
		audioButton = findViewById(R.id.btnAudio);
		promptContent = findViewById(R.id.tvPromptContent);
		countdownText = findViewById(R.id.tvCountdown);
		riseTimeText = findViewById(R.id.tvRiseTime);
		riseText = findViewById(R.id.tvRiseText);
		countText = findViewById(R.id.tvCount);
		arrowLayout = findViewById(R.id.llArrow);
		riseControlLayout = findViewById(R.id.cons_audio_rise_control);
		audioControlLayout = findViewById(R.id.cons_audio_control);
		riseBeforeButton = findViewById(R.id.btn_rise_audio_before);
		riseNextButton = findViewById(R.id.btn_rise_audio_next);
		riseAudioPlayButton = findViewById(R.id.btn_rise_audio_play);
		riseArrowLayout = findViewById(R.id.llRiseArrow);
		containerLayout = findViewById(R.id.llContainer);
		recordView = findViewById(R.id.recorderView);

		toolbarBack.setOnClickListener(this);
		arrowLayout.setOnClickListener(this);
		audioButton.setOnClickListener(this);
		riseAudioPlayButton.setOnClickListener(this);
		riseBeforeButton.setOnClickListener(this);
		riseNextButton.setOnClickListener(this);
		riseArrowLayout.setOnClickListener(this);
		riseControlLayout.setOnClickListener(this);
		audioControlLayout.setOnClickListener(this);
		audioControlLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Reads the question identity from the intent and derives audioDir. It then sets up the record
	 * view surface, the phone receiver, a non-reference-counted full wake lock, a screen-off
	 * listener that pauses, and audio focus.
	 */
	@Override
	public void initContent() {
		Intent intent = getIntent();
		questionTitle = intent.getStringExtra("QTitle");
		qPart = intent.getStringExtra("QPart");
		qCode = intent.getStringExtra("QCode");
		userLevel = intent.getStringExtra("UserLevel");
		workId = intent.getStringExtra("WorkID");
		fullScore = intent.getStringExtra("FullMark");
		toolbarTitle.setText(questionTitle);
		// All step audio and recording paths are built by appending names to this folder.
		audioDir = TalkFileUtils.getFilePath(qPart, qCode).concat(File.separator);
		if (recordView != null) {
			recordView.setZOrderOnTop(true);
			recordView.getHolder().setFormat(PixelFormat.TRANSPARENT);
		}
		registerPhoneReceiver();
		try {
			powerManager = (PowerManager) AppUtils.getAppContext().getSystemService(Context.POWER_SERVICE);
			if (powerManager != null) {
				wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
						getClass().getName());
				// Not reference-counted, so the single release in onStop frees it however many
				// times onResume acquired it.
				wakeLock.setReferenceCounted(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		wakeHelper = new ScreenStateMonitor(AppUtils.getAppContext());
		wakeHelper.start(new ScreenStateMonitor.ScreenStateListener() {
			@Override
			public void onScreenOn() {
			}

			@Override
			public void onScreenOff() {
				// Turning the screen off pauses the step in the same way as the pause button.
				pauseAll();
			}

			@Override
			public void onUserPresent() {
			}
		});
		// The focus listener ignores focus changes, so losing focus does not pause anything.
		focusListener = new AudioManager.OnAudioFocusChangeListener() {
			@Override
			public void onAudioFocusChange(int focusChange) {

			}
		};
		requestAudioFocus();
	}

	@Override
	public void onUserInfoReady() {

	}

	@Override
	public void showLoading() {
		hideLoading2();
	}

	@Override
	public void showLoading3() {

	}

	@Override
	public void showNoNetwork() {

	}

	@Override
	public void showScore(ScoreJsonBean scoreInfo, String audioPath) {

	}

	@Override
	public void showTalkResult(BranoViaResultInfo resultInfo) {

	}

	@Override
	public void showQuestion(QuestionInfo questionInfo) {

	}

	/**
	 * The presenter's result: it replaces parts and builds the pages, which starts the first or
	 * the restored step.
	 */
	@Override
	public void showList(List<QuestionInfo.PartInfo> list) {
		hideLoading2();
		parts.clear();
		parts.addAll(list);
		setupFragments();
	}

	@Override
	public void setLoading(boolean pullToRefresh) {

	}

	@Override
	public void showListError(String msg) {

	}

	@Override
	public void showRetryView() {
		showLoading2();
	}

	@Override
	public void onUserInfoLoaded() {
	}

	/**
	 * Leaving through the home button pauses the current step. leavingForeground keeps a recording
	 * step from submitting or advancing while the user is away.
	 */
	@Override
	public void onUserLeaveHint() {
		super.onUserLeaveHint();
		if (currentStep != null && audioButton != null) {
			leavingForeground = true;
			pauseAll();
		}
	}

    /**
     * Back shows the confirm dialog while exitAllowed is false; otherwise it leaves normally and
     * resets the flag.
     */
    @Override
    public void onBackPressed() {
        if (!exitAllowed) {
			showExitDialog();
		} else {
			super.onBackPressed();
		    exitAllowed = false;
        }
    }

    /**
     * Routes clicks: the toolbar back button, the arrows that toggle the rise panel, either play
     * button to toggle pause, and the rise panel's previous and next buttons. Button actions are
     * passed to ViewClicks.throttleClicks together with the buttons they apply to.
     */
    @Override
	public void onClick(View v) {
		super.onClick(v);
		int viewId = v.getId();
		if (viewId == R.id.cons_toolbar_Back) {
			onBackPressed();
		} else if (viewId == R.id.llArrow || viewId == R.id.llRiseArrow) {
			toggleRiseControls();
		} else if (viewId == R.id.btnAudio || viewId == R.id.btn_rise_audio_play) {
			ViewClicks.throttleClicks(new ViewClicks.ClickListener<View>() {
				@Override
				public void onClick(View v) {
					// paused decides the direction: a paused step resumes and a running one
					// pauses.
					if (paused) {
						resumePlayback();
					} else
						pauseAll();
				}
			}, audioButton, riseAudioPlayButton);
		} else if (viewId == R.id.btn_rise_audio_before) {
			ViewClicks.throttleClicks(new ViewClicks.ClickListener<View>() {
				@Override
				public void onClick(View v) {
					goPreviousStep();
				}
			}, riseBeforeButton);
		} else if (viewId == R.id.btn_rise_audio_next) {
			ViewClicks.throttleClicks(new ViewClicks.ClickListener<View>() {
				@Override
				public void onClick(View v) {
					// For qPart "1" and "3", next on the last step stops it and uploads, and qPart
					// "4" does the same at step 46. qPart "2" relies on goNextStep, which uploads
					// after its last step.
					if ("1".equals(qPart) || "3".equals(qPart)) {
						if (stepIndex == parts.get(0).getStepInfos().size() - 1) {
							stopCurrentStep();
							goToUpload();
						} else {
							goNextStep();
						}
					} else if ("4".equals(qPart)) {
						if (stepIndex == 46) {
							stopCurrentStep();
							goToUpload();
						} else {
							goNextStep();
						}
					} else
						goNextStep();
				}
			}, riseNextButton);
		} else if (viewId == R.id.cons_audio_control) {

		}
	}

	/**
	 * Each resume takes the wake lock for sessionMillis (30 × 60 × 1000 = 1,800,000 ms). Before
	 * any step exists, a 3-2-1 countdown runs once, and its "GO" starts loading the parts; later
	 * resumes continue a paused step. leavingForeground is cleared only after resumePlayback,
	 * so pauseAll's recording branches submit or advance again from then on.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {
			if (wakeLock != null) wakeLock.acquire(sessionMillis);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (currentStep != null && audioButton != null) {
			if (paused) resumePlayback();
		} else if (countdownRunnable == null) {
			countText.setText(prepareSeconds + "");
			countdownRunnable = new CountdownRunnable(prepareSeconds * 1000, 1000);
			handler.postDelayed(countdownRunnable, 1000);
		}
		leavingForeground = false;
	}

	/**
	 * Stops and drops any recorder and releases the wake lock when the activity stops.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (recorder != null) {
			recorder.stop();
			recorder = null;
		}
		if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
	}

	@Override
	public void onDestroy() {
		// Saved first, while stepIndex still names the last step reached.
		saveStepProgress();
		if (disposable != null && !disposable.isDisposed()) {
			disposable.dispose();
			disposable = null;
		}
		if (player != null) {
			player.reset();
			player.release();
			player = null;
		}
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		abandonAudioFocus();
		unregisterPhoneReceiver();
		if (wakeHelper != null) wakeHelper.stop();
		if (recorder != null) {
			recorder.stop();
			recorder = null;
		}
		// Posts RefreshEvent with codes 2 and 1 after this screen closes.
		EventBus.getDefault().post(new RefreshEvent(2));
		EventBus.getDefault().post(new RefreshEvent(1));
		super.onDestroy();
	}

	/**
	 * Countdown driven by the activity's handler. It starts at totalMillis, subtracts
	 * intervalMillis per tick while updating the text and both bars, and calls onRecordFinished at
	 * zero. Callers always pass whole seconds with a 1000 ms interval, so the count reaches
	 * exactly 0; for example, 60,000 ms takes 60 ticks.
	 */
	public class RecordTimer implements Runnable {

		private long elapsedMillis = 0;
		private long totalMillis;
		private long intervalMillis;

		public RecordTimer(long totalMillis, long intervalMillis) {
			this.totalMillis = totalMillis;
			this.intervalMillis = intervalMillis;
			// elapsedMillis starts at the full length and counts down toward zero.
			elapsedMillis = totalMillis;
			if (audioProgressBar != null) {
				audioProgressBar.setMax((int) totalMillis);
				audioProgressBar.setProgress((int) totalMillis);
				riseAudioProgressBar.setMax((int) totalMillis);
				riseAudioProgressBar.setProgress((int) totalMillis);
				countdownText.setText(String.valueOf(DateUtil.formatElapsed(elapsedMillis)));
				riseText.setText(promptContent.getText().toString() + " ");
				riseTimeText.setText(countdownText.getText().toString());
			}
			// Creating a timer clears paused, so a tick posted after this continues instead of
			// cancelling.
			paused = false;
		}

		/**
		 * Removes a pending tick but keeps elapsedMillis, so startTimer continues from the time
		 * left.
		 */
		public void cancelTimer() {
			handler.removeCallbacks(this);
		}

		/**
		 * At zero the timer drops itself and, unless paused, chooses what follows by qPart and
		 * stepIndex: a beep before a recording, a step's audio, the upload screen after the last
		 * recording, or the next step.
		 */
		public void onRecordFinished() {
			cancelTimer();
			recordTimer = null;
			audioProgressBar.setProgress(0);
			if (!paused) {

				// qPart "3": step 1's prepareB countdown is followed by the step audio, whose
				// completion may start its prepareA timer. Step 6's timer is followed by the beep,
				// and step 7's answer ends by stopping the recorder and uploading.
				if ("3".equals(qPart))
				{
					if (stepIndex == 1) {
						if (!TextUtils.isEmpty(currentStep.getPrepareBTimes())) {
							String name = currentStep.getWavPath();
							promptContent.setText(currentStep.getPlayTxt());
							String path = audioDir.concat(name);
							playAudio(path);
						} else {
							goNextStep();
						}
					} else if (stepIndex == 6)
					{
						String path = audioDir.concat(BranoViaConfig.beeAudioName);
						playAudio(path);
					} else if (stepIndex == 7)
					{
						if (recorder != null) {
							recorder.stop();
							recorder = null;
						}
						if (recordView != null) {
							recordView.stopRecord();
						}
						goToUpload();
					} else
						goNextStep();
				} else if ("2".equals(qPart))
				{
					// qPart "2": these timers come right before a recording step, so the beep
					// plays and its completion calls goNextStep. Example: step 17's audio ends,
					// its prepareA timer runs out, the beep plays, and then step 18 records.
					if (stepIndex == 3
							|| stepIndex == 7
							|| stepIndex == 11
							|| stepIndex == 17
							|| stepIndex == 20
							|| stepIndex == 23
							|| stepIndex == 26
							|| stepIndex == 29) {
						String path = audioDir.concat(BranoViaConfig.beeAudioName);
						playAudio(path);
					} else
						goNextStep();
				} else if ("4".equals(qPart))
				{
					// qPart "4" second part follows the qPart "2" pattern with the beep from the
					// part B folder. Step 40 mirrors qPart "3" step 1, step 45 plays the part C
					// beep, and step 46 ends the last recording and uploads.
					if (stepIndex == 11
							|| stepIndex == 15
							|| stepIndex == 19
							|| stepIndex == 25
							|| stepIndex == 28
							|| stepIndex == 31
							|| stepIndex == 34
							|| stepIndex == 37
							) {
						String path = audioDir.concat(BranoViaConfig.partBFolderName).concat(File.separator).concat(BranoViaConfig.beeAudioName);
						playAudio(path);
					} else if (stepIndex == 40)
					{
						if (!TextUtils.isEmpty(currentStep.getPrepareBTimes())) {
							String name = currentStep.getWavPath();
							promptContent.setText(currentStep.getPlayTxt());
							String path = audioDir.concat(BranoViaConfig.partCFolderName).concat(File.separator).concat(name);
							playAudio(path);
						} else {
							goNextStep();
						}
					} else if (stepIndex == 45) {
						String path = audioDir.concat(BranoViaConfig.partCFolderName).concat(File.separator).concat(BranoViaConfig.beeAudioName);
						playAudio(path);
					} else if (stepIndex == 46)
					{
						if (recorder != null) {
							recorder.stop();
							recorder = null;
						}
						if (recordView != null) {
							recordView.stopRecord();
						}
						goToUpload();

					} else
						goNextStep();
				} else
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// For the remaining qPart, "1", the next step starts one second after
							// the timer ends.
							goNextStep();
						}
					}, 1000);
			}
		}

		/**
		 * The first tick comes after one interval, so the bar stays full for the first second.
		 */
		public void startTimer() {
			handler.postDelayed(this, intervalMillis);
		}

		@Override
		public void run() {
			// The tick is reposted first; when paused, the cancel below removes that post, so the
			// chain stops until startTimer.
			handler.postDelayed(this, intervalMillis);
			if (paused) {
				cancelTimer();
			} else {
				elapsedMillis -= intervalMillis;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						countdownText.setText(String.valueOf(DateUtil.formatElapsed(elapsedMillis)));
						riseText.setText(promptContent.getText().toString() + " ");
						riseTimeText.setText(countdownText.getText().toString());
					}
				});
				if (audioProgressBar != null) {
					audioProgressBar.setProgress((int) elapsedMillis);
					riseAudioProgressBar.setProgress((int) elapsedMillis);
				}
				// The exact equality relies on the whole-second lengths described on the class.
				if (elapsedMillis == 0) {
					onRecordFinished();
				}
			}
		}

	}

	/**
	 * Counts the start-up seconds on the handler. Each tick lowers remainingMillis by the
	 * interval, shows the whole seconds and animates the number; at zero it stops itself and shows
	 * GO. From 3000 ms it shows 2 and 1, then GO, after the 3 set in onResume.
	 */
	public class CountdownRunnable implements Runnable {
		private long remainingMillis;
		private long intervalMillis;

		public CountdownRunnable(long totalMillis, long intervalMillis) {
			this.remainingMillis = totalMillis;
			this.intervalMillis = intervalMillis;
		}

		@Override
		public void run() {
			handler.postDelayed(this, intervalMillis);
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (countText != null) {
						// Decremented inside the UI-thread runnable, so the value and the text it
						// shows change together.
						remainingMillis -= intervalMillis;
						countText.setText(String.valueOf(remainingMillis / 1000));
						animateView(countText);
						if (remainingMillis == 0) {
							handler.removeCallbacks(CountdownRunnable.this);
							showGoAndStart();
						}
					}
				}
			});

		}

		/**
		 * One second after the GO animation starts, the countdown container is hidden, the
		 * controls appear and the presenter loads the parts, which leads to showList.
		 */
		public void showGoAndStart() {
			countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x100));
			countText.setText("GO");
			animateView(countText);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (containerLayout != null) {
						containerLayout.setVisibility(View.GONE);
					}
					audioControlLayout.setVisibility(View.VISIBLE);
					// Loading is given audioDir, the same folder the steps later play from.
					presenter.fetchPartInfos(audioDir);
				}
			}, 1000);
		}
	}

	/**
	 * Polls every 200 ms to mirror playback in the time text and both bars. Audio steps read the
	 * player. Video steps read the fragment and call goNextStep when the video completes, ending
	 * the recording first on steps that record over video.
	 */
	public class ProgressRunnable implements Runnable {

		private long position = 0;
		private long duration = 0;

		/**
		 * Creating a poller resets the time text and the main bar, and clears paused.
		 */
		public ProgressRunnable() {
			countdownText.setText("00:00");
			audioProgressBar.setProgress(0);
			paused = false;
		}

		@Override
		public void run() {
			// A paused poll tears down any player and stops without reposting.
			if (paused) {
				if (player != null) {
					handler.removeCallbacks(this);
					player.pause();
					player.reset();
					player.release();
					player = null;
				}
				return;
			}
			handler.postDelayed(this, 200);
			if ("1".equals(qPart))
			{
				if (stepIndex == 1 || stepIndex == 7) {
					QuestionVideoFragment videoFragment = (QuestionVideoFragment) fragments.get(stepIndex);
					if (!videoFragment.isVideoCompleted()) {
						duration = videoFragment.getVideoDuration();
						position = videoFragment.getVideoPosition();
						// Steps that record over video show the time left: a duration of 90,000
						// and a position of 30,000 give 60,000.
						if (stepIndex == 7) {
							position = duration - position;
						}
					} else {

						// Completion removes the poll before goNextStep, so it does not run again
						// for the next step.
						handler.removeCallbacks(this);
						if (stepIndex == 7) {
							if (recorder != null) {
								recorder.stop();
								recorder = null;
							}
							if (recordView != null) {
								recordView.stopRecord();
							}
						}
						if (!paused) {
							goNextStep();
						}
					}
				} else {
					if (player != null) {
						position = player.getCurrentPosition();
						duration = player.getDuration();
					}
				}

			} else if ("2".equals(qPart))
			{
				// qPart "2" has its only video at step 1.
				if (stepIndex == 1) {
					QuestionVideoFragment videoFragment = (QuestionVideoFragment) fragments.get(stepIndex);
					if (!videoFragment.isVideoCompleted()) {
						duration = videoFragment.getVideoDuration();
						position = videoFragment.getVideoPosition();
					} else {
						handler.removeCallbacks(this);
						if (recorder != null) {
							recorder.stop();
							recorder = null;
						}
						if (recordView != null) {
							recordView.stopRecord();
						}
						if (!paused) {
							goNextStep();
						}
					}
				} else {
					if (player != null) {
						position = player.getCurrentPosition();
						duration = player.getDuration();
					}
				}
			} else if ("4".equals(qPart))
			{
				if (stepIndex == 1 || stepIndex == 7) {
					QuestionVideoFragment videoFragment = (QuestionVideoFragment) fragments.get(stepIndex);
					if (!videoFragment.isVideoCompleted()) {
						duration = videoFragment.getVideoDuration();
						position = videoFragment.getVideoPosition();
						if (stepIndex == 7) {
							position = duration - position;
						}
					} else {
						handler.removeCallbacks(this);
						if (stepIndex == 7) {
							if (recorder != null) {
								recorder.stop();
								recorder = null;
							}
							if (recordView != null) {
								recordView.stopRecord();
							}
						}
						if (!paused) {
							goNextStep();
						}
					}
				} else if (stepIndex == 9) {
					QuestionVideoFragment videoFragment = (QuestionVideoFragment) fragments.get(stepIndex);
					if (!videoFragment.isVideoCompleted()) {
						duration = videoFragment.getVideoDuration();
						position = videoFragment.getVideoPosition();
					} else {
						handler.removeCallbacks(this);
						if (recorder != null) {
							recorder.stop();
							recorder = null;
						}
						if (recordView != null) {
							recordView.stopRecord();
						}
						if (!paused) {
							goNextStep();
						}
					}
				} else
				{
					if (player != null) {
						position = player.getCurrentPosition();
						duration = player.getDuration();
					}
				}
			} else {
				if (player != null) {
					position = player.getCurrentPosition();
					duration = player.getDuration();
				}
			}
			// Both bars take their max from the duration, so progress is shown as a share of it.
			// The text is updated on the UI thread.
			if (audioProgressBar != null) {
				audioProgressBar.setMax((int) duration);
				audioProgressBar.setProgress((int) position);
				riseAudioProgressBar.setMax((int) duration);
				riseAudioProgressBar.setProgress((int) position);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						countdownText.setText(DateUtil.formatElapsed(position));
						riseText.setText(promptContent.getText().toString() + " ");
						riseTimeText.setText(countdownText.getText().toString());
					}
				});
			}
		}
	}
}
