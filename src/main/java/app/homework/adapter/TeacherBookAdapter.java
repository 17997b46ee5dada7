/*
 * Lists the teacher's books in a recycler view with a footer. Each row shows a cover image loaded
 * through Glide, the book name, and a flow of class tags built from one class list shared by all
 * rows. Tapping a class tag sends action type 1, with the book position and tag position, to the
 * ActionItemClickListener. The inner ClassListAdapter builds per-class homework result rows for a
 * list view, showing either a correct rate or an average out of a full mark depending on the
 * homework's work type. ClassTagAdapter turns each class into a tappable tag labelled with its
 * grade and class.
 */
package app.homework.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.flyco.roundview.RoundTextView;
import com.gardavio.eng100.base.view.RoundedImageView;
import com.wh.eng100.teacher.hw.R;
import com.wh.teacher.homework.bean.ClassListBean;
import com.wh.teacher.homework.bean.HomeworkBean;
import com.wh.teacher.homework.bean.TeacherBookBean;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import app.config.ApiUrls;
import app.listener.OnItemClickListener;
import app.permission.glide.GlideApi;
import app.ui.dialog.BaseRecyclerAdapter;
import app.util.AppUtils;
import app.util.DateUtil;
import app.util.NumberFormatter;

import java.util.ArrayList;
import java.util.List;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.zhy.view.flowlayout.TagAdapter;

