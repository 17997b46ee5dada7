/*
 * Builds one list with two kinds of rows: first one row per teacher textbook from bookList, then
 * one row per homework item from the base adapter's items. Positions below bookList.size() get
 * view type 1 and the "top" layout, and getExtraCount reports those extra rows. Later positions
 * are shifted back by the book count to index the homework items. Each book row shows its cover
 * and a tag cloud of every class in classList; each homework row shows module, date, status and a
 * nested per-class result list built by ClassScoreAdapter. Class-tag and class-result taps go to
 * OnActionItemClickListener, the popup button to ItemClickListener.
 */
package app.homework.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.flyco.roundview.RoundTextView;
import com.gardavio.eng100.base.view.NoListView;
import com.gardavio.eng100.base.view.RoundedImageView;
import com.wh.eng100.teacher.hw.R;
import com.wh.teacher.homework.bean.ClassListBean;
import com.wh.teacher.homework.bean.HomeworkBean;
import com.wh.teacher.homework.bean.TeacherBookBean;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import app.common.widget.listener.ItemClickListener;
import app.config.ApiUrls;
import app.listener.OnItemClickListener;
import app.permission.glide.GlideApi;
import app.ui.dialog.BaseRecyclerAdapter;
import app.util.AppUtils;
import app.util.DateUtil;
import app.util.NumberFormatter;

import java.util.ArrayList;
import java.util.List;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

/**
 * 作业列表：前面是教材条目，后面是作业条目
 */
public class HomeworkListAdapter extends BaseRecyclerAdapter<HomeworkBean.TableBean, HomeworkListAdapter.HomeworkViewHolder> {

    /**
     * Shared by every book row: each row's tag cloud is built from this same list, which
     * setClassList replaces by reference.
     */
    private List<ClassListBean.TableBean> classList;
    /**
     * The adapter's own list, filled by setBookList; its size is both the number of leading book
     * rows and the offset used to index homework items.
     */
    private List<TeacherBookBean.TableBean> bookList;
    private OnActionItemClickListener actionItemListener;
    private ItemClickListener clickActionListener;
    /**
     * Returned by hasFooter; false until setMoreEnabled(true).
     */
    private boolean moreEnabled;
    /**
     * Footer text, replaceable through setEmptyText.
     */
    private String emptyText = "没有更多";

    public HomeworkListAdapter(AppCompatActivity context, List<HomeworkBean.TableBean> datas) {
        super(context, datas);
        classList = new ArrayList<ClassListBean.TableBean>();
        bookList = new ArrayList<TeacherBookBean.TableBean>();
        moreEnabled = false;

    }

    @Override
    public int getFooterBottomMargin() {
        return AppUtils.getDimensionPixelSize(R.dimen.x60);
    }

    @Override
    public int getExtraCount() {
        return bookList.size();
    }


    @Override
    public String getFooterText() {
        return emptyText;
    }

    @Override
    public boolean hasFooter() {
        return moreEnabled;
    }

    public boolean isMoreEnabled() {
        return moreEnabled;
    }

    /**
     * Example: with 2 books, positions 0 and 1 return type 1 and position 2 falls through to the
     * base type. The value 1 must match the checks in onCreateItemViewHolder and onBindItem.
     */
    @Override
    public int getItemType(int position) {
        if (bookList.size() > position) {
            return 1;
        }
        return super.getItemType(position);
    }

