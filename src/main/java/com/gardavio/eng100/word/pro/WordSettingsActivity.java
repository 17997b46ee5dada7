/*
 * Lets a user view and change word-study settings: how many times a word's pronunciation repeats,
 * the accent, autoplay, the textbook and a daily calendar reminder. After the base activity
 * reports user info, the presenter loads the textbook list into showWords, which fills the
 * parallel name and id lists and then calls loadSettings to read the stored settings and fill the
 * views. Each selection updates its label at once and writes to StudyFileStore on an io-scheduler
 * thread. The reminder switch is guarded by calendarBusy so that setChecked and toggle calls made
 * during the calendar permission request do not re-enter its listener. The calendar event is added
 * or removed only after that request succeeds, and leaving the screen posts sticky plan-refresh
 * events.
 */
package com.gardavio.eng100.word.pro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.UserWordSettingsInfo;
import com.gardavio.eng100.word.bean.WordResourceInfo;
import com.gardavio.eng100.word.bean.event.UpdatePlanMain;

import app.ui.dialog.HourMinutePickerDialog;
import app.util.CalendarHelper;
import app.util.PermissionHelper;
import app.util.ToastUtil;
import app.common.util.rx.BaseObserver;
import app.common.util.rx.RequestHelper;
import app.word.constant.DelimitedIds;
import app.word.constant.StudyFileStore;
import app.word.ui.BottomWordListDialog;
import app.word.ui.adapter.SoundCountAdapter;
import app.download.service.WordResourceListPresenter;
import app.word.ui.view.WordResourceListView;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 应用设置界面
 */

