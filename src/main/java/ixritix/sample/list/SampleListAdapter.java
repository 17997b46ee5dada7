/*
 * Shows a RecyclerView list of samples. It can start with header rows: a book header and, when
 * showWeChat is "1", a second row that forwards bookCode. After those comes one row per
 * SampleInfo.TableBean, then a footer. Binding a sample row styles its four buttons from the role,
 * charge and pay flags and shows the answered state from the bean. A row that has an OkDownload
 * task keyed by userId plus qCode is restyled, and an AnswerRecord then refreshes the answered
 * state asynchronously. Row and button clicks go to a PageChangeListener as an action code plus a
 * sample index. Download events arrive through the DownloadCallback methods and rebind one row.
 * The header offset from getExtraCount and getItemType must match the subtraction repeated in
 * onBindItem and its click handlers.
 */
package ixritix.sample.list;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.flyco.roundview.RoundTextView;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.bean.BannerInfo;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.login.view.impl.LoginActivity;
import com.gardavio.eng100.base.view.RoundedImageView;
import com.gardavio.eng100.ixritix.R;
import com.gardavio.eng100.ixritix.bean.BookInfo;
import com.gardavio.eng100.ixritix.bean.SampleInfo;
import com.youth.banner.Banner;


import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import app.cookiebar.CookieBar;
import app.ui.dialog.ActionPromptDialog;
import app.ui.dialog.BaseRecyclerAdapter;
import app.ui.dialog.DownloadPromptDialog;
import app.common.widget.listener.Lifecycle2;
import app.common.widget.listener.PageChangeListener;
import app.common.widget.listener.ViewClickListener;
import app.util.DateUtil;
import app.util.AppUtils;
import app.util.NetworkUtils;
import app.util.NumberFormatter;
import app.common.util.rx.BaseObserver;
import app.common.util.rx.RequestHelper;
import app.zip.ZipTaskInfo;
import app.permission.glide.GlideApi;
import app.config.ApiUrls;
import app.listen.api.ListenApi;
import app.practice.presenter.IxriTixPresenter;
import app.ixritix.callback.DownloadCallback;
import app.listener.ResultCallback;
import app.db.update.model.AnswerRecord;


import java.io.File;
import java.util.List;
import io.reactivex.ObservableEmitter;
import androidx.fragment.app.FragmentTransaction;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * One holder type serves all three row layouts, and a single viewType decides the layout. As a
 * DownloadCallback, the adapter turns each download event into a rebind of the single row whose
 * index the event carries.
 */
public class SampleListAdapter extends BaseRecyclerAdapter<SampleInfo.TableBean, SampleListAdapter.SampleViewHolder> implements DownloadCallback {
    /**
     * Holds the sample rows only. An adapter position maps to an index here by subtracting the
     * header count, so index 0 is adapter position 0, 1 or 2 depending on listType and showWeChat.
     * release clears this list.
     */
    private final List<SampleInfo.TableBean> sampleList;
    private final List<BannerInfo.TableBean> bannerList;
    /**
     * Supplies getIsTeacher and getIsPay, which are read both when a row binds and again on each
     * button click. A role change made through setIsTeacher therefore reaches later clicks without
     * a rebind.
     */
    private final SampleInfo sampleInfo;
    /**
     * Stays null unless onInit finds a non-empty bookCode. While it is null, handleItemClick does
     * nothing and release skips pausing tasks.
     */
    private IxriTixPresenter presenter;
    /**
     * userId prefixes every download task id, and the value "0" sends a long-click to the login
     * screen. It must be set through setUserId before any sample row binds, because updateSample
     * calls concat on it.
     */
    private String bookCode, bookName, userId;


    private BaseActivity activity;
    private ViewClickListener itemClickListener2;
    /**
     * Receives an action code plus a sample index from row clicks: 0 for the row, 1 for practice,
     * 2 for listening, 3 for answer and 4 for preview.
     */
    private PageChangeListener onClickActionListener;
    private String isTeacher;
    /**
     * Receives bookCode from both the button and the container of the row that exists only when
     * showWeChat is "1".
     */
    private ResultCallback onSkipWXListener;

    /**
     * This flag also sets the header layout when listType is not "1": "1" adds a second header
     * row, so samples start at adapter position 2 instead of 1.
     */
    private String showWeChat = "0";//0不显示，1显示
    private final BookInfo.TableBean bookInfo;
    /**
     * listType "1" removes all header rows, hides the listening and practice buttons and uses a
     * separate answered-state rule based on answerType "2".
     */
    private final String listType;
    /**
     * listTag is never read here; it is only handed to the presenter's download calls.
     */
    private final String listTag;

    /**
     * The constructor assigns every field before calling onInit, because onInit reads bookInfo,
     * sampleList and activity. showWeChat keeps its default "0" when bookInfo is null.
     */
    public SampleListAdapter(BaseActivity baseActivity, String listTag, String listType, List<BannerInfo.TableBean> bannerList, SampleInfo sampleInfo, BookInfo.TableBean bookInfo, ViewClickListener itemClickListener) {
        super(baseActivity, sampleInfo.getTable());
        this.listTag = listTag;
        this.listType = listType;
        this.bannerList = bannerList;
        this.sampleList = sampleInfo.getTable();
        this.sampleInfo = sampleInfo;
        this.bookInfo = bookInfo;
        this.activity = baseActivity;
        this.itemClickListener2 = itemClickListener;
        if (bookInfo != null) {
            this.showWeChat = bookInfo.getShowWeChat();//0不显示，1显示
        }
        // Done last so that bookCode, bookName and presenter reflect the data just stored.
        onInit();
    }

    /**
     * Builds an AnswerRecord for the sample through ListenApi.createRecord from userId, the
     * sample's qCode and its version, and pushes it to the emitter. bindAnswerStatus consumes it.
     */
    private void emitSampleStatus(SampleInfo.TableBean bean, ObservableEmitter emitter) {
        AnswerRecord answerRecord2 = ListenApi.createRecord(
                userId,
                "",
                bean.getQCode(),
                "",
                "",
                bean.getVersion());
        // Only onNext is called here, so the observer sees at most this one record per
        // subscription.
        emitter.onNext(answerRecord2);
    }


