/*
 * Shows the text of one practice step. The arguments give the step, part code, question code and
 * page position. onDataLoaded turns these into the text file path and hands it to the
 * OralPresenter for parsing, and showNotice lays out the text it receives. The part code and
 * position together pick the folder, whether the text is URL-decoded and which pieces are shown.
 * onDataLoaded needs the fields set by initListeners and the presenter made in initPresenters.
 */
package app.branovia.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.wh.listen.talk.R;
import com.wh.listen.talk.bean.QuestionInfo;

import app.ui.dialog.AppFragment;
import app.util.TextFormatUtil;
import app.branovia.config.BranoViaConfig;
import app.listen.talk.file.TalkFileUtils;
import app.listen.talk.callback.PracticeView;
import app.talk.presenter.OralPresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuestionTextFragment extends AppFragment implements PracticeView {

    private TextView questionText;
    private QuestionInfo.PartInfo.StepInfo step;
    private OralPresenter presenter;
    private String txtPath;
    private String qCode;
    private String qPart;
    private int position;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_listen_talk_question_pager_text;
    }

    @Override
    public void onViewInflated(View root) {
        questionText = root.findViewById(R.id.tvQuestionText);
    }

    @Override
    public void initListeners() {
        // The keys are Step, QPart, QCode and Position; without a bundle the fields stay null and
        // position stays 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            step = bundle.getParcelable("Step");
            qPart = bundle.getString("QPart");
            qCode = bundle.getString("QCode");
            position = bundle.getInt("Position");
        }
    }

    @Override
    public void initData(Bundle bundle) {

    }

    @Override
    public void onDataLoaded() {
        txtPath = step.getTxtPath();
        String folder = TalkFileUtils.getFilePath(qPart, qCode).concat(File.separator);
        // Part "4" keeps its three sections in subfolders chosen by position: 0–7 use partA, 8–19
        // use partB, and 20 and up use partC. Position 12 therefore reads folder/partB/ plus the
        // step's text path.
        if("4".equals(qPart)) {
            if (position < 8) {
                folder = folder.concat(BranoViaConfig.partAFolderName).concat(File.separator);
            } else if (position < 20) {
                folder = folder.concat(BranoViaConfig.partBFolderName).concat(File.separator);
            } else {
                folder = folder.concat(BranoViaConfig.partCFolderName).concat(File.separator);
            }
        }
        String filePath = folder.concat(txtPath);
        presenter.parseResultFile(filePath);
    }

    @Override
    public void loadDataInBackground() {

    }

    @Override
    public void onReset() {
        // Both messages go through the host activity rather than the text view.
        activity.showMessage(null, "数据为空");
    }

    @Override
    public void showSentence(String sentence) {
        activity.showMessage(null, sentence);
    }

    @Override
    public void showNotice(String notice) {
        // The font asset is loaded again on each call.
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(),
                "font/LinLibertine_R.ttf");
        questionText.setTypeface(typeface);
        // Part "2" text is always URL-decoded, and part "4" text only for positions 8–19, the
        // range that maps to partB; other parts are used as received.
        if("2".equals(qPart)) {
            notice = TextFormatUtil.urlDecode(notice);
        } else if("4".equals(qPart)) {
            if (position>=8 && position<20) {
                notice = TextFormatUtil.urlDecode(notice);
            }
        }
        // Empty pieces are dropped, so "a$$$$$$b" splits into a, an empty string and b, and only a
        // and b are kept.
        String[] array = notice.split(BranoViaConfig.textSeparator);
        List<String> listNotice = new ArrayList<>();
        for (String content:array) {
            if (!TextUtils.isEmpty(content)) {
                listNotice.add(content);
            }
        }

        // Cleared first because every later branch either sets the text or appends to it.
        questionText.setText("");
        // Part "2" positions 3–5 show only the fourth piece, and positions 7–11 show the first two
        // pieces on separate lines. Part "4" uses the same rules shifted by 8 (11–13 and 15–19).
        // These cases need at least four or two pieces and return before the general loop.
        if ("2".equals(qPart)) {
            if (position == 3 || position==4 || position == 5) {
                questionText.setText(listNotice.get(3));
                return;
            } else if (position == 7 || position==8 || position==9 || position == 10 || position == 11) {
                questionText.setText(listNotice.get(0).concat("\n").concat(listNotice.get(1)));
                return;
            }
        } else if("4".equals(qPart)) {
            if (position == 11 || position==12 || position == 13) {
                questionText.setText(listNotice.get(3));
                return;
            } else if (position == 15 || position==16 || position==17 || position == 18 || position == 19) {
                questionText.setText(listNotice.get(0).concat("\n").concat(listNotice.get(1)));
                return;
            }
        }
        // Every other case prints one piece per line. For part "3" positions 1 and 5, and part "4"
        // positions 21 and 25, the second piece gets an extra blank line after it. A part code
        // other than 1–4 leaves the view empty.
        for (int i = 0; i < listNotice.size(); i++) {
            String notic = listNotice.get(i);
            if ("1".equals(qPart)) {
                questionText.append(notic + "\n");
            } else if ("2".equals(qPart)) {
                questionText.append(notic + "\n");
            } else if ("3".equals(qPart)) {
                if ((1==position) || (5==position)) {
                    if (i == 1) {
                        questionText.append(notic + "\n\n");
                    } else {
                        questionText.append(notic + "\n");
                    }
                } else {
                    questionText.append(notic + "\n");
                }
            } else if ("4".equals(qPart)) {
                if ((position<8)) {
                    questionText.append(notic + "\n");
                } else if ((position>=8 && position<20)) {
                    questionText.append(notic + "\n");
                } else if ((21==position) || (25==position)) {
                    if (i == 1) {
                        questionText.append(notic + "\n\n");
                    } else {
                        questionText.append(notic + "\n");
                    }
                } else {
                    questionText.append(notic + "\n");
                }
            }
        }
    }

    /**
     * The remaining PracticeView callbacks are empty on this page.
     */
    @Override
    public void showAnswer(int index, String question, String answer, Map<String, String> sentences) {

    }

    @Override
    public void setStepText(int current, String ucode) {

    }

    @Override
    public void initPresenters() {
        // The presenter is attached with this fragment as its view, and onDataLoaded calls it.
        presenter = new OralPresenter(activity);
        attachPresenter(presenter, this);
    }

    @Override
    public void showHint(String msg, String method) {

    }
}
