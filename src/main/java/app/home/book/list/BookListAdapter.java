/*
 * Feeds a RecyclerView home list: position 0 is a header with an auto-playing banner, an optional
 * small banner, shortcut tiles and up to three course images, and every later position shows one
 * book from the data list at index position minus one, followed by a footer. Header clicks go to
 * the ViewClickListener as fixed negative codes, and book clicks go with their adapter position. A
 * BookDownloadPresenter created in onInit reports download events through the BookDownloadView
 * methods, and each one refreshes a single row. Each bound book row also starts an asynchronous
 * lookup of its latest answer record to update its hint. release pauses downloads and clears the
 * lists.
 */
package app.home.book.list;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.utils.IOUtils;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.bean.BannerInfo;
import com.gardavio.eng100.base.bean.SmallBannerInfo;
import com.gardavio.eng100.base.ui.login.view.impl.LoginActivity;
import com.gardavio.eng100.word.pro.GlideImageLoader;
import com.gardavio.eng100.base.view.RoundedImageView;
import com.gardavio.eng100.ixritix.bean.BookInfo;
import com.gardavio.eng100.teacher.pro.main.view.MainActivity;
import com.gardavio.eng100.teacher.pro.web.LoadBannerWebActivity;
import com.wh.listen.fullmarks.data.CourseInfo;
import com.youth.banner.Banner;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import app.ui.dialog.ActionPromptDialog;
import app.ui.dialog.BaseRecyclerAdapter;
import app.common.widget.listener.Lifecycle2;
import app.common.widget.listener.ViewClickListener;
import app.util.AppUtils;
import app.util.ScreenUtils;
import app.permission.glide.GlideApi;
import app.common.util.rx.BaseObserver;
import app.common.util.rx.RequestHelper;
import app.zip.ZipTaskInfo;
import app.cookiebar.CookieBar;
import app.download.listener.BookDownloadView;
import app.book.present.BookDownloadPresenter;
import app.config.ApiUrls;
import app.listen.api.ListenApi;
import app.db.update.model.AnswerRecord;

import io.reactivex.ObservableEmitter;

import java.io.File;
import java.util.List;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

/**
 * Row position p above 0 maps to data index p - 1. getItemType, onBindItem and ViewHolder.bindBook
 * all rely on this offset, so a change to it must be made in all three.
 */
public class BookListAdapter extends BaseRecyclerAdapter<BookInfo.TableBean, BookListAdapter.ViewHolder> implements BookDownloadView {

    /**
     * The header lists are stored as the references passed in, not copies, so clearing banners in
     * release also empties the caller's list.
     */
    private final List<BannerInfo.TableBean> banners;
    private final List<SmallBannerInfo.TableBean> smallBanners;
    /**
     * Only sizes one to three lay out course images; see the switch in onBindItem.
     */
    private final List<CourseInfo> courses;
    /**
     * Starts as the device identifier read in the constructor; setUserId may replace it.
     */
    private String userId = "";
    /**
     * Receives every header and book click. It is set to null in release, after which every click
     * handler does nothing, because each one checks for null first.
     */
    private ViewClickListener listener;
    /**
     * Created in onInit rather than in the constructor, so release pauses downloads only if onInit
     * has run.
     */
    private BookDownloadPresenter presenter;
    /**
     * Defaults to "0". In mode "0" a small-banner login link opens the login screen, and any other
     * value starts the game intent instead. The value is also passed to ListenApi.createRecord.
     */
    private String mode = "0";
    /**
     * Read once at construction and reused by both bitmap-sizing callbacks.
     */
    private final int screenWidth;

    public BookListAdapter(AppCompatActivity activity, List<BannerInfo.TableBean> banners, List<SmallBannerInfo.TableBean> smallBanners, List<CourseInfo> courses, List<BookInfo.TableBean> data, ViewClickListener listener) {
        super(activity, data);
        this.listener = listener;
        this.banners = banners;
        this.smallBanners = smallBanners;
        this.courses = courses;
        userId = AppUtils.getDeviceIdentifier();
        screenWidth = ScreenUtils.getScreenWidth(activity);
    }