    @Override
    public HomeworkViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_homework_list_top, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_homework_list, parent, false);
        }
        return new HomeworkViewHolder(view);
    }

    @Override
    public void onBindItem(@NonNull HomeworkViewHolder holder, int position) {
        // The branch below relies on this type being 1 for exactly the positions getItemType marks
        // as book rows.
        int itemViewType = getItemViewType(position);
        if (itemViewType == 1) {
            TeacherBookBean.TableBean tableBean = bookList.get(position);
            // A new tag adapter is made on every bind from the current classList. A tag tap
            // reports type 1, this row's position, which is also the book index since books come
            // first, and the tapped class index.
            ClassFlowAdapter flowAdapter = new ClassFlowAdapter(classList);
            flowAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int whichButton) {
                    if (actionItemListener != null) {
                        actionItemListener.onActionClick(1, position, whichButton);
                    }
                }
            });
            holder.classFlowLayout.setAdapter(flowAdapter);
            holder.bookTitleView.setText(tableBean.getBookName());
            String headerBmp = tableBean.getPicTure();

            // No request is made for a null or empty picture path; in that case any pending
            // request is cleared and the image view is emptied.
            if (!TextUtils.isEmpty(headerBmp)) {
                GlideApi.withContext(AppUtils.getAppContext())
                        .asDrawable()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .transition(DrawableTransitionOptions.withCrossFade(300))
                        .override(AppUtils.getDimensionPixelSize(R.dimen.x75), AppUtils.getDimensionPixelSize(R.dimen.x98))
                        .load(ApiUrls.withBaseUrl(headerBmp))
                        .into(holder.bookImageView);
            } else {
                GlideApi.withContext(AppUtils.getAppContext()).clear(holder.bookImageView);
                holder.bookImageView.setImageDrawable(null);
            }
        } else {
            // Example: with 2 books, position 5 binds homework item 3.
            HomeworkBean.TableBean homeworkBean = getItems().get(position - bookList.size());
            String createTime = homeworkBean.getCreateTime();
            String moduleName = homeworkBean.getModuleName();
            String specialItemName = homeworkBean.getSpecialItemName();
            String questionTitle = homeworkBean.getQuestionTitle();
            String status = homeworkBean.getStatus();
            homeworkBean.getWorkType();

            String weekdayName = DateUtil.getWeekdayName(createTime, "yy/MM/dd HH:mm:ss");
            String sendDate = DateUtil.formatMonthDay(createTime);

            // Spaces are stripped from the module name, and a special item name, when present,
            // follows a hyphen: "Unit 1" with "Listening" shows "Unit1-Listening".
            moduleName = moduleName.replace(" ", "");
            if (!TextUtils.isEmpty(specialItemName)) {
                holder.moduleView.setText(moduleName.concat("-".concat(specialItemName)));
            } else {
                holder.moduleView.setText(moduleName);
            }
            // Shows the month-day string, a space, then the weekday name, both derived from
            // createTime.
            holder.timeView.setText(sendDate.concat(" ").concat(weekdayName));
            holder.questionTitleView.setText(questionTitle);
            // Status codes "0", "1" and "2" map to not started, in progress and ended, each with
            // its own background color; any other value sets nothing, so the status view keeps
            // what the recycled holder showed before.
            if ("0".equals(status)) {
                holder.statusView.setText("未开始");
                holder.statusView.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.btn_yellow_color_bg));
            } else if ("1".equals(status)) {
                holder.statusView.setText("进行中");
                holder.statusView.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.app_main_light_color_one));
            } else if ("2".equals(status)) {
                holder.statusView.setText("已结束");
                holder.statusView.getDelegate().setBackgroundColor(AppUtils.getColor(R.color.text_color_aaa));
            }
            List<HomeworkBean.TableBean.ClassListBean> classListBeans = homeworkBean.getClassList();
            // The nested list gets a fresh ClassScoreAdapter holding this homework item, because
            // its rows need the homework's work type, full mark and begin and end times besides
            // each class's own figures.
            ClassScoreAdapter adapter = new ClassScoreAdapter(homeworkBean, classListBeans);
            holder.classListView.setAdapter(adapter);
            // The popup tap passes the popup icon as the anchor view, code 1 and the raw adapter
            // position, which still counts the book rows, unlike the class-result tap below.
            holder.popupLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickActionListener != null) {
                        clickActionListener.onItemClick(holder.popupImageView, 1, position);
                    }
                }
            });

            // A class-result tap reports type 0, the homework index with the book rows subtracted,
            // and the tapped class row index.
            holder.classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    if (actionItemListener != null) {
                        int actualPos = position - bookList.size();
                        actionItemListener.onActionClick(0, actualPos, i);
                    }
                }
            });
        }
    }

    @Override
    public void onInit() {
    }


    /**
     * One holder type serves both layouts; views missing from the inflated layout come back null
     * from findViewById, so each bind branch touches only the views of its own layout.
     */
    public class HomeworkViewHolder extends FooterViewHolder {
        private TextView timeView;
        private TextView questionTitleView;
        private TextView moduleView;
        private NoListView classListView;
        private RoundTextView statusView;

        private ConstraintLayout containerLayout;

        private RoundedImageView bookImageView;
        private TextView bookTitleView;
        private TagFlowLayout classFlowLayout;
        private LinearLayout popupLayout;
        private ImageView popupImageView;

        public HomeworkViewHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.tvTimeDate);
            questionTitleView = itemView.findViewById(R.id.tvQuestionTitle);
            moduleView = itemView.findViewById(R.id.tvModuleTitle);
            classListView = itemView.findViewById(R.id.classListView);
            statusView = itemView.findViewById(R.id.tvStatus);
            containerLayout = itemView.findViewById(R.id.consContainer);
            bookImageView = itemView.findViewById(R.id.item_img_book);
            bookTitleView = itemView.findViewById(R.id.item_book_title);
            classFlowLayout = itemView.findViewById(R.id.classFlowLayout);

            popupLayout = itemView.findViewById(R.id.llPopup);
            popupImageView = itemView.findViewById(R.id.imagePopup);
        }
    }

    /**
     * Turns each class into a tag button labelled with its grade string directly followed by its
     * class string. Tapping a tag calls the listener with that tag's index in the list. The
     * listener stays null until setOnItemClickListener, and taps before then are ignored.
     */
    public class ClassFlowAdapter extends TagAdapter<ClassListBean.TableBean> {
        private OnItemClickListener onItemClickListener = null;

        public ClassFlowAdapter(List<ClassListBean.TableBean> datas) {
            super(datas);
        }

        @Override
        public View getView(FlowLayout parent, int position, ClassListBean.TableBean tableBean) {
            ConstraintLayout layout = (ConstraintLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_class_flow, parent, false);
            RoundTextView btnCommonQuestion = layout.findViewById(R.id.btnCommonQuestion);
            btnCommonQuestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != onItemClickListener) {
                        onItemClickListener.onItemClick(v, position);
                    }
                }
            });
            String gradeClass = tableBean.getGradeStr().concat(tableBean.getClassStr());
            btnCommonQuestion.setText(gradeClass);
            return layout;
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }
    }


    /**
     * 教室成绩适配器
     */
    public class ClassScoreAdapter extends BaseAdapter {

        /**
         * Rows come from one homework's per-class list, while work type, full mark and the begin
         * and end times are read from homeworkBean for every row alike.
         */
        private List<HomeworkBean.TableBean.ClassListBean> classList;
        private HomeworkBean.TableBean homeworkBean;

        public ClassScoreAdapter(HomeworkBean.TableBean homeworkBean, List<HomeworkBean.TableBean.ClassListBean> classList) {
            this.homeworkBean = homeworkBean;
            this.classList = classList;
        }


        @Override
        public int getCount() {
            return classList.size();
        }

        @Override
        public Object getItem(int i) {
            return classList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row index doubles as the item id.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when the list offers one and inflates only otherwise; the
            // child views are still looked up on every call.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_class_homework, parent, false);
            }

            TextView tvGradeClass = convertView.findViewById(R.id.tvGradeClass);
            TextView tvScore = convertView.findViewById(R.id.tvScore);
            TextView tvScoreUnit = convertView.findViewById(R.id.tvAllScore);
            TextView tvLineScore = convertView.findViewById(R.id.tvLineScore);
            TextView tvPersonNum = convertView.findViewById(R.id.tvPersonNum);
            TextView tvAllPersonNumTip = convertView.findViewById(R.id.tvAllPersonNum);

            TextView tvStartTimeDate = convertView.findViewById(R.id.tvStartTimeDate);
            TextView tvEndTimeDate = convertView.findViewById(R.id.tvEndTimeDate);
            TextView tvScoreUnit2 = convertView.findViewById(R.id.tvScoreUnit);
            RoundTextView rtvAction = convertView.findViewById(R.id.rtvAction);


            HomeworkBean.TableBean.ClassListBean classListBean = classList.get(position);
            String answeredCount = classListBean.getAnsweredCount();
            String averMark = classListBean.getAverMark();
            String rightRate = classListBean.getRightRate();
            String stuCount = classListBean.getStuCount();
            String classStr = classListBean.getClassStr();
            String workType = this.homeworkBean.getWorkType();
            String fullMark = this.homeworkBean.getFullMark();


            String endTime = this.homeworkBean.getEndTime();
            String startStr = this.homeworkBean.getBeginTime();
            // Both times are reformatted with the pattern "y-M-d HH:mm" by DateUtil before
            // display.
            String startTime = DateUtil.convertDateString(startStr, "y-M-d HH:mm");
            endTime = DateUtil.convertDateString(endTime, "y-M-d HH:mm");


            if (!TextUtils.isEmpty(classStr)) {
                tvGradeClass.setText(classStr);
            } else {
                tvGradeClass.setText("");
            }
            if (!TextUtils.isEmpty(stuCount)) {
                tvAllPersonNumTip.setText(stuCount);
            } else {
                tvAllPersonNumTip.setText("");
            }

            // Non-empty marks are parsed as float and formatted to two decimals; Float.valueOf
            // throws NumberFormatException on text that is not a number, and null or empty marks
            // are shown as they are.
            if (!TextUtils.isEmpty(averMark)) {
                averMark = NumberFormatter.formatTwoDecimals(Float.valueOf(averMark));
            }
            if (!TextUtils.isEmpty(fullMark)) {
                fullMark = NumberFormatter.formatTwoDecimals(Float.valueOf(fullMark));
            }
            tvPersonNum.setText(answeredCount);

            // These work types show a correct rate instead of a score. For example, rightRate "80"
            // shows "80%"; a null rate shows empty text.
            if ("3".equals(workType) || "4".equals(workType) || "5".equals(workType) || "11".equals(workType) || "12".equals(workType)) {
                tvScore.setText(rightRate == null ? "" : rightRate.concat("%"));
                tvScoreUnit.setVisibility(View.GONE);
                tvScoreUnit2.setVisibility(View.GONE);
                tvLineScore.setVisibility(View.GONE);
            } else if ("15".equals(workType)) {
                tvScore.setVisibility(View.GONE);
                tvScoreUnit2.setVisibility(View.GONE);
                tvScoreUnit.setVisibility(View.GONE);
                tvLineScore.setVisibility(View.GONE);
            } else {
                // All score views are made visible again because a recycled row may come from one
                // that hid them; the score reads as the average mark against the formatted full
                // mark, followed by the unit "分".
                tvScoreUnit.setVisibility(View.VISIBLE);
                tvScoreUnit2.setVisibility(View.VISIBLE);
                tvLineScore.setVisibility(View.VISIBLE);
                tvScore.setVisibility(View.VISIBLE);
                tvScore.setText(averMark);
                tvScoreUnit.setText(fullMark);
                tvScoreUnit2.setText("分");
            }
            tvStartTimeDate.setText(startTime);
            tvEndTimeDate.setText(endTime);

            return convertView;
        }
    }


    /**
     * Copies the given books into the adapter's own list rather than keeping the caller's; neither
     * this nor the other setters notify the list of changes, so the caller must refresh it.
     */
    public void setBookList(List<TeacherBookBean.TableBean> tableBeans) {
        bookList.clear();
        bookList.addAll(tableBeans);
    }

    /**
     * Keeps the caller's list itself, so changes made to it later show in book rows bound
     * afterwards.
     */
    public void setClassList(List<ClassListBean.TableBean> classList) {
        this.classList = classList;
    }

    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
    }

    public void setMoreEnabled(boolean moreEnabled) {
        this.moreEnabled = moreEnabled;
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.actionItemListener = listener;
    }

    public void setOnClickActionListener(ItemClickListener listener) {
        this.clickActionListener = listener;
    }

    /**
     * Called from two places: class tags in book rows (type 1, raw adapter position) and class
     * results in homework rows (type 0, homework index after the book rows are subtracted).
     */
    public interface OnActionItemClickListener {
        /**
         * @param type         类型 1、头部教材条目  0、作业条目
         * @param position     列表位置标识
         * @param classOrderId index of the clicked class in the class list
         */
        void onActionClick(int type, int position, int classOrderId);

    }
}