    /**
     * Refreshes the answered-date and score views from the AnswerRecord that emitSampleStatus
     * produces. It runs after onBindItem has already set these views from the bean, so it acts as
     * a second pass that can override them.
     */
    private void bindAnswerStatus(SampleInfo.TableBean sampleBean, SampleViewHolder holder) {
        RequestHelper.subscribeActivitySimple(emitter -> emitSampleStatus(sampleBean, emitter), new BaseObserver<AnswerRecord>() {
            @Override
            public void onNext(AnswerRecord answerRecord2) {
                super.onNext(answerRecord2);
                // A holder may be rebound to another sample before the record arrives. The
                // reference check drops results that belong to a sample this holder no longer
                // shows. onBindItem calls updateSample first, so currentSample already equals
                // sampleBean here even when the result arrives immediately.
                if (answerRecord2 != null && holder.currentSample == sampleBean) {
                    String answerType = answerRecord2.getAnswerType();
                    String version = sampleBean.getVersion();
                    String isExamine = sampleBean.getIsExamine();
                    String answerDate = answerRecord2.getAnswerDate();
                    String mark = NumberFormatter.formatDecimalString(answerRecord2.getMark());
                    // When the record has no answer data, none of the views change and the
                    // bean-based state from onBindItem stays.
                    if(!TextUtils.isEmpty(answerRecord2.getAnswerData())){
                        holder.sampleDateLayout.setVisibility(View.VISIBLE);
                        holder.samplePrompt.setVisibility(View.GONE);
                        // For answerType "1", version "2" shows only the date. Version "1" shows
                        // the date plus the formatted mark, but only when the mark is non-empty.
                        // Any other version shows the date and hides the score views.
                        if ("1".equals(answerType)) {//练习试题
                            if ("2".equals(version)) {
                                holder.scoreText.setVisibility(View.GONE);
                                holder.scoreTitle.setVisibility(View.GONE);
                                holder.samplePrompt.setVisibility(View.GONE);
                                holder.answeredDate.setVisibility(View.VISIBLE);
                                holder.answeredDate.setText("练习时间:".concat(DateUtil.formatIsoDate(answerDate)));
                            } else {
                                holder.scoreText.setVisibility(View.VISIBLE);
                                holder.scoreTitle.setVisibility(View.VISIBLE);
                                holder.samplePrompt.setVisibility(View.GONE);
                                holder.answeredDate.setVisibility(View.VISIBLE);
                                holder.answeredDate.setText("练习时间:".concat(DateUtil.formatIsoDate(answerDate)));
                                if ("1".equals(version)) {
                                    if (!TextUtils.isEmpty(mark)) {
                                        holder.scoreText.setText(mark);
                                    }
                                } else {//不显示分数
                                    holder.scoreText.setVisibility(View.GONE);
                                    holder.scoreTitle.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            // For any other answerType, isExamine "1" shows the date and the mark,
                            // and hides the score views when the mark is empty. Every other
                            // isExamine value collapses the date layout and shows the prompt
                            // instead.
                            if ("1".equals(isExamine)) {
                                holder.scoreText.setVisibility(View.VISIBLE);
                                holder.scoreTitle.setVisibility(View.VISIBLE);
                                holder.samplePrompt.setVisibility(View.GONE);
                                holder.answeredDate.setVisibility(View.VISIBLE);
                                holder.answeredDate.setText("考试时间:".concat(DateUtil.formatIsoDate(answerDate)));
                                if (!TextUtils.isEmpty(mark)) {
                                    holder.scoreText.setText(mark);
                                } else {
                                    holder.scoreText.setVisibility(View.GONE);
                                    holder.scoreTitle.setVisibility(View.GONE);
                                }
                            } else {
                                holder.answeredDate.setVisibility(View.GONE);
                                holder.scoreText.setVisibility(View.GONE);
                                holder.scoreTitle.setVisibility(View.GONE);
                                holder.sampleDateLayout.setVisibility(View.GONE);
                                holder.samplePrompt.setVisibility(View.VISIBLE);
                                holder.samplePrompt.setText("未答题");
                            }
                        }
                    }
                }
            }
        }, getActivity());
    }

    @Override
    public void onInit() {
        // bookCode and bookName come from bookInfo when it is present. Otherwise they come from
        // the first sample, whose title text then serves as bookName.
        if (bookInfo != null) {
            bookCode = bookInfo.getBookCode();
            bookName = bookInfo.getBookName();
        } else {
            // 检查 sampleList 是否非空
            if (sampleList != null && sampleList.size() > 0) {
                // When the list is empty, bookCode stays null, so no presenter is created.
                SampleInfo.TableBean sample = sampleList.get(0);
                bookCode = sample.getBookCode();
                bookName = sample.getTitleText();
            }
        }
        // The presenter is created only for a known book. Its token is the adapter's class name.
        if (!TextUtils.isEmpty(bookCode)) {
            presenter = new IxriTixPresenter(activity);
            presenter.setToken(getClass().getName());
            // putBinding links the presenter to this adapter, which is the DownloadCallback that
            // receives its download events.
            putBinding(presenter, this);
        }
    }

    /**
     * 释放
     */
    @Override
    public void release() {
        // The base release runs first, and then the presenter's tasks are paused before the lists
        // are emptied.
        super.release();
        if (presenter != null) {
            // Pauses every task the presenter runs, so no download callbacks keep arriving for
            // rows that are about to vanish.
            presenter.pauseAllTasks();
        }
        // After this clear, any leftover click handler that indexes sampleList would get an
        // IndexOutOfBoundsException, so release belongs at the end of the list's use.
        if (sampleList != null) {
            sampleList.clear();
        }
        if (bannerList != null) {
            bannerList.clear();
        }
        this.itemClickListener2 = null;
    }

    @Override
    public int getFooterBottomMargin() {
        return super.getFooterBottomMargin();
    }

    @Override
    public int getExtraCount() {
        // Counts the header rows. listType "1" gives 0. Otherwise the count is 1, or 2 when
        // showWeChat is "1". For example, listType "0" with showWeChat "1" gives 2, so sample
        // index 0 sits at adapter position 2.
        if ("1".equals(listType)) {
            return 0;
        }
        if (!"1".equals(showWeChat)) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public int getItemType(int position) {
        // Header rows exist only when listType is not "1". Position 0 is the book header (-1), and
        // position 1 is the WeChat row (-2) only when showWeChat is "1". Every other position is a
        // sample row (0). This must agree with getExtraCount and with the offset used in
        // onBindItem and the click handlers.
        if (!"1".equals(listType)) {
            if (position == 0) {
                return -1;
            } else if (position == 1) {
                if (!TextUtils.isEmpty(showWeChat) && "1".equals(showWeChat)) {
                    return -2;
                }
            }
        }
        return 0;
    }


    @NonNull
    @Override
    public SampleViewHolder onCreateItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Maps viewType to a layout: -1 is the book header, -2 is the row added by showWeChat and
        // 0 is a sample row. The same SampleViewHolder is built for all three.
        View itemView = null;
        if (viewType == -1) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sample_top, parent, false);
        } else if (viewType == -2) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sample_wx_orignal, parent, false);
        } else if (viewType == 0) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sample_list, parent, false);
        }
        return new SampleViewHolder(itemView);
    }


    @Override
    public void onItemClicked(View view, int position) {
        // Forwards the base adapter's item click with the raw adapter position, without
        // subtracting the header count.
        if (itemClickListener2 != null) {
            itemClickListener2.onViewClick(view, position);
        }
    }


    @SuppressLint("SetTextI18n")
    @Override
    public void onBindItem(@NonNull SampleViewHolder holder, int position) {
        // The book header fills only when bookInfo is present. The cover image is skipped when the
        // picture path is empty.
        if (getItemViewType(position) == -1) {
            if (bookInfo != null) {
                String picture = bookInfo.getPicture();
                if (!TextUtils.isEmpty(picture)) {
                    // Tags the image with the bound position so the Glide callback can tell
                    // whether the view still belongs to this position.
                    holder.bookImage.setTag(position);
                    GlideApi.withContext(AppUtils.getAppContext())
                            .asBitmap()
                            .dontTransform()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .load(ApiUrls.withBaseUrl(picture))
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    // A recycled view gets a new tag when it rebinds. A bitmap
                                    // that arrives late for the old position fails this check and
                                    // is dropped.
                                    if ((int) holder.bookImage.getTag() == position) {
                                        holder.bookImage.setRoundedBitmap(resource, 0, 15);
                                    }
                                }
                            });
                }
                holder.bookTitle.setText(bookInfo.getBookName());
                holder.bookHint.setText("语音纯正 题材新颖 紧扣高考");
                holder.bookPrice.setText(bookInfo.getPrice());
            }
        }
        // This row uses the sample-row layout and reuses the listening button and container, and
        // both of them forward bookCode to onSkipWXListener.
        if (getItemType(position) == -2) {
            // Gives this row an x10 top margin. requestLayout applies the changed LayoutParams.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.container.getLayoutParams();
            params.topMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);
            holder.container.requestLayout();
            holder.sampleTitle.setText("听力专项训练");
            holder.listeningButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onSkipWXListener != null) {
                        onSkipWXListener.onResult(bookCode);
                    }
                }
            });
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onSkipWXListener != null) {
                        onSkipWXListener.onResult(bookCode);
                    }
                }
            });
        }
        // Sample rows need the index into sampleList rather than the adapter position. The same
        // offset rule is repeated inside each click handler below.
        if (getItemViewType(position) == 0) {
            //减去头部条目数
            int newPosition;
            // Worked example: with listType "0" and showWeChat "0", position 3 maps to index 2.
            // With showWeChat "1", it maps to index 1. With listType "1", position 3 stays index
            // 3.
            if (!"1".equals(listType)) {
                if ("1".equals(showWeChat)) {
                    newPosition = position - 2;
                } else {
                    newPosition = position - 1;
                }
            } else {
                newPosition = position;
            }
            // getItemType returns 0 for every other position, and a footer position would also
            // pass through this path. The index is therefore only valid while positions stay below
            // header count plus the list size.
            SampleInfo.TableBean sampleBean = sampleList.get(newPosition);
            String titleText = sampleBean.getTitleText();
            // An empty title leaves whatever text the recycled view already showed.
            if (!TextUtils.isEmpty(titleText)) {
                holder.sampleTitle.setText(titleText);
            }
            // listType "1" has no header rows, so position 0 is the first sample and gets the x10
            // top margin. All later rows get no margin.
            if ("1".equals(listType)) {
                holder.listeningButton.setVisibility(View.GONE);
                holder.practiceButton.setVisibility(View.GONE);
                holder.answerButton.setVisibility(View.VISIBLE);
                if (position == 0) {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.container.getLayoutParams();
                    params.topMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);
                    holder.container.requestLayout();
                } else {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.container.getLayoutParams();
                    params.topMargin = 0;
                    holder.container.requestLayout();
                }
            } else {
                // Position 1 is the first sample only when showWeChat is not "1". With showWeChat
                // "1", position 1 is the extra header row, so every sample row takes the x1
                // margin.
                if (position == 1) {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.container.getLayoutParams();
                    params.topMargin = AppUtils.getDimensionPixelSize(R.dimen.x8);
                    holder.container.requestLayout();
                } else {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.container.getLayoutParams();
                    params.topMargin = AppUtils.getDimensionPixelSize(R.dimen.x1);
                    holder.container.requestLayout();
                }
                holder.container.requestLayout();
                // Role styling: isCharge comes from the sample and isPay from the whole list. A
                // student sees practice and answer greyed out only when the sample is charged and
                // isPay is "0". Teachers always get the normal colors.
                String isCharge = sampleBean.getIsCharge();
                String isPay = sampleInfo.getIsPay();
                if (!"1".equals(sampleInfo.getIsTeacher())) {//学生
                    holder.previewButton.setVisibility(View.GONE);
                    // For a charged sample, nothing is restyled unless isPay is "0".
                    if ("1".equals(isCharge)) {//单套收费
                        if ("0".equals(isPay)) {//单套未付费
                            holder.listeningButton.getDelegate().setStrokeColor(AppUtils.getColor(R.color.app_main_light_color_two));
                            holder.listeningButton.setTextColor(AppUtils.getColor(R.color.app_main_light_color_one));

                            holder.practiceButton.getDelegate().setStrokeColor(AppUtils.getColor(R.color.text_color_ddd));
                            holder.practiceButton.setTextColor(AppUtils.getColor(R.color.text_color_ddd));
                            holder.answerButton.getDelegate().setStrokeColor(AppUtils.getColor(R.color.text_color_ddd));
                            holder.answerButton.setTextColor(AppUtils.getColor(R.color.text_color_ddd));

                            holder.previewButton.getDelegate().setStrokeColor(AppUtils.getColor(R.color.app_main_light_color_two));
                            holder.previewButton.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.app_main_light_color_two));
                            holder.previewButton.setTextColor(AppUtils.getColor(R.color.white));
                        }
                    } else {//单套免费
                        holder.listeningButton.getDelegate().setStrokeColor(AppUtils.getColor(R.color.app_main_light_color_two));
                        holder.listeningButton.setTextColor(AppUtils.getColor(R.color.app_main_light_color_one));
                        holder.practiceButton.getDelegate().setStrokeColor(AppUtils.getColor(R.color.app_main_light_color_two));
                        holder.practiceButton.setTextColor(AppUtils.getColor(R.color.app_main_light_color_one));
                        holder.answerButton.getDelegate().setStrokeColor(AppUtils.getColor(R.color.app_main_light_color_two));
                        holder.answerButton.setTextColor(AppUtils.getColor(R.color.app_main_light_color_one));
                        holder.previewButton.getDelegate().setStrokeColor(AppUtils.getColor(R.color.app_main_light_color_two));
                        holder.previewButton.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.app_main_light_color_two));
                        holder.previewButton.setTextColor(AppUtils.getColor(R.color.white));
                    }
                } else {//老师
                    holder.previewButton.setVisibility(View.VISIBLE);

                    holder.listeningButton.getDelegate().setStrokeColor(AppUtils.getColor(R.color.app_main_light_color_two));
                    holder.listeningButton.setTextColor(AppUtils.getColor(R.color.app_main_light_color_one));
                    holder.practiceButton.getDelegate().setStrokeColor(AppUtils.getColor(R.color.app_main_light_color_two));
                    holder.practiceButton.setTextColor(AppUtils.getColor(R.color.app_main_light_color_one));
                    holder.answerButton.getDelegate().setStrokeColor(AppUtils.getColor(R.color.app_main_light_color_two));
                    holder.answerButton.setTextColor(AppUtils.getColor(R.color.app_main_light_color_one));
                    holder.previewButton.getDelegate().setStrokeColor(AppUtils.getColor(R.color.app_main_light_color_two));
                    holder.previewButton.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.app_main_light_color_two));
                    holder.previewButton.setTextColor(AppUtils.getColor(R.color.white));
                }
            }

            // This block runs after the role styling, so its visibility choices win. The preview
            // button, hidden above for students, becomes visible again whenever one of these
            // branches runs.
            String isExamine = sampleBean.getIsExamine();
            // listType "1" shows only answer and preview. This repeats and extends the settings
            // made earlier in the listType "1" branch.
            if ("1".equals(listType)) {
                holder.answerButton.setVisibility(View.VISIBLE);
                holder.previewButton.setVisibility(View.VISIBLE);
                holder.practiceButton.setVisibility(View.GONE);
                holder.listeningButton.setVisibility(View.GONE);
            } else {
                // isExamine "1" shows all four buttons, while an empty or "0" value hides only the
                // answer button. Any other non-empty value leaves visibility as it was.
                if (!TextUtils.isEmpty(isExamine) && !"0".equals(isExamine)) {
                    if ("1".equals(isExamine)) {
                        holder.practiceButton.setVisibility(View.VISIBLE);
                        holder.listeningButton.setVisibility(View.VISIBLE);
                        holder.answerButton.setVisibility(View.VISIBLE);
                        holder.previewButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.answerButton.setVisibility(View.GONE);
                    holder.practiceButton.setVisibility(View.VISIBLE);
                    holder.listeningButton.setVisibility(View.VISIBLE);
                    holder.previewButton.setVisibility(View.VISIBLE);
                }
            }


            // Boolean.valueOf is true only for the text "true", ignoring case. A value of "1" or
            // null counts as not answered.
            Boolean isAnswered = Boolean.valueOf(sampleBean.getIsAnswered());
            if (isAnswered) {//已答题
                String version = sampleBean.getVersion();
                String answerType = sampleBean.getAnswerType();
                holder.sampleDateLayout.setVisibility(View.VISIBLE);
                holder.samplePrompt.setVisibility(View.GONE);
                String answerDate = sampleBean.getAnswerDate();
                // An answered sample with an empty answerDate shows the date layout but changes
                // nothing else in it.
                if (!TextUtils.isEmpty(answerDate)) {
                    // Outside listType "1", these are the same rules bindAnswerStatus applies,
                    // except that userMark is shown for practice rows of any version other than
                    // "2".
                    if (!"1".equals(listType)) {
                        if ("1".equals(answerType)) {//练习试题
                            if ("2".equals(version)) {
                                holder.scoreText.setVisibility(View.GONE);
                                holder.scoreTitle.setVisibility(View.GONE);
                                holder.samplePrompt.setVisibility(View.GONE);
                                holder.answeredDate.setVisibility(View.VISIBLE);
                                holder.answeredDate.setText("练习时间:".concat(DateUtil.formatIsoDate(answerDate)));
                            } else {
                                holder.scoreText.setVisibility(View.VISIBLE);
                                holder.scoreTitle.setVisibility(View.VISIBLE);
                                holder.samplePrompt.setVisibility(View.GONE);
                                holder.answeredDate.setVisibility(View.VISIBLE);
                                holder.answeredDate.setText("练习时间:".concat(DateUtil.formatIsoDate(answerDate)));
                                String userMark = sampleBean.getUserMark();
                                if (!TextUtils.isEmpty(userMark)) {
                                    holder.scoreText.setText(userMark);
                                }
                            }
                        } else {
                            if ("1".equals(isExamine)) {
                                holder.scoreText.setVisibility(View.VISIBLE);
                                holder.scoreTitle.setVisibility(View.VISIBLE);
                                holder.samplePrompt.setVisibility(View.GONE);
                                holder.answeredDate.setVisibility(View.VISIBLE);
                                holder.answeredDate.setText("考试时间:".concat(DateUtil.formatIsoDate(answerDate)));
                                String userMark = sampleBean.getUserMark();
                                if (!TextUtils.isEmpty(userMark)) {
                                    holder.scoreText.setText(userMark);
                                }
                            } else {
                                holder.answeredDate.setVisibility(View.GONE);
                                holder.scoreText.setVisibility(View.GONE);
                                holder.scoreTitle.setVisibility(View.GONE);
                                holder.sampleDateLayout.setVisibility(View.GONE);
                                holder.samplePrompt.setVisibility(View.VISIBLE);
                                holder.samplePrompt.setText("未答题");
                            }
                        }
                    } else {
                        // In listType "1", only answerType "2" shows a date and score. Every other
                        // answerType shows the prompt.
                        if ("2".equals(answerType)) {//考试试题
                            holder.scoreText.setVisibility(View.VISIBLE);
                            holder.scoreTitle.setVisibility(View.VISIBLE);
                            holder.samplePrompt.setVisibility(View.GONE);
                            holder.answeredDate.setVisibility(View.VISIBLE);
                            holder.answeredDate.setText("考试时间:".concat(DateUtil.formatIsoDate(answerDate)));
                            String userMark = sampleBean.getUserMark();
                            if (!TextUtils.isEmpty(userMark)) {
                                holder.scoreText.setText(userMark);
                            }
                        } else {
                            holder.answeredDate.setVisibility(View.GONE);
                            holder.scoreText.setVisibility(View.GONE);
                            holder.scoreTitle.setVisibility(View.GONE);
                            holder.sampleDateLayout.setVisibility(View.GONE);
                            holder.samplePrompt.setVisibility(View.VISIBLE);
                            holder.samplePrompt.setText("未答题");
                        }
                    }
                }
            } else {//未答题
                // Not answered: the date layout collapses and the prompt is shown. updateSample
                // and bindAnswerStatus can still change this below.
                holder.sampleDateLayout.setVisibility(View.GONE);
                holder.samplePrompt.setVisibility(View.VISIBLE);
                holder.samplePrompt.setText("未答题");
            }
            // updateSample sets currentSample and may replace the prompt text when no task with
            // status 7 exists. It must run before bindAnswerStatus, whose stale-result check
            // compares against currentSample.
            holder.updateSample(newPosition);
            // This starts the asynchronous refresh on each bind, so a row that binds again starts
            // a new request.
            bindAnswerStatus(sampleBean, holder);
            // The listening button has no pay check and always forwards action 2 with the sample
            // index.
            holder.listeningButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickActionListener != null) {
                        int newPosition;
                        if (!"1".equals(listType)) {
                            if ("1".equals(showWeChat)) {
                                newPosition = position - 2;
                            } else {
                                newPosition = position - 1;
                            }
                        } else {
                            newPosition = position;
                        }
                        // The index is computed again from the position captured at bind time,
                        // using the same offset rule as above.
                        onClickActionListener.onPageChanged(2, newPosition);
                    }
                }
            });
            holder.practiceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickActionListener != null) {
                        String isCharge = sampleBean.getIsCharge();
                        String isPay = sampleInfo.getIsPay();
                        // A student with a charged sample and isPay "0" gets onCancel instead of
                        // navigation. The same check guards answer and preview.
                        if (!"1".equals(sampleInfo.getIsTeacher()) && "1".equals(isCharge) && "0".equals(isPay)) {
                            onCancel();
                        } else {
                            int newPosition;
                            if (!"1".equals(listType)) {
                                if ("1".equals(showWeChat)) {
                                    newPosition = position - 2;
                                } else {
                                    newPosition = position - 1;
                                }
                            } else {
                                newPosition = position;
                            }
                            // Practice forwards action 1, answer forwards 3 and preview forwards
                            // 4, each with the sample index.
                            onClickActionListener.onPageChanged(1, newPosition);
                        }

                    }
                }
            });
            holder.answerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickActionListener != null) {
                        String isCharge = sampleBean.getIsCharge();
                        String isPay = sampleInfo.getIsPay();
                        if (!"1".equals(sampleInfo.getIsTeacher()) && "1".equals(isCharge) && "0".equals(isPay)) {
                            // Routes to itemClickListener2 with a null view and position -1, which
                            // is how the blocked-access case is reported.
                            onCancel();
                        } else {
                            int newPosition;
                            if (!"1".equals(listType)) {
                                if ("1".equals(showWeChat)) {
                                    newPosition = position - 2;
                                } else {
                                    newPosition = position - 1;
                                }
                            } else {
                                newPosition = position;
                            }
                            onClickActionListener.onPageChanged(3, newPosition);
                        }
                    }
                }
            });
            holder.previewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickActionListener != null) {
                        String isCharge = sampleBean.getIsCharge();
                        String isPay = sampleInfo.getIsPay();
                        if (!"1".equals(sampleInfo.getIsTeacher()) && "1".equals(isCharge) && "0".equals(isPay)) {
                            onCancel();
                        } else {
                            int newPosition;
                            if (!"1".equals(listType)) {
                                if ("1".equals(showWeChat)) {
                                    newPosition = position - 2;
                                } else {
                                    newPosition = position - 1;
                                }
                            } else {
                                newPosition = position;
                            }
                            onClickActionListener.onPageChanged(4, newPosition);
                        }
                    }
                }
            });
        }
    }


    /**
     * Rebinds the single row at the given adapter position. onIndexSelected does the same.
     */
    @Override
    public void onPositionChanged(int position) {
        notifyItemRangeChanged(position, 1);
    }

    @Override
    public void onIndexSelected(int position) {
        notifyItemRangeChanged(position, 1);
    }


    /**
     * The value is copied into sampleInfo, which the bind code and click checks read. Rows already
     * on screen keep their styling until they rebind.
     */
    public void setIsTeacher(String isTeacher) {
        this.isTeacher = isTeacher;
        if (sampleInfo != null) {
            sampleInfo.setIsTeacher(isTeacher);
        }
    }


    /**
     * The download callbacks treat taskInfo.index and Progress.extra2 as adapter positions and
     * rebind that one row. A null argument is ignored.
     */
    @Override
    public void onTaskAdded(ZipTaskInfo taskInfo) {
        if (taskInfo != null) {
            notifyItemRangeChanged(taskInfo.index, 1);
        }
    }

    @Override
    public void onTaskStarted(Progress progress) {
        if (progress != null) {
            // extra2 is cast to int, so the presenter must have stored an Integer there. Any other
            // type makes the cast throw.
            notifyItemRangeChanged((int) progress.extra2, 1);
        }
    }

    @Override
    public void onTaskPaused(ZipTaskInfo taskInfo) {
        if (taskInfo != null) {
            notifyItemRangeChanged(taskInfo.index, 1);
        }
    }

    @Override
    public void onTaskRemoved(ZipTaskInfo taskInfo) {
        if (taskInfo != null) {
            notifyItemRangeChanged(taskInfo.index, 1);
        }
    }

    @Override
    public void onProgressChanged(Progress progress) {
        if (progress != null) {
            // Passes payload 0, so the RecyclerView can deliver a partial update for progress
            // ticks instead of a full rebind.
            notifyItemChanged((int) progress.extra2, 0);
        }
    }

    @Override
    public void onTaskFinished(ZipTaskInfo taskInfo) {
        if (taskInfo != null) {
            notifyItemRangeChanged(taskInfo.index, 1);
        }
    }

    @Override
    public void onFileSaved(File file, Progress progress) {
        if (progress != null) {
            notifyItemRangeChanged((int) progress.extra2, 1);
        }
    }

    @Override
    public void onError(Progress progress) {
        if (progress != null) {
            notifyItemRangeChanged((int) progress.extra2, 1);
        }
    }

    @Override
    public void onMessage(String message) {
        // Shows the presenter's message as a CookieBar on the adapter's activity.
        new CookieBar.Builder(activity).setMessage(message).show();
    }

    @Override
    public void onCancel() {
        if (itemClickListener2 != null) {
            itemClickListener2.onViewClick(null, -1);
        }
    }

    /**
     * Unlike onMessage, this builds the CookieBar from getActivity() rather than from the activity
     * field.
     */
    public void showToast(String message) {
        new CookieBar.Builder(getActivity()).setMessage(message).show();
    }

    /**
     * Without this listener, row clicks and every action button on sample rows do nothing.
     */
    public void setOnClickActionListener(PageChangeListener onClickActionListener) {
        this.onClickActionListener = onClickActionListener;
    }

    public void setOnSkipWXListener(ResultCallback onSkipWXListener) {
        this.onSkipWXListener = onSkipWXListener;
    }

    /**
     * Must run before sample rows bind, because the task id is built as userId plus qCode.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }


    @Override
    public boolean hasFooter() {
        return true;
    }

    @Override
    public String getFooterText() {
        return "没有更多";
    }


    /**
     * All three layouts share this holder. findViewById returns null for any id missing from the
     * inflated layout, so fields of other row types are null; for example, bookImage is set only
     * on header rows.
     */
    public class SampleViewHolder extends BaseRecyclerAdapter.FooterViewHolder {

        public RoundTextView listeningButton;
        public RoundTextView answerButton;
        public RoundTextView previewButton;
        public Banner banner;
        public LinearLayout itemCardView;
        public RoundedImageView bookImage;
        public TextView bookTitle;
        public TextView bookHint;
        public ImageView starImage;
        public TextView sampleTitle;
        public ImageView starIcon;
        public TextView bookPrice;
        public ConstraintLayout container;
        public RoundTextView practiceButton;
        public TextView progressText;
        public TextView lineText;
        public ImageView itemIcon;
        private TextView answeredDateTitle;
        private TextView answeredDate;
        private TextView scoreText;
        private final LinearLayout sampleDateLayout;
        private final TextView samplePrompt;
        public TextView scoreTitle;


        /**
         * Set only by updateSample, so it stays null on header rows and on sample holders that
         * have not bound yet.
         */
        private SampleInfo.TableBean currentSample;

        /**
         * Looks up every view any of the three layouts might hold. The layout actually inflated
         * decides which fields end up non-null.
         */
        public SampleViewHolder(View itemView) {
            super(itemView);
            banner = itemView.findViewById(R.id.banner);
            itemCardView = itemView.findViewById(R.id.itemCardView);
            itemCardView = itemView.findViewById(R.id.itemCardView);
            bookImage = itemView.findViewById(R.id.item_img_book);
            bookTitle = itemView.findViewById(R.id.item_book_title);
            bookHint = itemView.findViewById(R.id.item_book_hint);
            starImage = itemView.findViewById(R.id.image_star);
            progressText = itemView.findViewById(R.id.tv_book_progress);
            lineText = itemView.findViewById(R.id.tv_book_line);
            container = itemView.findViewById(R.id.consContainer);
            sampleTitle = itemView.findViewById(R.id.tv_sample_title);
            listeningButton = itemView.findViewById(R.id.tvListening);
            answerButton = itemView.findViewById(R.id.tvAnswer);
            practiceButton = itemView.findViewById(R.id.tvPractice);
            previewButton = itemView.findViewById(R.id.tvPreview);
            answeredDateTitle = itemView.findViewById(R.id.tvAnsweredDateTitle);
            answeredDate = itemView.findViewById(R.id.tvAnsweredDate);
            scoreText = itemView.findViewById(R.id.tvScore);
            scoreTitle = itemView.findViewById(R.id.tvScoreTitle);
            sampleDateLayout = itemView.findViewById(R.id.llSampleDate);
            samplePrompt = itemView.findViewById(R.id.tvSamplePrompt);
            bookPrice = itemView.findViewById(R.id.tv_book_price);
        }

        /**
         * Styles the buttons from the download task state and wires the container's click and
         * long-click. The position argument here is already the sampleList index, and the
         * container click forwards that index.
         */
        @SuppressLint({"NotifyDataSetChanged", "CheckResult", "UseCompatLoadingForDrawables", "SetTextI18n"})
        private void updateSample(int position) {
            // currentSample is set here. The long-click handler, handleItemClick and getQCode
            // read it, so they only work on holders bound as sample rows.
            currentSample = sampleList.get(position);
            String qCode = currentSample.getQCode();
            // Builds the task id. For example, userId "42" with qCode "A7" gives "42A7". The same
            // key is used in the long-click handler and in handleItemClick.
            String id = userId.concat(qCode);
            DownloadTask task = OkDownload.getInstance().getTask(id);
            // Buttons are restyled only for a task whose status is 7. With no task, or any other
            // status, the else branch replaces the prompt instead.
            if (task != null && task.progress.status == 7) {
                String isCharge = currentSample.getIsCharge();
                String isPay = sampleInfo.getIsPay();

                // Teachers get the normal colors no matter what isCharge and isPay hold.
                if ("1".equals(sampleInfo.getIsTeacher())) {
                    listeningButton.getDelegate().setStrokeColor(AppUtils.getColor(R.color.app_main_light_color_two));
                    listeningButton.setTextColor(AppUtils.getColor(R.color.app_main_light_color_one));
                    practiceButton.getDelegate().setStrokeColor(AppUtils.getColor(R.color.app_main_light_color_two));
                    practiceButton.setTextColor(AppUtils.getColor(R.color.app_main_light_color_one));
                    answerButton.getDelegate().setStrokeColor(AppUtils.getColor(R.color.app_main_light_color_two));
                    answerButton.setTextColor(AppUtils.getColor(R.color.app_main_light_color_one));
                    previewButton.getDelegate().setStrokeColor(AppUtils.getColor(R.color.app_main_light_color_two));
                    previewButton.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.app_main_light_color_two));
                    previewButton.setTextColor(AppUtils.getColor(R.color.white));
                } else {
                    // With isPay "0", a charged sample greys out practice and answer, and isCharge
                    // "0" gets normal colors. With isPay "1", normal colors apply whatever
                    // isCharge is.
                    if ("0".equals(isPay)) {//学员//套餐未付费
                        if ("1".equals(isCharge)) {
                            listeningButton.getDelegate().setStrokeColor(AppUtils.getColor(R.color.app_main_light_color_two));
                            listeningButton.setTextColor(AppUtils.getColor(R.color.app_main_light_color_one));

                            practiceButton.getDelegate().setStrokeColor(AppUtils.getColor(R.color.text_color_ddd));
                            practiceButton.setTextColor(AppUtils.getColor(R.color.text_color_ddd));
                            answerButton.getDelegate().setStrokeColor(AppUtils.getColor(R.color.text_color_ddd));
                            answerButton.setTextColor(AppUtils.getColor(R.color.text_color_ddd));

                            previewButton.getDelegate().setStrokeColor(AppUtils.getColor(R.color.app_main_light_color_two));
                            previewButton.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.app_main_light_color_two));
                            previewButton.setTextColor(AppUtils.getColor(R.color.white));
                        } else if ("0".equals(isCharge)) {
                            //单套免费
                            listeningButton.getDelegate().setStrokeColor(AppUtils.getColor(R.color.app_main_light_color_two));
                            listeningButton.setTextColor(AppUtils.getColor(R.color.app_main_light_color_one));
                            practiceButton.getDelegate().setStrokeColor(AppUtils.getColor(R.color.app_main_light_color_two));
                            practiceButton.setTextColor(AppUtils.getColor(R.color.app_main_light_color_one));
                            answerButton.getDelegate().setStrokeColor(AppUtils.getColor(R.color.app_main_light_color_two));
                            answerButton.setTextColor(AppUtils.getColor(R.color.app_main_light_color_one));
                            previewButton.getDelegate().setStrokeColor(AppUtils.getColor(R.color.app_main_light_color_two));
                            previewButton.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.app_main_light_color_two));
                            previewButton.setTextColor(AppUtils.getColor(R.color.white));
                        }
                    } else if ("1".equals(isPay)) {//学员//套餐已付费
                        listeningButton.getDelegate().setStrokeColor(AppUtils.getColor(R.color.app_main_light_color_two));
                        listeningButton.setTextColor(AppUtils.getColor(R.color.app_main_light_color_one));

                        practiceButton.getDelegate().setStrokeColor(AppUtils.getColor(R.color.app_main_light_color_two));
                        practiceButton.setTextColor(AppUtils.getColor(R.color.app_main_light_color_one));
                        answerButton.getDelegate().setStrokeColor(AppUtils.getColor(R.color.app_main_light_color_two));
                        answerButton.setTextColor(AppUtils.getColor(R.color.app_main_light_color_one));

                        previewButton.getDelegate().setStrokeColor(AppUtils.getColor(R.color.app_main_light_color_two));
                        previewButton.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.app_main_light_color_two));
                        previewButton.setTextColor(AppUtils.getColor(R.color.white));
                    }
                }
            } else {
                // This overrides the answered-state views that onBindItem set from the bean.
                // bindAnswerStatus may later show the date layout again when its record carries
                // answer data.
                sampleDateLayout.setVisibility(View.GONE);
                samplePrompt.setVisibility(View.VISIBLE);
                samplePrompt.setText("未下载");
            }

            // The task is looked up again at long-press time rather than captured at bind, so the
            // current status decides the action.
            container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // userId "0" opens LoginActivity and passes the current activity's simple
                    // class name under "toPageName".
                    if ("0".equals(userId)) {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra("toPageName", activity.getClass().getSimpleName());
                        activity.startActivity(intent);
                    } else {
                        String qCode = currentSample.getQCode();
                        String id = userId.concat(qCode);
                        DownloadTask task = OkDownload.getInstance().getTask(id);
                        if (task != null) {
                            int status = task.progress.status;
                            // Only a task with status 7 or ERROR offers removal, and the long
                            // press is consumed only in that case. Every other case returns false,
                            // so the long press is not consumed.
                            if (status == 7 || status == Progress.ERROR) {
                                removeDownload(task);
                                return true;
                            }
                        }
                    }
                    return false;
                }
            });
            // Forwards action 0 with the sampleList index captured when the row bound, not the
            // adapter position.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickActionListener != null) {
                        onClickActionListener.onPageChanged(0, position);
                    }
                }
            });
        }


        @SuppressLint("CheckResult")
        private void onButtonClick(View view) {
            handleItemClick(view);
        }


        /**
         * Decides what a download click does from the stored Progress with id userId plus qCode.
         * Status 7 and the Wi‑Fi path go to the presenter's handleDownloadClick, LOADING or
         * WAITING cancels, no network shows a toast, and a non‑Wi‑Fi network asks through
         * showDownloadDialog. A null presenter makes the whole method do nothing.
         */
        private void handleItemClick(View view) {
            if (presenter != null) {

                String bookCode = currentSample.getBookCode();
                String qCode = currentSample.getQCode();

                String id = userId.concat(qCode);
                // The stored Progress comes from DownloadManager, not OkDownload, so it may exist
                // even when no live task does.
                Progress progress = DownloadManager.getInstance().get(id);
                // Status 7 goes straight to handleDownloadClick, together with the holder's
                // current adapter position.
                if (progress != null && progress.status == 7) {
                    presenter.handleDownloadClick(view, progress, userId, listType, bookName, currentSample, getAdapterPosition(), listTag);
                } else {
                    // A click while a download is loading or waiting cancels it.
                    if (progress != null && (progress.status == Progress.LOADING || progress.status == Progress.WAITING)) {
                        presenter.cancelDownload(progress);
                    } else {
                        // With network but no Wi‑Fi, the download prompt dialog decides whether to
                        // continue. Without network, only the toast is shown.
                        if (NetworkUtils.isNetworkAvailable()) {
                            if (NetworkUtils.isWifiConnected()) {
                                // Only a paused Progress can resume. A null Progress or any other
                                // status starts through handleDownloadClick.
                                if (progress != null && progress.status == Progress.PAUSE) {
                                    String fileHash = currentSample.getFileHash();
                                    // extra3 is compared with the sample's fileHash. For example,
                                    // fileHash "abc" with extra3 "abc" resumes through
                                    // startZipDownload from progress.url, while extra3 null or
                                    // "abd" goes back to handleDownloadClick. extra3 must hold a
                                    // String, or the cast throws.
                                    String path = (String) progress.extra3;
                                    //文件校验不通过//重新下载
                                    if (!TextUtils.isEmpty(fileHash) && (TextUtils.isEmpty(path) || (!TextUtils.isEmpty(path) && !fileHash.equals(path)))) {
                                        //下载
                                        presenter.handleDownloadClick(view, progress, userId, listType, bookName, currentSample, getAdapterPosition(), listTag);
                                    } else { //続传
                                        // The resume call passes getAdapterPosition, which the
                                        // presenter later reports back as the row to refresh.
                                        presenter.startZipDownload(progress.url, currentSample, userId, getAdapterPosition(), listType, bookName, listTag);
                                    }
                                } else {
                                    presenter.handleDownloadClick(view, progress, userId, listType, bookName, currentSample, getAdapterPosition(), listTag);
                                }
                            } else {
                                // Hands the current Progress to the dialog, which repeats the
                                // paused-versus-other choice if the user confirms.
                                showDownloadDialog(view, progress, bookCode, qCode);
                            }
                        } else {
                            showToast("请连接网络后再下载！");
                        }
                    }
                }
            }
        }


        /**
         * Asks for confirmation first; onStart removes the task and rebinds this row so its button
         * styling and prompt follow the removal.
         */
        private void removeDownload(DownloadTask task) {
            ActionPromptDialog dialog = new ActionPromptDialog(activity, new Lifecycle2() {
                @Override
                public void onStart() {
                    // The task is captured when the long press happens, so removal acts on that
                    // task object even if a newer one has replaced it since.
                    task.remove(true);
                    notifyItemRangeChanged(getAdapterPosition(), 1);
                }

                @Override
                public void onStop() {
                }
            });
            dialog.show();
        }

        /**
         * The dialog is attached as a tagged fragment on the activity's support FragmentManager.
         */
        private void showDownloadDialog(View view, Progress progress, String bookCode, String qCode) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            DownloadPromptDialog dialog = new DownloadPromptDialog();
            transaction.add(dialog, "downloadpromptdialog");
            // commitNowAllowingStateLoss attaches the dialog synchronously and does not throw if
            // the activity state is already saved.
            transaction.commitNowAllowingStateLoss();
            // The listener is set after the commit. onStart reads currentSample when the user
            // confirms, so a rebind in between would use the newer sample.
            dialog.setOnActionEventListener(new Lifecycle2() {
                @Override
                public void onStart() {
                    if (progress != null && progress.status == Progress.PAUSE) {
                        String fileHash = currentSample.getFileHash();
                        String path = (String) progress.extra3;
                        //文件校验不通过//重新下载
                        if (!TextUtils.isEmpty(fileHash) && (TextUtils.isEmpty(path) || (!TextUtils.isEmpty(path) && !fileHash.equals(path)))) {
                            //下载
                            presenter.handleDownloadClick(view, progress, userId, listType, bookName, currentSample, getAdapterPosition(), listTag);
                        } else { //続传
                            presenter.startZipDownload(progress.url, currentSample, userId, getAdapterPosition(), listType, bookName, listTag);
                        }
                    } else {
                        presenter.handleDownloadClick(view, progress, userId, listType, bookName, currentSample, getAdapterPosition(), listTag);
                    }
                }

                @Override
                public void onStop() {

                }
            });


        }

        public String getQCode() {
            return currentSample.getQCode();
        }
    }
}