    @Override
    public void onInit() {
        // putBinding pairs the presenter with this adapter; download events come back through the
        // BookDownloadView methods below.
        presenter = new BookDownloadPresenter(getActivity());
        putBinding(presenter, this);
    }

    @Override
    public void release() {
        // The base release runs first, then downloads are paused before the lists are cleared.
        super.release();
        if (presenter != null) {
            presenter.pauseAllDownloads();
        }
        if (banners != null) {
            banners.clear();
        }
        // Empties the book list returned by getItems, so a later bind finds no books.
        if (getItems() != null) {
            getItems().clear();
        }
        listener = null;
    }

    // 第一项为头部(-1)；已购书籍后紧跟未购书籍时返回分隔条目类型(-2)
    @Override
    public int getItemType(int position) {
        // Worked example: items are [A with purchased "1", B with "0"]. Position 1 reads A at
        // index 0; since 0 < size - 1 = 1, it reads index 1, finds B is "0" and returns -2.
        // Position 2 reads B, whose value is not "1", and returns 0.
        if (position == 0) {
            return -1;
        }

        // A null entry falls through to type 0.
        BookInfo.TableBean book = getItems().get(position - 1);
        if (book != null) {
            String purchased = book.getPurchased();
            if (!TextUtils.isEmpty(purchased)) {
                if ("1".equals(purchased)) {
                    // The bounds check stops the last book from reading past the end; the last
                    // book always gets type 0.
                    if (position - 1 < getItems().size() - 1) {
                        int finalPosition = position;
                        // Index position is the next book, because row positions run one ahead of
                        // data indexes.
                        BookInfo.TableBean nextBook = getItems().get(finalPosition);
                        String nextPurchased = nextBook.getPurchased();
                        if ("0".equals(nextPurchased)) {
                            return -2;
                        }
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public int getExtraCount() {
        // Reports one extra row, which corresponds to the header that occupies position 0 in the
        // methods here.
        return 1;
    }

    @Override
    public int getFooterBottomMargin() {
        return 0;
    }

    @Override
    public boolean hasFooter() {
        return true;
    }

    @Override
    public String getFooterText() {
        return "没有更多";
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int viewType) {
        View view = null;
        if (viewType == -1) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(com.gardavio.eng100.teacher.R.layout.item_home_top, viewGroup, false);
        } else if (viewType == -2) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(com.wh.tlbfb.qv.R.layout.item_book_list_split, viewGroup, false);
        } else if (viewType == 0) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(com.wh.tlbfb.qv.R.layout.item_book_list, viewGroup, false);
        }

        // Each view type inflates its own layout. ViewHolder looks up every field in whichever
        // layout it receives.
        return new ViewHolder(view);
    }

    @Override
    public void onBindItem(ViewHolder holder, int position) {
        // The header branch repeats the whole banner setup and sets every listener again on each
        // bind. Every other type, including -2, is bound as a book row.
        if (getItemViewType(position) == -1) {
            holder.bannerView.setImages(banners);
            holder.bannerView.setBannerAnimation(Transformer.Default);
            holder.bannerView.setBannerStyle(0);
            // Each banner slide stays for 3000 ms while autoplay is on.
            holder.bannerView.setDelayTime(3000);
            holder.bannerView.setIndicatorGravity(2);
            holder.bannerView.setImageLoader(new GlideImageLoader());
            holder.bannerView.isAutoPlay(true);
            holder.bannerView.start();
            holder.bannerView.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    // The click position is used directly as an index into banners. A banner with
                    // no link ignores the click, and barInfo is sent only when it is non-empty.
                    BannerInfo.TableBean banner = banners.get(position);
                    String linkUrl = banner.getLinkUrl();
                    if (TextUtils.isEmpty(linkUrl))
                        return;
                    Intent intent = new Intent(getActivity(), LoadBannerWebActivity.class);
                    intent.putExtra("url", linkUrl);

                    String barInfo = banner.getBarInfo();
                    if (!TextUtils.isEmpty(barInfo))
                        intent.putExtra("barInfo", barInfo);

                    getActivity().startActivity(intent);
                }
            });

            // Only the first small banner is ever shown; a null or empty list hides the whole
            // section.
            if (smallBanners != null && smallBanners.size() > 0) {
                holder.smallBannerLayout.setVisibility(View.VISIBLE);
                SmallBannerInfo.TableBean smallBanner = smallBanners.get(0);
                holder.smallImageView.setScaleType(ImageView.ScaleType.FIT_XY);

                // Loads as a bitmap into a custom target, so the view can be sized to the image's
                // aspect ratio before display. The request uses the application context.
                GlideApi.withContext(AppUtils.getAppContext())
                        .asBitmap()
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .load(ApiUrls.withBaseUrl(smallBanner.getImgUrl()))
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                // Worked example: a 1080 px screen and an x10 margin of 30 px give
                                // imageWidth 1080 - 60 = 1020. A 510 x 200 bitmap then gives k =
                                // 2.0 and height ceil(400.0) = 400.
                                int screenWidth = BookListAdapter.this.screenWidth;
                                int margin = AppUtils.getDimensionPixelSize(com.gardavio.eng100.base.R.dimen.x10);
                                int imageWidth = screenWidth - margin * 2;
                                float k = imageWidth / (bitmap.getWidth() * 1.0f);
                                int height = (int) Math.ceil(k * bitmap.getHeight());

                                ViewGroup.LayoutParams layoutParams = holder.smallImageView.getLayoutParams();
                                layoutParams.width = imageWidth;
                                layoutParams.height = height;
                                // requestLayout applies the new size; the bitmap is set
                                // afterwards, so it displays at that size.
                                holder.smallImageView.requestLayout();

                                holder.smallImageView.setImageBitmap(bitmap);
                            }
                        });

                holder.smallImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the first small banner again at click time rather than reusing the
                        // one from the bind.
                        SmallBannerInfo.TableBean smallBanner = smallBanners.get(0);
                        String linkUrl = smallBanner.getLinkUrl();
                        boolean isEmpty = TextUtils.isEmpty(linkUrl);
                        if (isEmpty)
                            linkUrl = "";

                        // An empty link becomes "" first so trim() never runs on null. Comparing
                        // without case lets "Login" or "UNLOGIN" match below.
                        linkUrl = linkUrl.trim();
                        // getLinkType must be a numeric string, or Integer.valueOf throws
                        // NumberFormatException. Link types other than 1 and 2 do nothing on
                        // click.
                        int linkType = Integer.valueOf(smallBanner.getLinkType());
                        if (linkType == 1) {//1表示网址
                            Intent intent = new Intent(getActivity(), LoadBannerWebActivity.class);
                            intent.putExtra("url", linkUrl);

                            String barInfo = smallBanner.getBarInfo();
                            if (!TextUtils.isEmpty(barInfo))
                                intent.putExtra("barInfo", barInfo);

                            getActivity().startActivity(intent);
                        } else if (linkType == 2) {//2表示功能,login表示登录功能，unlogin表示游戏
                            // In mode "0" the login link opens LoginActivity and passes
                            // MainActivity's simple name as toPageName. Any other mode sends the
                            // same implicit game intent as the unlogin link.
                            if ("login".equalsIgnoreCase(linkUrl)) {
                                if ("0".equals(mode)) {
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    intent.putExtra("toPageName", MainActivity.class.getSimpleName());
                                    getActivity().startActivity(intent);
                                } else {
                                    // This is an implicit intent: both categories and the custom
                                    // action must match some activity's intent filter, or
                                    // startActivity throws ActivityNotFoundException.
                                    Intent intent = new Intent();
                                    intent.addCategory("eng100");
                                    intent.addCategory("game");
                                    intent.setAction("com.gardavio.eng100.intent.action.game.start");
                                    getActivity().startActivity(intent);
                                }
                            } else if ("unlogin".equalsIgnoreCase(linkUrl)) {
                                Intent intent = new Intent();
                                intent.addCategory("eng100");
                                intent.addCategory("game");
                                intent.setAction("com.gardavio.eng100.intent.action.game.start");
                                getActivity().startActivity(intent);
                            }
                        }
                    }
                });
            } else {
                holder.smallBannerLayout.setVisibility(View.GONE);
            }

            // Header parts report fixed negative codes to the listener: -1 to -6 for the tiles and
            // -9 to -11 for the course images below. Book rows instead pass their adapter
            // position.
            holder.topRankLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onViewClick(v, -1);
                    }
                }
            });

            holder.topAlbumLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onViewClick(v, -2);
                    }
                }
            });

            // The listening tile is always hidden here, yet it still gets a click listener that
            // reports -3.
            holder.listeningLayout.setVisibility(View.GONE);
            holder.listeningLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onViewClick(v, -3);
                    }
                }
            });

            holder.trainingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onViewClick(v, -4);
                    }
                }
            });

            holder.practiceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onViewClick(v, -5);
                    }
                }
            });

            holder.chapterLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onViewClick(v, -6);
                    }
                }
            });

            // The course count decides how many equal columns share the row. A count above three
            // matches no case, so the section shows without this bind loading any image.
            if (courses != null && courses.size() > 0) {
                holder.fullMarksLayout.setVisibility(View.VISIBLE);

                switch (courses.size()) {
                    case 1:
                        // The cast requires the image's parent to be a LinearLayout. The last
                        // visible image gets a right margin of 0 so the row ends flush.
                        loadCourseImage(1, courses.get(0), holder.fullMarksOneImage);
                        ((LinearLayout.LayoutParams) holder.fullMarksOneImage.getLayoutParams()).rightMargin = 0;
                        holder.fullMarksOneImage.requestLayout();
                        holder.fullMarksOneImage.setVisibility(View.VISIBLE);
                        holder.fullMarksTwoImage.setVisibility(View.GONE);
                        holder.fullMarksThreeImage.setVisibility(View.GONE);
                        break;
                    case 2:
                        loadCourseImage(2, courses.get(0), holder.fullMarksOneImage);
                        // In a two-column row the second image comes last, so its right margin is
                        // zeroed next. With three columns the margins stay as the layout sets
                        // them.
                        loadCourseImage(2, courses.get(1), holder.fullMarksTwoImage);
                        ((LinearLayout.LayoutParams) holder.fullMarksTwoImage.getLayoutParams()).rightMargin = 0;
                        holder.fullMarksTwoImage.requestLayout();
                        holder.fullMarksOneImage.setVisibility(View.VISIBLE);
                        holder.fullMarksTwoImage.setVisibility(View.VISIBLE);
                        holder.fullMarksThreeImage.setVisibility(View.GONE);
                        break;
                    case 3:
                        loadCourseImage(3, courses.get(0), holder.fullMarksOneImage);
                        loadCourseImage(3, courses.get(1), holder.fullMarksTwoImage);
                        loadCourseImage(3, courses.get(2), holder.fullMarksThreeImage);
                        holder.fullMarksOneImage.setVisibility(View.VISIBLE);
                        holder.fullMarksTwoImage.setVisibility(View.VISIBLE);
                        holder.fullMarksThreeImage.setVisibility(View.VISIBLE);
                        break;
                }
            } else {
                holder.fullMarksLayout.setVisibility(View.GONE);
            }

            // These three listeners are set even when the course section is hidden.
            holder.fullMarksOneImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onViewClick(v, -9);
                    }
                }
            });

            holder.fullMarksTwoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onViewClick(v, -10);
                    }
                }
            });

            holder.fullMarksThreeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onViewClick(v, -11);
                    }
                }
            });
        } else {
            // answerDate is only checked for emptiness. When isAnswered is true, both it and
            // titleText must be non-empty for the recent title to show.
            BookInfo.TableBean book = getItems().get(position - 1);
            String answerDate = book.getAnswerDate();
            String isAnswered = book.getIsAnswered();
            String titleText = book.getTitleText();

            // bindBook stores the book that the hint check and the long-press handler read later,
            // so it must run before bindRecentHint.
            holder.bindBook(position);
            String picture = book.getPicture();
            holder.bookTitle.setText(book.getBookName());
            // The hint set here is replaced in every branch below, and each branch also makes it
            // visible.
            holder.bookHint.setVisibility(View.INVISIBLE);
            holder.bookHint.setText("语音纯正 题材新颖 紧扣高考");

            // Boolean.valueOf is true only for "true" in any letter case; null or any other text
            // counts as not answered.
            boolean answered = Boolean.valueOf(isAnswered);
            if (answered) {
                if (TextUtils.isEmpty(answerDate) || TextUtils.isEmpty(titleText)) {
                    holder.bookHint.setVisibility(View.VISIBLE);
                    holder.bookHint.setText("语音纯正 题材新颖 紧扣高考");
                } else {
                    holder.bookHint.setVisibility(View.VISIBLE);
                    holder.bookHint.setText("最近学习:".concat(titleText));
                }
            } else {
                holder.bookHint.setVisibility(View.VISIBLE);
                holder.bookHint.setText("语音纯正 题材新颖 紧扣高考");
            }
            // The pay layout shows only when purchased is exactly "1"; an empty or any other value
            // hides it.
            String purchased = book.getPurchased();
            if (!TextUtils.isEmpty(purchased)) {
                if ("1".equals(purchased)) {
                    holder.payLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.payLayout.setVisibility(View.GONE);
                }
            } else {
                holder.payLayout.setVisibility(View.GONE);
            }

            // With no picture no load starts, and a recycled image view is cleared.
            if (!TextUtils.isEmpty(picture)) {
                // Cross-fades over 300 ms, decodes at the x75 by x98 dimension sizes and caches
                // both source and transformed data on disk.
                GlideApi.withContext(AppUtils.getAppContext())
                        .asDrawable()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .transition(DrawableTransitionOptions.withCrossFade(300))
                        .override(AppUtils.getDimensionPixelSize(com.wh.tlbfb.qv.R.dimen.x75), AppUtils.getDimensionPixelSize(com.wh.tlbfb.qv.R.dimen.x98))
                        .load(ApiUrls.withBaseUrl(picture))
                        .into(holder.bookImage);
            } else {
                GlideApi.withContext(AppUtils.getAppContext()).clear(holder.bookImage);
            }

            // Runs after the synchronous hint, so the asynchronous result replaces it when it
            // arrives.
            bindRecentHint(book, holder);
        }
    }

    /**
     * Looks up the book's latest answer record through RequestHelper. If a record with non-empty
     * answerData arrives, it replaces the hint, using workId first, then the book's titleText,
     * then a prompt to start.
     */
    private void bindRecentHint(BookInfo.TableBean book, ViewHolder holder) {
        RequestHelper.subscribeActivitySimple(emitter -> emitRecentRecord(book, emitter), new BaseObserver<AnswerRecord>() {
            @Override
            public void onNext(AnswerRecord answerRecord2) {
                super.onNext(answerRecord2);
                // The identity check drops results for a holder that has since been bound to
                // another book, so a slow lookup does not write that book's hint onto the wrong
                // row.
                if (answerRecord2 != null && holder.getBook() == book) {
                    String workId = answerRecord2.getWorkId();
                    String answerData = answerRecord2.getAnswerData();
                    if (!TextUtils.isEmpty(answerData)) {
                        if (!TextUtils.isEmpty(workId)) {
                            holder.bookHint.setText("最近学习:".concat(workId));
                        } else {
                            String titleText = book.getTitleText();
                            if (!TextUtils.isEmpty(titleText)) {
                                holder.bookHint.setText("最近学习:".concat(titleText));
                            } else {
                                holder.bookHint.setText("还未开始答题，赶紧开始吧！");
                            }
                        }
                    }
                }
            }
        }, getActivity());
    }

    /**
     * Builds the record from the current mode and the book code, leaves the other four arguments
     * empty, and emits it once.
     */
    private void emitRecentRecord(BookInfo.TableBean book, ObservableEmitter emitter) {
        emitter.onNext(ListenApi.createRecord(mode, book.getBookCode(), "", "", "", ""));
    }

    /**
     * Sizes a course image to one of column equal slots across the screen, counting column + 1
     * margins. Worked example: a width of 1080, margin of 30 and column of 3 give imageWidth 1080
     * - 120 = 960, so each slot is 320 px. A 640 x 320 bitmap then gives k = 960 / 3 / 640 = 0.5
     * and height 160.
     */
    private void loadCourseImage(int column, CourseInfo course, RoundedImageView imageView) {
        // Exceptions thrown while the request is built are printed and otherwise ignored, so the
        // view keeps what it showed before.
        try {
            GlideApi.withContext(AppUtils.getAppContext())
                    .asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .load(course.getPicture())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                            int screenWidth = BookListAdapter.this.screenWidth;
                            int margin = AppUtils.getDimensionPixelSize(com.gardavio.eng100.base.R.dimen.x10);
                            int imageWidth = screenWidth - margin * (column + 1);
                            float k = imageWidth / (column * 1.0f) / (bitmap.getWidth() * 1.0f);
                            int height = (int) Math.ceil(k * bitmap.getHeight());
                            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                            layoutParams.width = imageWidth / column;
                            layoutParams.height = height;
                            imageView.requestLayout();

                            imageView.setRoundedBitmap(bitmap, AppUtils.getDimensionPixelSize(com.gardavio.eng100.base.R.dimen.x10), 15);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starting all tasks triggers no row refresh here.
     */
    @Override
    public void onStartAll() {

    }

    /**
     * Each task callback refreshes exactly one row, taken from ZipTaskInfo.index; a null task is
     * ignored.
     */
    @Override
    public void onTaskAdded(ZipTaskInfo task) {
        if (task != null) {
            notifyItemRangeChanged(task.index, 1);
        }
    }

    @Override
    public void onTaskStarted(Progress p) {
        // Progress callbacks take the row from p.extra2, which must hold an Integer adapter
        // position, or the cast throws.
        if (p != null) {
            notifyItemRangeChanged((Integer) p.extra2, 1);
        }
    }

    @Override
    public void onTaskPaused(ZipTaskInfo task) {
        if (task != null) {
            notifyItemRangeChanged(task.index, 1);
        }
    }

    @Override
    public void onTaskFinished(ZipTaskInfo task) {
        if (task != null) {
            notifyItemRangeChanged(task.index, 1);
        }
    }

    @Override
    public void onTaskRemoved(ZipTaskInfo task) {
        if (task != null) {
            notifyItemRangeChanged(task.index, 1);
        }
    }

    @Override
    public void onProgressChanged(Progress p) {
        if (p != null) {
            notifyItemRangeChanged((Integer) p.extra2, 1);
        }
    }

    @Override
    public void onFileSaved(File saveFile, Progress p) {
        if (p != null) {
            notifyItemRangeChanged((Integer) p.extra2, 1);
        }
    }

    @Override
    public void onError(Progress p) {
        if (p != null) {
            notifyItemRangeChanged((Integer) p.extra2, 1);
        }
    }

    /**
     * Read when a small-banner login link is clicked and when a hint lookup builds its record; no
     * rows are bound again here.
     */
    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * Replaces the device identifier set in the constructor.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Book rows forward here with their adapter position, which includes the header offset.
     */
    @Override
    public void onItemClicked(View view, int position) {
        if (listener != null) {
            listener.onViewClick(view, position);
        }
    }

    /**
     * One holder type serves the header, split and book layouts. findViewById returns null for ids
     * that are not in the inflated layout, so only the fields of that layout can be used.
     */
    public class ViewHolder extends BaseRecyclerAdapter.FooterViewHolder {

        public RelativeLayout topRankLayout;
        public RelativeLayout topAlbumLayout;
        public RelativeLayout trainingLayout;
        public RelativeLayout practiceLayout;
        public RelativeLayout listeningLayout;
        public RelativeLayout chapterLayout;
        public Banner bannerView;
        public ImageView smallImageView;
        public RoundedImageView fullMarksOneImage;
        public RoundedImageView fullMarksTwoImage;
        public RoundedImageView fullMarksThreeImage;
        public LinearLayout smallBannerLayout;
        public LinearLayout fullMarksLayout;

        public RoundedImageView bookImage;
        public TextView bookTitle;
        public ProgressBar bookProgress;
        public TextView bookHint;
        public ImageView intoImage;
        public RelativeLayout payLayout;
        public ConstraintLayout bookContainer;

        /**
         * The book last passed to bindBook; bindRecentHint compares it by identity to detect that
         * the holder was bound again.
         */
        private BookInfo.TableBean currentBook;

        public ViewHolder(View itemView) {
            super(itemView);

            topRankLayout = itemView.findViewById(com.gardavio.eng100.teacher.R.id.rlST);
            topAlbumLayout = itemView.findViewById(com.gardavio.eng100.teacher.R.id.rlZT);
            trainingLayout = itemView.findViewById(com.gardavio.eng100.teacher.R.id.rltszx);
            practiceLayout = itemView.findViewById(com.gardavio.eng100.teacher.R.id.rlZY);
            listeningLayout = itemView.findViewById(com.gardavio.eng100.teacher.R.id.rltlzx);
            chapterLayout = itemView.findViewById(com.gardavio.eng100.teacher.R.id.rlCH);
            bannerView = itemView.findViewById(com.wh.tlbfb.qv.R.id.banner);
            smallImageView = itemView.findViewById(com.gardavio.eng100.teacher.R.id.smallImageView);
            fullMarksOneImage = itemView.findViewById(com.gardavio.eng100.teacher.R.id.fullMarksOneImageView);
            fullMarksTwoImage = itemView.findViewById(com.gardavio.eng100.teacher.R.id.fullMarksTwoImageView);
            fullMarksThreeImage = itemView.findViewById(com.gardavio.eng100.teacher.R.id.fullMarksThreeImageView);
            smallBannerLayout = itemView.findViewById(com.gardavio.eng100.teacher.R.id.llSmallBanner);
            fullMarksLayout = itemView.findViewById(com.gardavio.eng100.teacher.R.id.llFullMarks);

            bookImage = itemView.findViewById(com.wh.tlbfb.qv.R.id.item_img_book);
            bookTitle = itemView.findViewById(com.wh.tlbfb.qv.R.id.item_book_title);
            bookProgress = itemView.findViewById(com.wh.tlbfb.qv.R.id.book_progress);
            bookHint = itemView.findViewById(com.wh.tlbfb.qv.R.id.item_book_hint);
            intoImage = itemView.findViewById(com.wh.tlbfb.qv.R.id.imageInto);
            payLayout = itemView.findViewById(com.wh.tlbfb.qv.R.id.rlPay);
            bookContainer = itemView.findViewById(com.wh.tlbfb.qv.R.id.consContainer);

        }

        public void bindBook(int position) {
            // Reassigned on every bind. The listeners below call getBook() when they fire, so they
            // always act on the current book.
            currentBook = getItems().get(position - 1);
            bookContainer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press only acts when OkDownload holds a task keyed by the book code
                    // with status 7. In every other case it returns false and leaves the press
                    // unconsumed.
                    String bookCode = getBook().getBookCode();
                    OkDownload okDownload = OkDownload.getInstance();
                    DownloadTask downloadTask = okDownload.getTask(bookCode);
                    if (downloadTask == null) {
                        return false;
                    }
                    if (downloadTask.progress.status == 7) {
                        onLongPressTask(downloadTask);
                        return true;
                    }
                    return false;
                }
            });
            bookContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes getAdapterPosition at click time, which can differ from the position
                    // used when the row was bound.
                    getAdapter().onItemClicked(v, getAdapterPosition());
                }
            });
        }

        private void onLongPressTask(DownloadTask downloadTask) {
            showDeleteDialog(downloadTask);
        }

        /**
         * The deletion runs in the dialog callback's onStart: it removes the task with its
         * file-deletion flag set, deletes the book's common directory, then refreshes the row.
         * onStop does nothing.
         */
        private void showDeleteDialog(DownloadTask downloadTask) {
            ActionPromptDialog dialog = new ActionPromptDialog(getActivity(), new Lifecycle2() {
                @Override
                public void onStart() {
                    downloadTask.remove(true);
                    IOUtils.delFileOrFolder(AppUtils.getCommonDir(getBook().getBookCode()));
                    getAdapter().notifyItemRangeChanged(getAdapterPosition(), 1);
                }

                @Override
                public void onStop() {
                }
            });
            dialog.show();
        }

        public BookInfo.TableBean getBook() {
            return currentBook;
        }

        /**
         * Gives the inner listeners access to the outer adapter instance.
         */
        final BookListAdapter getAdapter() {
            return BookListAdapter.this;
        }


        /**
         * Requires bindBook to have run first, because currentBook is null until then.
         */
        public String getBookCode() {
            return currentBook.getBookCode();
        }

        /**
         * Shows the message as a CookieBar on the adapter's activity.
         */
        public void showWebPage(String message) {
            new CookieBar.Builder(getActivity()).setMessage(message).show();
        }

    }

}
