/*
 * Shows a list of wrongly answered word-test items and marks the user's answer against the correct
 * one. Each item's question-type number picks one of four row layouts, and `bindItem` then
 * `ViewHolder.bindData` fill only the views that type uses. Every holder shares one
 * `ExpandableManager`, so a row can expand or collapse. Every holder also shares one
 * `SlideItemManager`, which collects rows that were slid open so a tap or a removal can close them
 * all together. Taps on the volume icon and on the remove action go out through the
 * `PageChangeListener` as code 1 or code 2 with the row's adapter position.
 */
package app.word.ui.adapter;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.WordTest;
import com.gardavio.eng100.word.view.VolumeView;
import com.gardavio.eng100.word.view.WordInputEditView;
import com.gardavio.eng100.word.view.slidelayout.SlideContentLayout;
import com.gardavio.eng100.word.view.slidelayout.SlideItemLayout;

import app.common.widget.listener.PageChangeListener;
import app.util.AppUtils;
import app.word.widget.recycler.expandable.ExpandableItem;
import app.word.widget.recycler.expandable.ExpandableManager;
import app.word.slide.SlideItemListener;
import app.word.slide.SlideItemManager;

import java.util.List;

public class WrongAnswerAdapter extends BaseRecyclerAdapter<WordTest, WrongAnswerAdapter.ViewHolder> {

    /**
     * One manager shared by every holder: `bindData` registers each holder with its position, and
     * the holder's `onClick` toggles through it.
     */
    public ExpandableManager<ViewHolder> expandManager = new ExpandableManager<>();
    /**
     * Receives code 1 for a volume tap and code 2 for a remove tap, each with the adapter
     * position. While it is null, neither click does anything, not even the animation or the
     * closing of open slides.
     */
    private PageChangeListener actionListener;
    /**
     * Gains a row's slide layout in that row's `onOpened` callback, and `closeAll` is called on
     * row clicks and after a remove. Because it is shared, a click on one row closes rows slid
     * open elsewhere.
     */
    private final SlideItemManager slideController = new SlideItemManager();

    /**
     * The listener is read when a click happens, not when a row is bound, so setting it late still
     * reaches rows already on screen.
     */
    public void setOnClickActionListener(PageChangeListener listener) {
        this.actionListener = listener;
    }

    public WrongAnswerAdapter(List<WordTest> data) {
        super(data);
    }

    @Override
    public int getItemType(int position) {
        // The question-type number is used directly as the view type, so the same values 1 to 7
        // drive both `createItemViewHolder` and `bindData`.
        WordTest lesson = getItems().get(position);
        return lesson.getQuestions();
    }

