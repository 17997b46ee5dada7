/*
 * Binds a RecyclerView list of sample papers: position 0 is a header row for the book and each
 * later position shows one SampleData. The header shows the cover, the title, and either the price
 * or a purchased or free hint. Sample rows show the answered state, the date and the score, and
 * tint four action buttons. The public string flags answerFlag, practiceFlag and previewFlag drive
 * the rendering and the lock check in interceptLockedClick. Taps report numeric codes with the
 * item index (position minus one) to clickListener, and each bind starts loadRecord, whose
 * SampleRecordCallback later overwrites the row's status views.
 */
package com.wh.listen.speak.test.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.flyco.roundview.RoundTextView
import com.lzy.okserver.OkDownload
import com.gardavio.eng100.base.view.RoundedImageView
import com.wh.listen.speak.test.R
import com.wh.listen.speak.test.bean.BookData
import app.ui.dialog.BaseRecyclerAdapter
import app.config.ApiUrls
import app.util.AppUtils
import app.util.DateUtil
import app.util.NumberFormatter
import app.permission.glide.GlideApi
import app.booklist.adapter.ItemClickListener
import app.booklist.model.SampleData
import app.config.speaktest.util.ExamRequests
import app.common.util.rx.ObservableTask
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

/**
 * The backing list holds only SampleData items, while the adapter positions are shifted by one for
 * the header, so every item lookup subtracts one from the position.
 */
