/*
 * Lists the user's word notes and sends each row to word detail, note editing or deletion. Notes
 * are requested from ReviewPresenter once the user id is ready. They are requested again whenever
 * a sticky UpdateNotes with actionType 1 arrives, such as the one EditNotesActivity posts when it
 * closes. showNotes builds a new adapter on each load and fades in the container, which initViews
 * leaves fully transparent. A deletion is confirmed in onNoteDeleted, which removes the row at the
 * position sent with the request.
 */
package com.gardavio.eng100.word.pro;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.NoteRecord;
import com.gardavio.eng100.word.bean.UserWordSettingsInfo;
import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.bean.WordTest;
import com.gardavio.eng100.word.bean.event.UpdateNotes;

import app.common.widget.listener.PageChangeListener;
import app.util.AnimUtil;
import app.word.ui.adapter.NotesAdapter;
import app.ui.listener.OnItemClickListener;
import app.download.service.ReviewPresenter;
import app.word.ui.view.WordSettingsView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NotesActivity extends BaseActivity implements WordSettingsView {

    private NetWorkLayout netWorkLayout;
    private ConstraintLayout backLayout;
    private TextView titleText;
    private RelativeLayout container;
    private RecyclerView recyclerView;
    private ReviewPresenter wordPresenter;
    /**
     * The last record shown. onNoteDeleted removes entries from its notes list and notifies the
     * adapter at the same position.
     */
    private NoteRecord noteRecord;
    private NotesAdapter notesAdapter;

    @Override
    public void initPresenters() {
        wordPresenter = new ReviewPresenter(this);
        attachPresenter(wordPresenter, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_toolbar_recyclerview;
    }

    @Override
    public void onUserInfoReady() {
        wordPresenter.loadNotes(userId);
    }

    @Override
    public void initViews() {
        container = (RelativeLayout) findViewById(R.id.rlContainer);
        titleText = (TextView) findViewById(R.id.toolbarTitle);
        backLayout = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        netWorkLayout = (NetWorkLayout) findViewById(R.id.netWorkLayout);
        backLayout.setOnClickListener(this);
        // Stays hidden until the first showNotes call fades it in, so no empty or stale layout is
        // seen before data arrives.
        container.setAlpha(0);
    }

    @Override
    public void initContent() {
        statusBarConfig.titleBar(R.id.toolbar).init();
        backLayout.setVisibility(View.VISIBLE);
        titleText.setText("笔记");
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setReverseLayout(false);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void showNotes(final NoteRecord record) {
        this.noteRecord = record;
        List<NoteRecord.NotesBean> records = record.getNotes();
        // Only a non-null empty list shows the empty state. Any earlier adapter is replaced by
        // one bound to the empty list.
        if (records != null && records.size() == 0) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
            notesAdapter = new NotesAdapter(records);
            recyclerView.setAdapter(notesAdapter);
            AnimUtil.fadeIn(container);
            return;
        }
        // Any list that is not empty gets the normal state and click handlers; the empty branch
        // above skips them because there are no rows.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        notesAdapter = new NotesAdapter(records);
        notesAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                // Position i indexes the record's notes list, and that row's word id and word open
                // WordDetailActivity with from set to 1.
                NoteRecord.NotesBean notesBean = record.getNotes().get(i);
                Intent intent = new Intent(activity, WordDetailActivity.class);
                intent.putExtra("wordid", notesBean.getWordId());
                intent.putExtra("word", notesBean.getWord());
                intent.putExtra("from", 1);
                startActivity(intent);
            }
        });
        notesAdapter.setOnClickActionListener(new PageChangeListener() {
            @Override
            public void onPageChanged(int action, int p) {
                NoteRecord.NotesBean notesBean = record.getNotes().get(p);
                // Action 0 edits and 1 deletes; any other value does nothing.
                if (action == 0) {//编辑
                    Intent intent = new Intent(activity, EditNotesActivity.class);
                    // The word id, not the note id, is sent as "id"; EditNotesActivity uses it to
                    // load both the note content and the word hint.
                    intent.putExtra("id", notesBean.getWordId());
                    intent.putExtra("from", 1);
                    startActivity(intent);
                } else if (action == 1) {//删除
                    // Deletion uses the note's own id, and p is passed through so the callback can
                    // remove the same row.
                    wordPresenter.deleteNote(userId, notesBean.getId(), p);
                }
            }
        });
        recyclerView.setAdapter(notesAdapter);
        AnimUtil.fadeIn(container);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.cons_toolbar_Back) {
            onBackPressed();
        }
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
    public void showCollectWords(List<Word> allLists) {

    }

    @Override
    public void showWordSettings(UserWordSettingsInfo userWordSettingsInfo) {

    }

    @Override
    public void onNoteDeleted(boolean result, int p) {
        // A failed delete leaves the list unchanged. For example, deleting position 2 of 5 removes
        // that entry and notifies the adapter, which moves the old rows 3 and 4 up to 2 and 3.
        if (result) {
            noteRecord.getNotes().remove(p);
            notesAdapter.notifyItemRemoved(p);
        }
    }

    @Override
    public void showWrongTests(List<WordTest> results) {

    }

    @Override
    public void showPlanStatus(int action) {

    }

    @Override
    public void onCollectRemoved(Boolean success, int action) {

    }

    @Override
    public void onWrongDeleted(boolean success, int action) {

    }

    @Override
    public void onWordRemovedFromList(Boolean success, int action) {

    }

    @Override
    public void showNoteContent(String content) {

    }

    @Override
    public void onNoteSaved(boolean result) {

    }

    @Override
    public void initConfig() {

    }

    @Override
    public void onStrangeDropped(boolean result) {

    }

    @Override
    public void onUserInfoLoaded() {

    }

    /**
     * Because the subscription is sticky, an UpdateNotes posted before this subscriber registers
     * still arrives when it does. actionType 1 reloads through the same loadNotes call as
     * onUserInfoReady.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void updateNotesEvent(UpdateNotes updateNotes) {
        if (updateNotes.actionType == 1) {
            wordPresenter.loadNotes(userId);
        }
    }

    @Override
    public void showCollectCheck(boolean result) {

    }

    @Override
    public void showRetryView() {

    }
}