public class WordSettingsActivity extends BaseActivity implements WordResourceListView {
    /**
     * Created in initPresenters; the result of its loadChildWords call arrives in showWords.
     */
    private WordResourceListPresenter presenter;
    /**
     * Repeat-count labels; position i stands for a stored count of i + 1, so "1次" at index 0 is
     * saved as 1.
     */
    private List<String> soundCountOptions = new ArrayList<>();
    /**
     * Accent labels; the stored sound type is the index into this list.
     */
    private List<String> soundTypeOptions = new ArrayList<>();
    /**
     * textBookNames and textBookIds are parallel lists filled together in showWords, so a name's
     * index gives its id in textBookIds.
     */
    private List<String> textBookNames = new ArrayList<>();
    private List<Integer> textBookIds = new ArrayList<>();
    private TextView soundCountView, soundTypeView, textBookView, remindTimeView;
    private SwitchCompat audioSoundSwitch, remindSwitch;
    private ConstraintLayout consSoundCountLayout,
            consSoundTypeLayout,
            consAudioSoundLayout,
            consAsyncWordDataLayout,
            consTextBookLayout,
            consRemindLayout,
            consRemindTimeLayout,
            cons_toolbar_Back;
    private Disposable remindDisposable;
    private TextView toolbarTitle;
    private String remindTitle =  "听力百分百提醒你快来背单词";
    private String remindContent =  "高考已不远，而你还在路上！\n https://a.app.qq.com/o/simple.jsp?pkgname=com.gardavio.eng100.listening";
    /**
     * Re-entry guard for the reminder switch listener: while true, onCheckedChanged does nothing,
     * so the setChecked and toggle calls inside the permission flow don't start another flow. A
     * touch on the switch or a click on its row clears it, and a denied permission leaves it true
     * until then.
     */
    public boolean calendarBusy = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_word_settings;
    }

    @Override
    public void initConfig() {

    }

    @Override
    public void initContent() {
        // Applies the status bar config with the toolbar as the title bar, then shows the back
        // row, which onClick maps to onBackPressed.
        statusBarConfig.titleBar(R.id.toolbar).init();
        toolbarTitle.setText("设置");
        cons_toolbar_Back.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUserInfoReady() {
        // The settings UI is filled only once this answers through showWords, because loadSettings
        // needs textBookIds to find the saved book.
        presenter.loadChildWords(userId, "1", false);
    }

    @Override
    public void initPresenters() {
        presenter = new WordResourceListPresenter(this);
        attachPresenter(presenter, this);
    }

    @Override
    public void initViews() {
        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        cons_toolbar_Back = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);
        consSoundCountLayout = (ConstraintLayout) findViewById(R.id.consSoundCountSettings);
        soundCountView = (TextView) findViewById(R.id.tvSoundCount);
        soundTypeView = (TextView) findViewById(R.id.tvSoundType);
        consSoundTypeLayout = (ConstraintLayout) findViewById(R.id.consSoundTypeSettings);
        consAudioSoundLayout = (ConstraintLayout) findViewById(R.id.consAudioSoundSettings);
        audioSoundSwitch = (SwitchCompat) findViewById(R.id.switchAudioSound);
        remindSwitch = (SwitchCompat)findViewById(R.id.switchRemind);
        consTextBookLayout = (ConstraintLayout) findViewById(R.id.consTextBookSettings);
        consAsyncWordDataLayout = (ConstraintLayout) findViewById(R.id.consAsyncWordData);
        textBookView = (TextView) findViewById(R.id.tvTextBook);
        remindTimeView = (TextView)findViewById(R.id.tvRemindTime);
        consRemindLayout = (ConstraintLayout) findViewById(R.id.consRemindSettings);
        //每日提醒时间设置
        consRemindTimeLayout = (ConstraintLayout) findViewById(R.id.consRemindTimeSettings);
        // The activity itself handles clicks for every row; onClick dispatches on the view id.
        cons_toolbar_Back.setOnClickListener(this);
        consTextBookLayout.setOnClickListener(this);
        consSoundCountLayout.setOnClickListener(this);
        consSoundTypeLayout.setOnClickListener(this);
        consAudioSoundLayout.setOnClickListener(this);
        consAsyncWordDataLayout.setOnClickListener(this);
        consRemindLayout.setOnClickListener(this);
        consRemindTimeLayout.setOnClickListener(this);
        audioSoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @SuppressLint("CheckResult")
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Persists the new autoplay flag on an io-scheduler thread; this also runs when
                // loadSettings or the row click set the switch, not only on a direct touch.
                Observable.just(isChecked).subscribeOn(Schedulers.io()).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        String test = String.valueOf(aBoolean);
                        if (aBoolean) {
                            StudyFileStore.setAutoPlay(userId, true);
                        } else {
                            StudyFileStore.setAutoPlay(userId, false);
                        }
                    }
                });
            }
        });
        
        // Returning false lets the switch handle the touch normally; clearing calendarBusy first
        // lets the change the user is about to cause go through the permission flow.
        remindSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                calendarBusy = false;
                return false;
            }
        });
        
        remindSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isBackListen) {
                // Only the first change per user action is handled; the nested changes made by
                // toggle and setChecked below arrive while calendarBusy is true and are ignored.
                if(!calendarBusy){
                    calendarBusy = true;
                    if(isBackListen){
                        // Puts the switch back to off until permission is known, so it shows on
                        // only after onSuccess; this nested change is ignored because calendarBusy
                        // is already true.
                        remindSwitch.toggle();
                        PermissionHelper.requestPermissions(activity, 6
                                , new PermissionHelper.PermissionCallback() {
                                    @Override
                                    public void onSuccess() {
                                        // Permission granted: schedules the reminder from the
                                        // stored time and shows the time row. The switch is set on
                                        // while calendarBusy is still true, so the listener
                                        // ignores it, and only afterwards is the guard cleared.
                                        refreshRemindTimeAsync();
                                        consRemindTimeLayout.setVisibility(View.VISIBLE);
                                        remindSwitch.setChecked(true);
                                        calendarBusy = false;
                                    }
                                    @Override
                                    public void onDenied() {
                                        //日历编辑权限被拒绝
                                        calendarBusy = true;
                                        // calendarBusy stays true, so this reset to off is
                                        // ignored, and later changes stay ignored until the next
                                        // touch or row click.
                                        remindSwitch.setChecked(false);
                                        ToastUtil.showToast("您拒绝了日历编辑权限，无法使用日历提醒功能！");
                                    }
                                }
                                ,Manifest.permission.READ_CALENDAR,Manifest.permission.WRITE_CALENDAR);

                    }else{
                        // Turning off follows the same pattern: the switch is put back on until
                        // permission is granted, then the time row is hidden, the event is removed
                        // and the switch is set off.
                        remindSwitch.toggle();
                        PermissionHelper.requestPermissions(activity, 6
                                , new PermissionHelper.PermissionCallback() {
                                    @Override
                                    public void onSuccess() {
                                        consRemindTimeLayout.setVisibility(View.GONE);
                                        cancelRemindAsync();
                                        remindSwitch.setChecked(false);
                                        calendarBusy = false;
                                    }
                                    @Override
                                    public void onDenied() {
                                        calendarBusy = true;
                                        // Denied: the reminder stays on, shown by resetting the
                                        // switch while the guard is still set.
                                        remindSwitch.setChecked(true);
                                        //日历编辑权限被拒绝
                                        ToastUtil.showToast("您拒绝了日历编辑权限，无法使用日历提醒功能！");
                                    }
                                }
                                ,Manifest.permission.READ_CALENDAR,Manifest.permission.WRITE_CALENDAR);
                    }
                    
                }
            }
        });
        
    }

    @Override
    public void onClick(View v) {
        // Base handling runs first, then the view id picks the action; ids not listed here get
        // nothing more.
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.cons_toolbar_Back) {
            onBackPressed();
        }else if(viewId == R.id.consAudioSoundSettings){
            // Flipping the switch fires its change listener, which saves the autoplay flag.
            audioSoundSwitch.setChecked(!audioSoundSwitch.isChecked());
        }else if(viewId == R.id.consSoundTypeSettings){
            String soundType = soundTypeView.getText().toString();
            // The current label's position marks the preselected row; a label not in the list
            // gives -1.
            int selectedIndex = soundTypeOptions.lastIndexOf(soundType);
            BottomWordListDialog dialog = new BottomWordListDialog.Builder<String>(this)
                    .setItems(soundTypeOptions)
                    .setAdapter(new SoundCountAdapter(soundTypeOptions, selectedIndex))
                    .setOnItemClickListener(new BottomWordListDialog.ItemClickListener<String>() {
                        @SuppressLint("CheckResult")
                        @Override
                        public void onItemSelected(String item) {
                            // The label updates at once on the calling thread, while the index is
                            // found again from the chosen string on an io thread and saved, so
                            // picking the second accent stores 1.
                            soundTypeView.setText(item);
                            Observable.just(item).subscribeOn(Schedulers.io()).subscribe(new Consumer<String>() {
                                @Override
                                public void accept(String s) throws Exception {
                                    int newSelectedIndex = soundTypeOptions.lastIndexOf(s);
                                    StudyFileStore.setSoundType(userId, newSelectedIndex);
                                }
                            });
                        }
                    })
                    .build();
            dialog.show();
        }else if(viewId == R.id.consSoundCountSettings){
            String soundCount = soundCountView.getText().toString();
            int selectedIndex = soundCountOptions.lastIndexOf(soundCount);
            BottomWordListDialog dialog = new BottomWordListDialog.Builder<String>(this)
                    .setItems(soundCountOptions)
                    .setAdapter(new SoundCountAdapter(soundCountOptions, selectedIndex))
                    .setOnItemClickListener(new BottomWordListDialog.ItemClickListener<String>() {
                        @SuppressLint("CheckResult")
                        @Override
                        public void onItemSelected(String item) {
                            soundCountView.setText(item);
                            Observable.just(item).subscribeOn(Schedulers.io()).subscribe(new Consumer<String>() {
                                @Override
                                public void accept(String s) throws Exception {
                                    int newSelectedIndex = soundCountOptions.lastIndexOf(s);
                                    // The stored count is one-based: choosing "3次" at index 2
                                    // saves 3, which matches soundCount - 1 in loadSettings.
                                    StudyFileStore.setSoundCount(userId, newSelectedIndex + 1);
                                }
                            });
                        }
                    })
                    .build();
            dialog.show();
        }else if(viewId == R.id.consTextBookSettings){
            String textBook = textBookView.getText().toString();
            int selectedIndex = textBookNames.lastIndexOf(textBook);
            BottomWordListDialog dialog = new BottomWordListDialog.Builder<String>(this)
                    .setItems(textBookNames)
                    .setAdapter(new SoundCountAdapter(textBookNames, selectedIndex))
                    .setOnItemClickListener(new BottomWordListDialog.ItemClickListener<String>() {
                        @SuppressLint("CheckResult")
                        @Override
                        public void onItemSelected(String item) {
                            textBookView.setText(item);
                            Observable.just(item).subscribeOn(Schedulers.io()).subscribe(new Consumer<String>() {
                                @Override
                                public void accept(String s) throws Exception {
                                    int newSelectedIndex = textBookNames.lastIndexOf(s);
                                    // The index found for the name selects the id at the same
                                    // position in the parallel list, so the name and its id are
                                    // saved together.
                                    StudyFileStore.saveBookVersionAndMaterial(userId, textBookIds.get(newSelectedIndex), s);
                                }
                            });
                        }
                    })
                    .build();
            dialog.show();
        }else if(viewId == R.id.consRemindSettings){
            // Clears the guard before flipping the switch, so a row click runs the same permission
            // flow as touching the switch.
            calendarBusy = false;
            if(remindSwitch.isChecked()){
                remindSwitch.setChecked(false);
            }else{
                remindSwitch.setChecked(true);
            }
        }else if(viewId == R.id.consRemindTimeSettings){
            HourMinutePickerDialog picker = new HourMinutePickerDialog(this);
            // The picker opens at the current time, not at the saved reminder time.
            Calendar calendar = Calendar.getInstance();
            int curHour = calendar.get(Calendar.HOUR_OF_DAY);
            int curMinute = calendar.get(Calendar.MINUTE);
            picker.setSelectedHour(curHour);
            picker.setSelectedMinute(curMinute);
            picker.setOnSubmitHourMinuteListener(new HourMinutePickerDialog.OnSubmitListener() {
                @Override
                public void onSubmit(String hour, String minute) {
                    // Shows and saves the time as hour:minute, using the picker's strings
                    // unchanged; enableRemind later splits this form on ':'.
                    remindTimeView.setText(hour + ":" + minute);
                    saveRemindTimeAsync(hour,minute);
                }
            });
            picker.show();
        }else if (viewId == R.id.consAsyncWordData){
            startPage(AsyncWordDataActivity.class,true);
        }
    }

    /**
     * 取消学习计划提醒
     */
    private void cancelRemindAsync(){
        // Runs cancelRemind through RequestHelper.subscribeActivity bound to this activity; the
        // observer only delegates to BaseObserver.
        RequestHelper.subscribeActivity(
                emitter -> cancelRemind(emitter),
                new BaseObserver<Boolean>(){
                    @Override
                    public void onNext(Boolean aBoolean) {
                        super.onNext(aBoolean);
                    }
                },
                this
        );
    }
    
    private void cancelRemind(ObservableEmitter<Boolean> emitter){
        // Marks the reminder off in storage first, then deletes the calendar event by its title,
        // remindTitle.
        StudyFileStore.setOpenCalenderRemind(userId, false);
        CalendarHelper.deleteEvent(activity,remindTitle);
    }

    /**
     * 开启学习计划提醒
     */
    private void enableRemind(ObservableEmitter<String> emitter){
        // Marks the reminder on, then reschedules from the saved time. With a saved "7:30", the
        // split gives hour "7" and minute "30", the event is rebuilt and "7:30" is emitted for the
        // label. With no saved time, nothing is scheduled or emitted.
        StudyFileStore.setOpenCalenderRemind(userId, true);
        String remindTime = StudyFileStore.getUserWordSettings(userId).getCalenderRemindTime();
        if(!TextUtils.isEmpty(remindTime)){
            String [] arr = remindTime.split(":");
            scheduleRemind(arr[0],arr[1]);
            emitter.onNext(remindTime);
        }
    }

    /**
     * 设定学习计划提醒，同时保存每日提醒时间
     * @param hour
     * @param minute
     */
    private void saveRemindTime(String hour,String minute,ObservableEmitter<Boolean> emitter){
        // Schedules before saving, so if parsing in scheduleRemind throws, the new time is not
        // stored.
        scheduleRemind(hour,minute);
        StudyFileStore.setCalenderRemindTime(userId, hour+":"+minute);
    }

    /**
     * 每日提醒时间刷新
     */
    private void refreshRemindTimeAsync(){
        // Runs enableRemind through RequestHelper.subscribeActivity; the emitted stored time is
        // copied into remindTimeView.
        RequestHelper.subscribeActivity(
                emitter -> enableRemind(emitter),
                new BaseObserver<String>(){
                    @Override
                    public void onNext(String time) {
                        super.onNext(time);
                        remindTimeView.setText(time);
                    }
                },
                this
        );
    }

    private void scheduleRemind(String hour,String minute){
        // Uses today's date with the given hour and minute, while seconds and milliseconds keep
        // their current values. For "21" and "05", Integer.valueOf gives 21 and 5, so the event
        // starts today at 21:05. The event under remindTitle is deleted before the new one is
        // added under the same title.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY,Integer.valueOf(hour));
        calendar.set(Calendar.MINUTE,Integer.valueOf(minute));
        long begin = calendar.getTimeInMillis();
        CalendarHelper.deleteEvent(activity,remindTitle);
        CalendarHelper.addEvent(activity,remindTitle,remindContent,begin,5);
    }
    
    private void saveRemindTimeAsync(String hour,String minute){
        // Same pattern as cancelRemindAsync, but bound through the activity field instead of this.
        RequestHelper.subscribeActivity(
                emitter -> saveRemindTime(hour,minute,emitter),
                new BaseObserver<Boolean>(){
                    @Override
                    public void onNext(Boolean aBoolean) {
                        super.onNext(aBoolean);
                    }
                },
                activity
        );
    }

    @Override
    public void onUserInfoLoaded() {

    }

    /**
     * Must run after showWords has filled the textbook lists. It appends the option labels, then
     * reads the stored settings. When none exist, it saves defaults (one repeat, first accent,
     * book version 1, autoplay on) and shows those. The saved bookVersion must appear in
     * textBookIds; otherwise lastIndexOf returns -1 and get throws.
     */
    private void loadSettings() {
        soundCountOptions.add("1次");
        soundCountOptions.add("2次");
        soundCountOptions.add("3次");
        soundTypeOptions.add("英式");
        soundTypeOptions.add("美式");
        UserWordSettingsInfo settings = StudyFileStore.getUserWordSettings(userId);
        int soundCount = 1;
        int soundType = 0;
        int bookVersion = 1;
        int autoPlayInt = 0;
        boolean remind = false;
        if (settings != null) {
            soundCount = settings.getSoundCount();
            soundType = settings.getSoundType();
            bookVersion = settings.getBookVersion();
            // Autoplay is stored as an int, and only 1 counts as on.
            autoPlayInt = settings.isAutoPlay() == 1 ? 1 : 0;
            remind = settings.isOpenCalenderRemind();
        } else {
            settings = new UserWordSettingsInfo();
            settings.setSoundCount(1);
            settings.setAutoPlay(1);
            settings.setUCode(userId);
            settings.setSoundType(0);
            settings.setBookVersion(1);

            soundCount = 1;
            soundType = 0;
            bookVersion = 1;
            autoPlayInt = 1;
            remind = false;

            StudyFileStore.saveUserWordSettings(userId, settings);
        }

        // soundCount is one-based, so a stored 2 shows soundCountOptions.get(1).
        soundCountView.setText(soundCountOptions.get(soundCount - 1));
        soundTypeView.setText(soundTypeOptions.get(soundType));
        int textBookPosition = textBookIds.lastIndexOf(bookVersion);
        textBookView.setText(textBookNames.get(textBookPosition));
        audioSoundSwitch.setChecked(autoPlayInt != 0);
        // calendarBusy is false here, so a stored true fires the switch listener and goes through
        // the same permission flow as a user toggle.
        remindSwitch.setChecked(remind);
    }

    @Override
    public void onDestroy() {
        if(remindDisposable != null && !remindDisposable.isDisposed()){
            remindDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Posts two sticky UpdatePlanMain events before finishing: levelTwo first, then levelOne.
        // Subscribers already registered receive both in that order. EventBus keeps one sticky
        // event per class, so a subscriber that registers later receives only the levelOne event.
        UpdatePlanMain eventTwo = new UpdatePlanMain();
        eventTwo.type = DelimitedIds.levelTwo;
        EventBus.getDefault().postSticky(eventTwo);
        UpdatePlanMain eventOne = new UpdatePlanMain();
        eventOne.type = DelimitedIds.levelOne;
        EventBus.getDefault().postSticky(eventOne);
        super.onBackPressed();
    }

    @SuppressLint("CheckResult")
    @Override
    public void showWords(List<WordResourceInfo> wordResourceInfos) {
        // Rebuilds the parallel lists in the presenter's order before loading settings, which
        // depends on them.
        textBookNames.clear();
        textBookIds.clear();
        for (WordResourceInfo item : wordResourceInfos) {
            textBookNames.add(item.getName());
            textBookIds.add(item.getID());
        }
        //绘制UI配置-----------------------------
        loadSettings();
    }
}