public class TeacherBookAdapter extends BaseRecyclerAdapter<TeacherBookBean.TableBean, TeacherBookAdapter.BookHolder> {
    /**
     * This list is shared by every book row. It starts empty, so rows show no class tags until
     * setClassList is called and the rows are bound again.
     */
    private List<ClassListBean.TableBean> classList = new ArrayList<>();
    private ActionItemClickListener actionListener;
    /**
     * This value is never changed after construction, so hasFooter always returns true and the
     * footer row always shows emptyText.
     */
    private boolean loadMoreEnabled = true;
    private String emptyText = "没有更多";
    @Override
    public BookHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_homework_list_top, parent, false);

        return new BookHolder(rootView);
    }

    @Override
    public boolean hasFooter() {
        return loadMoreEnabled;
    }

    @Override
    public String getFooterText() {
        return emptyText;
    }

    @Override
    public void onBindItem(@NonNull BookHolder holder, final int position) {
        final TeacherBookBean.TableBean item = getItems().get(position);

        // A fresh tag adapter is built on each bind so its click listener captures this row's book
        // position; every row reads the same classList.
        ClassTagAdapter classTagAdapter = new ClassTagAdapter(classList);
        classTagAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int childPos) {
                 if(actionListener != null){
                     // Action type 1 is the only type sent from here. The listener receives the
                     // book position from the bind and the tag's index within classList.
                     actionListener.onItemAction(1,position,childPos);
                 }
            }
        });
        holder.classFlow.setAdapter(classTagAdapter);
        holder.bookTitle.setText(item.getBookName());
        //设置图片
        String coverImageString = item.getPicTure();
        // A null or empty cover path skips loading, and bookImage is cleared for that
        // bind.
        if (!TextUtils.isEmpty(coverImageString)) {
            // Loads the cover from the base URL joined with the stored path, and caches both
            // original and transformed data on disk. The image is centre-cropped to the x75 by x98
            // dimension size and fades in over 300 ms.
            GlideApi.withContext(AppUtils.getAppContext())
                    .asDrawable()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .transition(DrawableTransitionOptions.withCrossFade(300))
                    .override(AppUtils.getDimensionPixelSize(R.dimen.x75), AppUtils.getDimensionPixelSize(R.dimen.x98))
                    .load(ApiUrls.withBaseUrl(coverImageString))
                    .into(holder.bookImage);
        } else {
            // Clearing the request stops an earlier load started for this reused view from
            // finishing into it later and showing another book's cover.
            Glide.with(holder.bookImage).clear(holder.bookImage);
            holder.bookImage.setImageDrawable(null);
        }
    }

    public void setClassList(List<ClassListBean.TableBean> classList) {
        // Stores the caller's list reference as given. Rows already bound keep their old tag
        // adapters until they are bound again.
        this.classList = classList;
    }

    public class BookHolder extends BaseRecyclerAdapter.FooterViewHolder {
        private RoundedImageView bookImage;
        private TextView bookTitle;
        private TagFlowLayout classFlow;

        public BookHolder(View itemView) {
            super(itemView);

            bookImage = itemView.findViewById(R.id.item_img_book);
            bookTitle = itemView.findViewById(R.id.item_book_title);
            classFlow = itemView.findViewById(R.id.classFlowLayout);
        }
    }

    public void setOnActionItemClickListener(ActionItemClickListener listener) {
        actionListener = listener;
    }

    public TeacherBookAdapter(AppCompatActivity context, List<TeacherBookBean.TableBean> items) {
        super(context, items);
    }

    @Override
    public void onInit() {

    }

    /**
     * Receives row actions: actionType tells the kind of action, bookPosition identifies the book
     * row, and classPosition gives the tag index inside that row.
     */
    public interface ActionItemClickListener {
        void onItemAction(int actionType, int bookPosition, int classPosition);
    }

    /**
     * Binds one row per class of a single homework. The homework bean supplies the work type, full
     * mark and time range shared by every row; each class bean supplies its own counts, average
     * mark and correct rate.
     */
    public class ClassListAdapter extends BaseAdapter {

        private HomeworkBean.TableBean homework;
        private List<HomeworkBean.TableBean.ClassListBean> classes;

        public ClassListAdapter(HomeworkBean.TableBean tableBean, List<HomeworkBean.TableBean.ClassListBean> classList) {
            homework = tableBean;
            classes = classList;
        }

        @Override
        public int getCount() {
            return classes.size();
        }

        @Override
        public Object getItem(int position) {
            return classes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            View rootView;

            if (view == null) {
                rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_class_homework, parent, false);
            } else {
                rootView = view;
            }

            TextView classView = rootView.findViewById(R.id.tvGradeClass);
            TextView averMarkView = rootView.findViewById(R.id.tvScore);//得分
            TextView fullMarkView = rootView.findViewById(R.id.tvAllScore);//总分
            TextView lineScoreView = rootView.findViewById(R.id.tvLineScore);//总分前面的“/”
            TextView answeredCountView1 = rootView.findViewById(R.id.tvPersonNum);
            TextView stuCountView = rootView.findViewById(R.id.tvAllPersonNum);
            TextView startTimeView = rootView.findViewById(R.id.tvStartTimeDate);
            TextView endTimeView = rootView.findViewById(R.id.tvEndTimeDate);
            TextView scoreUnitView = rootView.findViewById(R.id.tvScoreUnit);

            HomeworkBean.TableBean.ClassListBean item = classes.get(position);

            String answeredCount = item.getAnsweredCount();   //答题人数

            String averMark = item.getAverMark();   //平均分

            String correctRate = item.getRightRate();   //正确率

            String stuCount = item.getStuCount(); //全部人数

            String classStr = item.getClassStr();   //年级班级

            String workType = homework.getWorkType();   //作业类型

            String fullMark = homework.getFullMark();   //总分
            String endTime = homework.getEndTime();
            // Both times are reformatted with the pattern y-M-d HH:mm, which uses unpadded year,
            // month and day with a 24-hour time.
            String startTime = homework.getBeginTime();
            //开始时间
            String start = DateUtil.convertDateString(startTime,"y-M-d HH:mm");
            //结束时间
            String end = DateUtil.convertDateString(endTime,"y-M-d HH:mm");

            if (!TextUtils.isEmpty(classStr)) {
                classView.setText(classStr);
            } else {
                classView.setText("");
            }

            // An empty student count clears the view's text.
            if (!TextUtils.isEmpty(stuCount)) {
                stuCountView.setText(stuCount);
            } else {
                stuCountView.setText("");
            }
            // Marks are reformatted to two decimals only when present, and empty values pass
            // through unchanged. A value that is not a number makes Float.valueOf throw
            // NumberFormatException.
            if (!TextUtils.isEmpty(averMark)) {
                averMark = NumberFormatter.formatTwoDecimals(Float.valueOf(averMark));
            }
            if (!TextUtils.isEmpty(fullMark)) {
                fullMark = NumberFormatter.formatTwoDecimals(Float.valueOf(fullMark));
            }

            // The answered count is shown exactly as the bean gives it, with no empty check.
            answeredCountView1.setText(answeredCount);
            //类型为3、4、5的作业显示正确率，不显示分数
            if ("3".equals(workType) || "4".equals(workType) || "5".equals(workType)) {

                // A null rate shows empty text. For example, "80" is shown as "80%".
                averMarkView.setText(correctRate == null ? "" : correctRate.concat("%"));//正确率

                fullMarkView.setVisibility(View.GONE);//隐藏总分

                scoreUnitView.setVisibility(View.GONE);//隐藏单位

                lineScoreView.setVisibility(View.GONE);//隐藏“/”

            } else {

                // These views are made visible again because rows are recycled, and an earlier
                // rate-type class may have hidden them in this same view.
                fullMarkView.setVisibility(View.VISIBLE);

                scoreUnitView.setVisibility(View.VISIBLE);

                lineScoreView.setVisibility(View.VISIBLE);
                //否则，显示平均分和总分
                averMarkView.setText(averMark);//平均分

                fullMarkView.setText(fullMark);//总分

                scoreUnitView.setText("分");
            }

            startTimeView.setText(start);

            endTimeView.setText(end);
            return rootView;
        }
    }

    /**
     * Builds one tag view per class for a TagFlowLayout, inflating a new view on each call. A
     * click reports the tag's position to itemClickListener when one is set.
     */
    public class ClassTagAdapter extends TagAdapter<ClassListBean.TableBean> {

        private OnItemClickListener itemClickListener = null;

        public ClassTagAdapter(List<ClassListBean.TableBean> datas) {
            super(datas);
        }

        @Override
        public View getView(FlowLayout parent, final int position, ClassListBean.TableBean classBean) {

            ConstraintLayout rootView = (ConstraintLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_book_class_flow, parent, false);

            RoundTextView scanButton = rootView.findViewById(R.id.btnCommonQuestion);

            scanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position);
                    }
                }
            });

            String grade = classBean.getGradeStr();
            String classStr = classBean.getClassStr();
            // The label is the grade string followed directly by the class string, with no
            // separator between them.
            scanButton.setText(grade.concat(classStr));
            return rootView;
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            itemClickListener = listener;
        }
    }
}