    @Override
    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // Types 3 to 6 share one layout, and `bindData` tells them apart only by which fields it
        // fills; 2 and 7 each have their own layout.
        switch (viewType) {
            case 1://拼写题
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wrong_answer_spell, parent, false);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wrong_answer_en_ch, parent, false);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wrong_answer_ch_en, parent, false);
                break;
            case 7:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wrong_answer_format, parent, false);
                break;
            default:
                break;
        }
        return new ViewHolder(view);
    }

    @Override
    public void bindItem(@NonNull ViewHolder holder, int position) {
        // Only the word text and the detail click are set here; everything that depends on the
        // question type happens in `bindData`.
        WordTest word = getItems().get(position);
        String w = word.getWord();
        holder.wordView.setText(w);
        // The position is looked up when the tap happens rather than captured now, so it stays
        // correct after rows move or are removed without a rebind.
        holder.wordDetailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getItemClickListener() != null) {
                    getItemClickListener().onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        // `bindData` fetches the item again using the holder's adapter position rather than the
        // `position` argument.
        holder.bindData(holder.getAdapterPosition());
    }

    @Override
    public String getEmptyText() {
        return "没有更多";
    }

    @Override
    public boolean isShowNoMore() {
        return true;
    }

    /**
     * Holds references to the views of all four layouts; `findViewById` returns null for views the
     * inflated layout lacks, which is why `bindData` touches only the views that belong to the
     * item's type. As an `ExpandableItem` it hands the root and arrow views to the shared manager.
     */
    public class ViewHolder extends BaseRecyclerAdapter.BaseViewHolder implements View.OnClickListener, ExpandableItem {
        private final ConstraintLayout rootView;
        private final TextView chineseView;
        private final WordInputEditView inputView;
        private final VolumeView volumeView;
        private final TextView enPhoneticView, usaPhoneticView, partOfSpeechView;
        private final TextView wordView, wordDetailView;
        private final ImageView arrowView;
        private final TextView optionAView, optionBView, optionCView;
        private final ConstraintLayout topView;
        private final TextView wordAboveView, wordEndView, selectOneView, selectTwoView;
        /**
         * The width the layout gives the ending view, kept so type 7 can restore it after a bind
         * that replaced it with a text-based width; it is 0 when the layout has no such view.
         */
        private final int wordEndWidth;
        private final LinearLayout removeLayout;
        private final SlideItemLayout slideItemLayout;
        private final SlideContentLayout slideContentLayout;

        public ViewHolder(View view) {
            super(view);
            slideItemLayout = view.findViewById(R.id.slideItemLayout);
            slideContentLayout = view.findViewById(R.id.slideContentLayout);
            removeLayout = (LinearLayout) view.findViewById(R.id.llActionRemove);
            rootView = view.findViewById(R.id.consRootView);
            topView = view.findViewById(R.id.consTopView);
            wordView = view.findViewById(R.id.tvWord);
            wordDetailView = view.findViewById(R.id.tvWordDetail);
            inputView = view.findViewById(R.id.editInputWord);
            enPhoneticView = view.findViewById(R.id.tvEnPhoneticSymbols);
            usaPhoneticView = view.findViewById(R.id.tvUsaPhoneticSymbols);
            partOfSpeechView = view.findViewById(R.id.tvPartOfSpeech);
            chineseView = view.findViewById(R.id.tvChinese);
            volumeView = (VolumeView) view.findViewById(R.id.volumeView);
            optionAView = view.findViewById(R.id.tv_optionA);
            optionBView = view.findViewById(R.id.tv_optionB);
            optionCView = view.findViewById(R.id.tv_optionC);
            wordAboveView = view.findViewById(R.id.tvWordAbove);
            wordEndView = view.findViewById(R.id.tvWordEnd);
            wordEndWidth = wordEndView != null ? wordEndView.getLayoutParams().width : 0;
            selectOneView = view.findViewById(R.id.tvSelectOne);
            selectTwoView = view.findViewById(R.id.tvSelectTwo);
            arrowView = view.findViewById(R.id.imageArrow);
            // Taps on the top area and on the whole row go to the same handler, which closes open
            // slides and toggles expansion.
            topView.setOnClickListener(this);
            rootView.setOnClickListener(this);
        }

        @Override
        public View getRootView() {
            return rootView;
        }

        @Override
        public View getArrowView() {
            return arrowView;
        }

        /**
         * A type can pass through several of the blocks below. For example, type 1 gets the
         * spelling block, the phonetic and audio block and the Chinese-meaning block. Each block
         * writes the views it uses, so recycled holders lose text left over from an earlier item.
         */
        public void bindData(int position) {
            WordTest word = getItems().get(position);
            int questions = word.getQuestions();
            // For spelling questions the input box shows the user's own spelling. Letters that
            // differ from the correct answer are coloured red using the position array from
            // `compareLetters`, and the part of speech is shown with a trailing dot.
            if (questions == 1) {
                String userAnswer = word.getUserAnswer();
                int answerWidth = AppUtils.getDimensionPixelSize(R.dimen.x16);
                int spaceWidth = AppUtils.getDimensionPixelSize(R.dimen.x2);
                // The input box is sized to fit one letter cell per character of the user's answer
                // and a gap between neighbours. For a 5-letter answer with cell width w and gap g the
                // width is 5w + 4g.
                int inputWidth = userAnswer.length() * answerWidth + (userAnswer.length() - 1) * spaceWidth;
                inputView.getLayoutParams().width = inputWidth;
                // The number of letter cells follows the answer length, and `requestLayout` is
                // needed because the width was written straight into the existing layout params,
                // which by itself does not trigger a new layout pass.
                inputView.setFigures(userAnswer.length());
                inputView.requestLayout();
                inputView.setText(userAnswer);
                inputView.setHighlight(compareLetters(userAnswer, word.getAnswer()), AppUtils.getColor(R.color.line_border_red_color));
                partOfSpeechView.setText(word.getPart_Of_Speech() + ".");
            }

            // Phonetic symbols are wrapped in slashes, for example "ab" becomes "/ab/", and
            // cleared when missing. The volume icon is hidden when the item has no audio file
            // name.
            if (questions == 1 || questions == 2) {
                String enPhonetic = word.getEn_Phonetic_Symbol();
                String usaPhonetic = word.getUsa_Phonetic_Symbol();
                if (!TextUtils.isEmpty(enPhonetic)) {
                    enPhoneticView.setText("/" + word.getEn_Phonetic_Symbol() + "/");
                } else {
                    enPhoneticView.setText("");
                }
                if (!TextUtils.isEmpty(usaPhonetic)) {
                    usaPhoneticView.setText("/" + word.getUsa_Phonetic_Symbol() + "/");
                } else {
                    usaPhoneticView.setText("");
                }
                if (TextUtils.isEmpty(word.getEn_Audio_File())) {
                    volumeView.setVisibility(View.GONE);
                } else {
                    volumeView.setVisibility(View.VISIBLE);
                }
                // A tap sends code 1 to the listener, and only then starts the volume animation
                // after 200 ms.
                volumeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (actionListener != null) {
                            actionListener.onPageChanged(1, getAdapterPosition());
                            volumeView.startVolumeAnimationDelayed(200);
                        }

                    }
                });
            }

            // Types 1 and 7 show the item's Chinese meaning, while types 3 and 5 below reuse the
            // same view for the subject text.
            if (questions == 1 || questions == 7) {
                String chinese = word.getChinese();
                chineseView.setText(chinese);
            }

            if (questions == 5 || questions == 3) {
                String chinese = word.getSubject();
                chineseView.setText(chinese);
            }
            // Type 4 colours the last occurrence of the highlight text inside the subject. For
            // subject "abcab" and highlight "ab", `lastIndexOf` gives 3, so characters 3 to 5 are
            // coloured. A missing highlight becomes "", and a highlight that is not found gives
            // -1, which is moved to 0 so the span starts at the beginning.
            if (questions == 4) {
                String chinese = word.getSubject();
                String highLight = word.getHighLight();
                if (TextUtils.isEmpty(highLight)) highLight = "";
                if (!TextUtils.isEmpty(chinese)) {
                    int index = chinese.lastIndexOf(highLight);
                    index = index < 0 ? 0 : index;
                    SpannableString ss = new SpannableString(chinese);
                    ss.setSpan(new ForegroundColorSpan(AppUtils.getColor(R.color.app_main_color)), index, index + highLight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    chineseView.setText(ss);
                }
            }

            // The multiple-choice types list options A, B and C. The correct letter gets a green
            // border and theme-coloured text, and the user's different pick turns red while the
            // remaining option goes grey. Only those combinations restyle the other two options;
            // when the user's letter matches none of them, only the correct option is styled.
            if (questions == 2 || questions == 3 || questions == 4 || questions == 5 || questions == 6) {
                String userAnswer = word.getUserAnswer();
                String answer = word.getAnswer();
                String answerA = word.getAnswerA();
                String answerB = word.getAnswerB();
                String answerC = word.getAnswerC();
                optionAView.setText("A.".concat(answerA));
                optionBView.setText("B.".concat(answerB));
                optionCView.setText("C.".concat(answerC));
                if (answer.equals("A")) {
                    optionAView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_corner_border_green));
                    optionAView.setTextColor(AppUtils.getColor(R.color.line_border_app_theme_color));
                    if (userAnswer.equals("B")) {
                        optionBView.setTextColor(AppUtils.getColor(R.color.line_border_red_color));
                        optionBView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_corner_border_red));
                        optionCView.setTextColor(AppUtils.getColor(R.color.item_black_text_color_daylight));
                        optionCView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_corner_border_grey));
                    } else if (userAnswer.equals("C")) {
                        optionCView.setTextColor(AppUtils.getColor(R.color.line_border_red_color));
                        optionCView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_corner_border_red));
                        optionBView.setTextColor(AppUtils.getColor(R.color.item_black_text_color_daylight));
                        optionBView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_corner_border_grey));

                    }
                } else if (answer.equals("B")) {
                    optionBView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_corner_border_green));
                    optionBView.setTextColor(AppUtils.getColor(R.color.line_border_app_theme_color));
                    if (userAnswer.equals("A")) {
                        optionAView.setTextColor(AppUtils.getColor(R.color.line_border_red_color));
                        optionAView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_corner_border_red));
                        optionCView.setTextColor(AppUtils.getColor(R.color.item_black_text_color_daylight));
                        optionCView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_corner_border_grey));
                    } else if (userAnswer.equals("C")) {
                        optionCView.setTextColor(AppUtils.getColor(R.color.line_border_red_color));
                        optionCView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_corner_border_red));
                        optionAView.setTextColor(AppUtils.getColor(R.color.item_black_text_color_daylight));
                        optionAView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_corner_border_grey));
                    }
                } else if (answer.equals("C")) {
                    optionCView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_corner_border_green));
                    optionCView.setTextColor(AppUtils.getColor(R.color.line_border_app_theme_color));
                    if (userAnswer.equals("A")) {
                        optionAView.setTextColor(AppUtils.getColor(R.color.line_border_red_color));
                        optionAView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_corner_border_red));
                        optionBView.setTextColor(AppUtils.getColor(R.color.item_black_text_color_daylight));
                        optionBView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_corner_border_grey));
                    } else if (userAnswer.equals("B")) {
                        optionBView.setTextColor(AppUtils.getColor(R.color.line_border_red_color));
                        optionBView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_corner_border_red));
                        optionAView.setTextColor(AppUtils.getColor(R.color.item_black_text_color_daylight));
                        optionAView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_corner_border_grey));
                    }
                }
            }
            // Type 7 shows a word with one part left blank, where "_" in the subject marks the
            // blank. The user's answer and the spell word each hold two parts split at their last
            // comma. Where the last underscore sits decides whether the user's chosen part is
            // drawn before or after the remaining text.
            if (questions == 7) {
                partOfSpeechView.setText(word.getPart_Of_Speech() + ".");
                String answerWord = word.getUserAnswer();
                String word2 = word.getSubject();
                int index = word2.lastIndexOf("_");
                String wordEnd = "";
                String wordAbove = "";
                // The chosen part is always drawn in red. When the subject has no underscore,
                // neither branch below runs, and both the prefix and the ending stay empty.
                wordEndView.setTextColor(AppUtils.getColor(R.color.line_border_red_color));
                if (index == 0) {
                    // Blank at the start: the rest of the subject follows the chosen part. The
                    // opposite `RIGHT_OF` rule is cleared first because recycled rows may carry it
                    // from the other branch, and two views placed right of each other would form a
                    // circular layout rule. Width is estimated as text size times the length of
                    // the rest of the subject. The chosen part is what precedes the user answer's
                    // last comma, so "re,do" gives "re".
                    wordAbove = word2.substring(1, word2.length());
                    ((RelativeLayout.LayoutParams) wordEndView.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, 0);
                    ((RelativeLayout.LayoutParams) wordAboveView.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, R.id.tvWordEnd);
                    wordEndView.getLayoutParams().width = (int) (wordEndView.getTextSize() * wordAbove.length());
                    wordEnd = answerWord.substring(0, answerWord.lastIndexOf(","));
                    wordEndView.setText(wordEnd);
                } else if (index > 0) {
                    // Blank after a prefix: the text before the underscore comes first and the
                    // chosen part follows it. The stored layout width is restored in place of the
                    // estimate, and the chosen part is taken after the last comma, so "re,do"
                    // gives "do".
                    wordAbove = word2.substring(0, index);
                    ((RelativeLayout.LayoutParams) wordAboveView.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, 0);
                    ((RelativeLayout.LayoutParams) wordEndView.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, R.id.tvWordAbove);
                    wordEndView.getLayoutParams().width = wordEndWidth;
                    wordEnd = answerWord.substring(answerWord.lastIndexOf(",") + 1, answerWord.length());
                    wordEndView.setText(wordEnd);
                }
                wordAboveView.setText(wordAbove);

                // The two choices come from splitting the spell word at its last comma, so "ab,cd"
                // gives "ab" and "cd". Whichever equals the user's chosen part is marked red and
                // the other gets a normal black border. When the chosen part matches the first
                // choice, the first is red; otherwise the second is red, including when the chosen
                // part is empty.
                String twoAnswer = word.getSpellWord();
                String answerOne = twoAnswer.substring(0, twoAnswer.lastIndexOf(","));
                String answerTwo = twoAnswer.substring(twoAnswer.lastIndexOf(",") + 1, twoAnswer.length());
                selectOneView.setText(answerOne);
                selectTwoView.setText(answerTwo);
                if (wordEnd.equals(answerOne)) {
                    selectOneView.setTextColor(AppUtils.getColor(R.color.line_border_red_color));
                    selectOneView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_corner_border_red));
                    selectTwoView.setTextColor(AppUtils.getColor(R.color.textColorNormal));
                    selectTwoView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_circle_corner_border_black));
                } else {
                    selectTwoView.setTextColor(AppUtils.getColor(R.color.line_border_red_color));
                    selectTwoView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_corner_border_red));
                    selectOneView.setTextColor(AppUtils.getColor(R.color.textColorNormal));
                    selectOneView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_circle_corner_border_black));
                }

            }
            // This view may be absent from the inflated layout. A tap sends code 2 with the
            // position and then closes every slid-open row, but only when a listener is set.
            if (removeLayout != null) {
                removeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            actionListener.onPageChanged(2, getAdapterPosition());
                            slideController.closeAll();
                        }
                    }
                });
            }
            // The slide settings and listener are set again on every bind because holders are
            // recycled between items.
            slideItemLayout.setSlidingType(SlideItemLayout.SlidingType.Close);
            slideItemLayout.setSlideDirection(SlideItemLayout.SlideDirection.Right);
            // Only the opened callback acts, registering this row's layout with the shared manager
            // so that a later `closeAll` can close it.
            slideItemLayout.setOnSlidingItemListener(new SlideItemListener() {
                @Override
                public void onSlideStart(SlideItemLayout slideItemLayout) {

                }

                @Override
                public void onSliding(SlideItemLayout slideItemLayout) {

                }

                @Override
                public void onClosed(SlideItemLayout slideItemLayout) {

                }

                @Override
                public void onOpened(SlideItemLayout slideItemLayout) {
                    slideController.getSlideItemSet().add(ViewHolder.this.slideItemLayout);
                }
            });
            // The listener is set on the shared manager, so each bind replaces the one set before;
            // every bind installs the same arrow swap anyway. The view it receives is cast to
            // `ImageView` and switches between the plain and the green down arrow.
            expandManager.bind(this, position);
            expandManager.setOnExpandableListener(new ExpandableManager.ExpandableListener() {
                @Override
                public void onCollapsed(View view) {
                    ImageView imageView = (ImageView) view;
                    imageView.setImageResource(R.drawable.ic_down_arrow);
                }

                @Override
                public void onExpanded(View view) {
                    ImageView imageView = (ImageView) view;
                    imageView.setImageResource(R.drawable.ic_down_green_arrow);
                }
            });
        }

        /**
         * 功能:逐个位置比较两个字符串的字母
         *
         * @param source 源字符串
         * @param compar 被比较的字符串
         * @return 每个位置字母相同时为-1,不同时为该位置的下标
         */
        public int[] compareLetters(String source, String compar) {
            // The result is as long as compar, the correct answer, and source is indexed at the
            // same positions; positions past the end of source count as different. For
            // example, "cut" against "cat" gives [-1, 1, -1].
            int[] coord = new int[compar.length()];
            // The loop runs over the correct answer only, so extra letters the user typed beyond
            // its length are not reported.
            for (int i = 0; i < compar.length(); i++) {
                char compar_char = compar.charAt(i);
                char source_char = i < source.length() ? source.charAt(i) : 0;
                if (compar_char == source_char)
                    coord[i] = -1;
                else
                    coord[i] = i;
            }
            return coord;
        }

        @Override
        public void onClick(View v) {
            // Open slides are closed before the toggle, so expanding a row never leaves another
            // row slid open.
            slideController.closeAll();
            expandManager.toggle(this);
        }
    }
}