class ListenSpeakSampleAdapter(
    context: AppCompatActivity, sampleList: MutableList<SampleData>,
) : BaseRecyclerAdapter<SampleData, ListenSpeakSampleAdapter.SampleViewHolder>(context, sampleList) {
    // 教材信息
    var book: BookData? = null

    // 判断是否购买了该教材
    var practiceFlag: String? = null
    /**
     * When this is "1", a charged sample is never locked, the header shows the price, all buttons
     * get the active tint and the preview button stays visible.
     */
    var answerFlag: String? = null
    /**
     * "0" is checked before every other flag in both the header and the rows. It also forms the
     * start of the download key on long press and is the first argument of the record query in
     * loadRecord.
     */
    var previewFlag: String? = null
    /**
     * Receives these codes: -2 for a long press whose download task has status 7, -1 for a buy
     * request, 0 for listening, 1 for practice, 2 for answer and 3 for preview. The second
     * argument is the item index, or 0 for -1.
     */
    var clickListener: ItemClickListener? = null
        private set

    override fun onInit() {
    }

    override fun hasFooter(): Boolean {
        return false
    }

    override fun getFooterText(): String {
        return "没有更多"
    }

    /**
     * The one extra row is the header at position 0, which is why onBindItem reads item position -
     * 1; for example, three samples give four rows.
     */
    override fun getExtraCount(): Int {
        return 1
    }

    /**
     * -1 marks the header at position 0, and all sample rows share type 0. onCreateItemViewHolder
     * picks the layout from this value and onBindItem branches on it.
     */
    override fun getItemType(position: Int): Int {
        if (position == 0) return -1
        return 0
    }

    /**
     * Both layouts build the same holder class, so every view field must be null-checked for the
     * row type that is being bound.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): SampleViewHolder {
        val itemView: View = if (viewType == -1) {
            LayoutInflater.from(parent?.context).inflate(
                R.layout.item_listen_speak_sample_top,
                parent, false
            )
        } else {
            LayoutInflater.from(parent?.context).inflate(
                R.layout.item_listen_speak_sample,
                parent, false
            )
        }
        return SampleViewHolder(itemView)
    }

    /**
     * Returns true and asks for a purchase only when answerFlag isn't "1", the sample's isCharge
     * is "1" and practiceFlag is exactly "0". For example, with isCharge "1", practiceFlag "0" and
     * answerFlag null, the sample is locked. data and its isCharge must be non-null, or the !!
     * throws.
     */
    fun interceptLockedClick(data: SampleData?): Boolean {
        val isCharge = data?.isCharge!!
        // 判断到收费，就弹出
        if ("1" != answerFlag && isCharge == "1" && practiceFlag == "0") {
            // 提醒用户购买课程
            this.notifyBuyClick()
            // 拦截
            return true
        }
        // 其余的情况不做拦截处理
        return false
    }


    /**
     * The header path fills in the book info and returns early. A sample row gets, in order, its
     * status text, top margin, click listeners and button tints, and then starts loadRecord, whose
     * asynchronous result may replace the status views set here.
     */
    override fun onBindItem(holder: SampleViewHolder, position: Int) {
        val itemViewType = getItemViewType(position)
        if (itemViewType == -1) {
            holder.bookTitle?.text = book?.bookName
            holder.bookPrice?.text = book?.price
            // The cover URL gets the base-URL prefix. The image is cropped to the x75 by x98
            // dimension size, cached on disk with DiskCacheStrategy.ALL and faded in over 300 ms.
            val requestBuilder = GlideApi.withActivity(activity)
                .asDrawable()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .transition(DrawableTransitionOptions.withCrossFade(300))
                .override(
                    AppUtils.getDimensionPixelSize(R.dimen.x75),
                    AppUtils.getDimensionPixelSize(R.dimen.x98)
                )
                .load(
                    ApiUrls.withBaseUrl(
                        book?.coverImage
                    )
                )
            requestBuilder
                // 将图片显示到对应的ImageView
                .into(holder.bookImage!!)
            // Header decision order: previewFlag "0", then answerFlag "1", then the book's
            // isCharge. The first two cases both show the price and the units line and hide the
            // hint.
            if ("0" == previewFlag) {
                holder.bookPrice?.visibility = View.VISIBLE
                holder.sampleUnits?.visibility = View.VISIBLE
                holder.bookPrice?.text = book?.price
                holder.bookPriceHint?.visibility = View.GONE
            } else {
                if ("1" == answerFlag) {
                    holder.bookPrice!!.visibility = View.VISIBLE
                    holder.sampleUnits!!.visibility = View.VISIBLE
                    holder.bookPriceHint!!.visibility = View.GONE
                    holder.bookPrice?.text = book?.price
                } else {
                    // For a charged book, practiceFlag "0" shows the price. Any other practiceFlag
                    // combined with isPay "1" replaces the price and units with the purchased hint
                    // (已购买) in the main color.
                    if ("1" == book?.isCharge) {
                        if ("0" == practiceFlag) {
                            holder.bookPrice!!.visibility = View.VISIBLE
                            holder.sampleUnits!!.visibility = View.VISIBLE
                            holder.bookPrice?.text = book?.price
                            holder.bookPriceHint!!.visibility = View.GONE
                        } else {
                            if ("1" == book?.isPay) {
                                holder.bookPriceHint!!.visibility = View.VISIBLE
                                holder.bookPriceHint!!.setText("已购买")
                                holder.bookPriceHint!!.setTextColor(
                                    AppUtils.getColor(R.color.app_main_color)
                                )
                                holder.bookPrice!!.visibility = View.GONE
                                holder.sampleUnits!!.visibility = View.GONE
                            }
                        }
                    } else {
                        // A book whose isCharge isn't "1" hides the price and units and shows the
                        // free hint (免费) instead.
                        holder.bookPriceHint!!.visibility = View.VISIBLE
                        holder.bookPrice!!.visibility = View.GONE
                        holder.bookPriceHint!!.setText("免费")
                        holder.sampleUnits!!.visibility = View.GONE
                    }
                }
            }
            return
        }
        // 第一项是头部，列表数据从下一项开始
        val index = position - 1
        // getItems() holds only the samples, so position 1 reads index 0.
        val data: SampleData? = getItems().get(index)
        val answered: String? = data?.isAnswered
        val dataStatus: String? = data?.dataStatus
        holder.sampleTitle?.text = data?.titleText
        // A row counts as answered only when isAnswered parses as true ignoring case, such as
        // "true" or "TRUE". Values like "1" or null count as unanswered and get the 未答题 prompt.
        if (!TextUtils.isEmpty(answered) && java.lang.Boolean.parseBoolean(answered)) {
            // dataStatus "0" means answered but not yet scored: the 待评分 prompt and the date are
            // shown, and the score is hidden.
            if ("0" == dataStatus) {
                holder.samplePrompt?.visibility = View.VISIBLE
                holder.samplePrompt?.text = "待评分"
                holder.score?.visibility = View.GONE
                holder.scoreTitle?.visibility = View.GONE
                holder.answeredDateTitle?.visibility = View.VISIBLE
                holder.answeredDate?.visibility = View.VISIBLE
                holder.dateLayout?.visibility = View.VISIBLE
                // An answerType of "0" or "1" labels the date as practice time. Any other value,
                // including an empty one, labels it as exam time; for example, "2" gives 考试时间.
                if (!TextUtils.isEmpty(data?.answerType)
                    && ("1" == data?.answerType || "0" == data?.answerType)
                ) {
                    holder.answeredDateTitle?.text = "练习时间:"
                } else {
                    holder.answeredDateTitle?.text = "考试时间:"
                }
                holder.answeredDate?.text =
                    DateUtil.formatChineseDate(data?.answerDate)
            } else if ("1" == dataStatus) {
                run {
                    holder.samplePrompt?.visibility = View.GONE
                    holder.score?.visibility = View.VISIBLE
                    holder.scoreTitle?.visibility = View.VISIBLE
                    holder.answeredDateTitle?.visibility = View.VISIBLE
                    holder.answeredDate?.visibility = View.VISIBLE
                    holder.dateLayout?.visibility = View.VISIBLE
                    if (!TextUtils.isEmpty(data?.answerType)
                        && ("1" == data?.answerType || "0" == data?.answerType)
                    ) {
                        holder.answeredDateTitle?.text = "练习时间:"
                    } else {
                        holder.answeredDateTitle?.text = "考试时间:"
                    }
                    var score: String? = data?.userMark
                    score = NumberFormatter.formatDecimalString(score)
                    holder.score?.text = score.toString()
                }
            }
        } else {
            // Unanswered rows hide the date and score and show 未答题. Visibility is set explicitly
            // because a holder may have shown another sample's state before.
            holder.answeredDateTitle?.visibility = View.GONE
            holder.answeredDate?.visibility = View.GONE
            holder.samplePrompt?.visibility = View.VISIBLE
            holder.dateLayout?.visibility = View.GONE
            holder.score?.visibility = View.GONE
            holder.scoreTitle?.visibility = View.GONE
            holder.samplePrompt?.text = "未答题"
        }
        // The first sample row, directly under the header, gets the larger x8 top margin, and
        // every other row gets x1. The cast requires container to be the row's root view with
        // RecyclerView layout params. The margin is set on every bind because holders move between
        // positions.
        if (position == 1) {
            var layoutParams: RecyclerView.LayoutParams =
                holder.container?.layoutParams as RecyclerView.LayoutParams
            layoutParams.topMargin = AppUtils.getDimensionPixelSize(R.dimen.x8)
            holder.container?.requestLayout()
        } else {
            var layoutParams: RecyclerView.LayoutParams =
                holder.container?.layoutParams as RecyclerView.LayoutParams
            layoutParams.topMargin = AppUtils.getDimensionPixelSize(R.dimen.x1)
            holder.container?.requestLayout()
        }
        holder.container?.requestLayout()
        // The listening button is hidden, but it still gets a listener that would send code 0 with
        // the item index.
        holder.listeningButton?.visibility = View.GONE
        holder.listeningButton?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                clickListener?.onItemClick(0, index)
            }
        })
        // 练习
        holder.practiceButton?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // 判断数据 是否需要购买。
                val bLock = interceptLockedClick(data)
                // A locked sample has already sent the buy request (-1) through notifyBuyClick, so
                // the practice code 1 is skipped.
                if (bLock) return
                clickListener?.onItemClick(1, index)
            }
        })
        // 答题
        holder.answerButton?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // 判断数据 是否需要购买。
                val bLock = interceptLockedClick(data)
                if (bLock) return
                // The answer button sends code 2, after the same lock check as practice.
                clickListener?.onItemClick(2, index)
            }
        })
        // 预览
        holder.previewButton?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // 判断数据 是否需要购买。
                val bLock = interceptLockedClick(data)
                if (bLock) return
                // The preview button sends code 3, after the same lock check.
                clickListener?.onItemClick(3, index)
            }
        })
        // 在原有的setOnClickListener上添加setOnLongClickListener
        holder.container?.setOnLongClickListener(object :
            View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                // The download key is previewFlag followed by qCode. A null part is appended as
                // the text "null"; for example, "1" and "Q9" give "1Q9".
                val path = StringBuilder()
                    .append(previewFlag)
                    .append(data?.qCode)
                    .toString()
                // Code -2 is sent only when OkDownload already has a task under this key and its
                // progress status equals 7. If there is no task or no progress, nothing is sent.
                val task = OkDownload.getInstance().getTask(path)
                if (task != null) {
                    val progress = task.progress
                    if (progress != null) {
                        if (progress!!.status == 7) {
                            clickListener?.onItemClick(-2, index)
                        }
                    }
                }
                // 仍然使得OnClick命中
                return false
            }
        })
        // 是否收费
        val chargeFlag = data?.isCharge!!
        // The preview button is made visible on every bind, before the branches below. The branch
        // without answerFlag "1" hides it, and a reused holder would otherwise stay hidden.
        holder.previewButton!!.visibility = View.VISIBLE
        // With previewFlag "0", all four buttons get grey strokes and text, and the preview button
        // is also filled grey with white text.
        if ("0" == previewFlag) {
            holder.listeningButton?.delegate?.setStrokeColor(
                AppUtils.getColor(R.color.text_color_ddd)
            )
            holder.listeningButton?.setTextColor(
                AppUtils.getColor(R.color.text_color_ddd)
            )
            holder.practiceButton?.delegate?.setStrokeColor(
                AppUtils.getColor(R.color.text_color_ddd)
            )
            holder.practiceButton?.setTextColor(
                AppUtils.getColor(R.color.text_color_ddd)
            )
            holder.answerButton?.delegate?.setStrokeColor(
                AppUtils.getColor(R.color.text_color_ddd)
            )
            holder.answerButton?.setTextColor(
                AppUtils.getColor(R.color.text_color_ddd)
            )
            holder.previewButton?.delegate?.setStrokeColor(
                AppUtils.getColor(R.color.text_color_ddd)
            )
            holder.previewButton?.delegate?.setBackgroundColor(
                AppUtils.getColor(R.color.text_color_ddd)
            )
            holder.previewButton!!.setTextColor(
                AppUtils.getColor(R.color.white)
            )
        } else {
            // Without answerFlag "1", the preview button is hidden. A charged sample with an empty
            // or "0" practiceFlag greys out practice and answer, while listening keeps the active
            // tint.
            if ("1" != answerFlag) {
                holder.previewButton!!.visibility = View.GONE
                if ("1" == chargeFlag) {
                    // 收费的样题
                    if (TextUtils.isEmpty(practiceFlag) || "0" == practiceFlag) {
                        holder.listeningButton?.delegate?.setStrokeColor(
                            AppUtils.getColor(R.color.app_main_light_color_two)
                        )
                        holder.listeningButton?.setTextColor(
                            AppUtils.getColor(R.color.app_main_light_color_one)
                        )
                        holder.practiceButton?.delegate?.setStrokeColor(
                            AppUtils.getColor(R.color.text_color_ddd)
                        )
                        holder.practiceButton?.setTextColor(
                            AppUtils.getColor(R.color.text_color_ddd)
                        )
                        holder.answerButton?.delegate?.setStrokeColor(
                            AppUtils.getColor(R.color.text_color_ddd)
                        )
                        holder.answerButton?.setTextColor(
                            AppUtils.getColor(R.color.text_color_ddd)
                        )
                        holder.previewButton?.delegate?.setStrokeColor(
                            AppUtils.getColor(R.color.app_main_light_color_two)
                        )
                        holder.previewButton?.delegate?.setBackgroundColor(
                            AppUtils.getColor(R.color.app_main_light_color_two)
                        )
                        holder.previewButton?.setTextColor(
                            AppUtils.getColor(R.color.white)
                        )
                    }
                } else {
                    // 免费的样题
                    holder.listeningButton?.delegate?.setStrokeColor(
                        AppUtils.getColor(R.color.app_main_light_color_two)
                    )
                    holder.listeningButton?.setTextColor(
                        AppUtils.getColor(R.color.app_main_light_color_one)
                    )

                    holder.practiceButton?.delegate?.setStrokeColor(
                        AppUtils.getColor(R.color.app_main_light_color_two)
                    )
                    holder.practiceButton?.setTextColor(
                        AppUtils.getColor(R.color.app_main_light_color_one)
                    )
                    holder.answerButton?.delegate?.setStrokeColor(
                        AppUtils.getColor(R.color.app_main_light_color_two)
                    )
                    holder.answerButton?.setTextColor(
                        AppUtils.getColor(R.color.app_main_light_color_one)
                    )

                    holder.previewButton?.delegate?.setStrokeColor(
                        AppUtils.getColor(R.color.app_main_light_color_two)
                    )
                    holder.previewButton?.delegate?.setBackgroundColor(
                        AppUtils.getColor(R.color.app_main_light_color_two)
                    )
                    holder.previewButton?.setTextColor(
                        AppUtils.getColor(R.color.white)
                    )
                }
            } else {
                // With answerFlag "1", every button gets the active tint, and preview stays
                // visible with a filled background and white text.
                holder.listeningButton?.delegate?.setStrokeColor(
                    AppUtils.getColor(R.color.app_main_light_color_two)
                )
                holder.listeningButton!!.setTextColor(
                    AppUtils.getColor(R.color.app_main_light_color_one)
                )

                holder.practiceButton?.delegate?.setStrokeColor(
                    AppUtils.getColor(R.color.app_main_light_color_two)
                )
                holder.practiceButton?.setTextColor(
                    AppUtils.getColor(R.color.app_main_light_color_one)
                )
                holder.answerButton?.delegate?.setStrokeColor(
                    AppUtils.getColor(R.color.app_main_light_color_two)
                )
                holder.answerButton!!.setTextColor(
                    AppUtils.getColor(R.color.app_main_light_color_one)
                )
                holder.previewButton?.delegate?.setStrokeColor(
                    AppUtils.getColor(R.color.app_main_light_color_two)
                )
                holder.previewButton?.delegate?.setBackgroundColor(
                    AppUtils.getColor(R.color.app_main_light_color_two)
                )
                holder.previewButton!!.setTextColor(
                    AppUtils.getColor(R.color.white)
                )
            }
        }
        // 加载做答记录
        loadRecord(data, holder)
    }

    /**
     * This is the only way to assign clickListener, since its setter is private; passing null
     * turns off every callback.
     */
    fun setOnRecyclerItemClickListener(itemClickListener: ItemClickListener?) {
        this.clickListener = itemClickListener
    }

    /**
     * Sends code -1 with index 0. interceptLockedClick calls this when a charged sample is locked.
     */
    fun notifyBuyClick() {
        if (clickListener != null) {
            clickListener!!.onItemClick(-1, 0)
        }
    }

    /**
     * Runs ExamRequests.queryRecord through ObservableTask with previewFlag, the sample's bookCode
     * and qCode, two empty strings and version, passing the activity. Each AnswerRecord it emits
     * goes to a SampleRecordCallback bound to this holder and sample.
     */
    fun loadRecord(data: SampleData?, holder: SampleViewHolder) {
        ObservableTask.execute(
            {
                ExamRequests.queryRecord(
                    previewFlag,
                    data?.bookCode,
                    data?.qCode,
                    "", "",
                    data?.version
                )
            },
            SampleRecordCallback(holder, data),
            activity
        )
    }

    /**
     * One holder class serves both the header and the sample rows. A field stays null whenever its
     * id is missing from the inflated layout, which is why every field is nullable.
     */
    inner class SampleViewHolder(itemView: View) : BaseRecyclerAdapter.FooterViewHolder(itemView) {
        // content
        var sampleTitle: TextView?
        var dateLayout: LinearLayout?
        var answeredDateTitle: TextView?
        var answeredDate: TextView?
        var score: TextView?
        var scoreTitle: TextView?
        var samplePrompt: TextView?

        // some operations
        var listeningButton: RoundTextView?
        var practiceButton: RoundTextView?
        var answerButton: RoundTextView?
        var previewButton: RoundTextView?

        // top content
        var bookPriceHint: TextView?
        var sampleUnits: TextView?
        var bookTitle: TextView?
        var bookPrice: TextView?
        var bookImage: RoundedImageView?

        var container: ConstraintLayout?

        init {
            sampleTitle = itemView.findViewById(R.id.tvSampleTitle)
            dateLayout = itemView.findViewById(R.id.llSampleDate)
            answeredDateTitle = itemView.findViewById(R.id.tvAnsweredDateTitle)
            answeredDate = itemView.findViewById(R.id.tvAnsweredDate)
            score = itemView.findViewById(R.id.tvScore)
            scoreTitle = itemView.findViewById(R.id.tvScoreTitle)
            samplePrompt = itemView.findViewById(R.id.tvSamplePrompt)
            listeningButton = itemView.findViewById(R.id.tvListening)
            practiceButton = itemView.findViewById(R.id.tvPractice)
            answerButton = itemView.findViewById(R.id.tvAnswer)
            previewButton = itemView.findViewById(R.id.tvPreview)
            bookPriceHint = itemView.findViewById(R.id.itemBookPriceHint)
            sampleUnits = itemView.findViewById(R.id.tv_sample_units)
            bookImage = itemView.findViewById(R.id.itemImgBook)
            bookTitle = itemView.findViewById(R.id.item_book_title)
            bookPrice = itemView.findViewById(R.id.tv_book_price)
            container = itemView.findViewById(R.id.consContainer)
        }
    }
}
