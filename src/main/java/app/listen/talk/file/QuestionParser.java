/*
 * Builds a QuestionInfo tree from a question XML file in one pass of a pull parser. A root holds
 * parts, and each part holds steps. Local variables track the open part, the open step and their
 * lists. A START_TAG creates an object or fills a field of the open step, and the matching END_TAG
 * attaches the finished object to its parent list. parseFile wraps the stream parser and turns any
 * failure into a null result. fromXml is a separate XStream path that maps a whole XML string onto
 * annotated classes.
 */
package app.listen.talk.file;

import android.text.TextUtils;
import android.util.Xml;

import com.thoughtworks.xstream.XStream;
import com.wh.listen.talk.bean.QuestionInfo;

import app.xml.XmlDriver;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**听说题目加载。
 */
public class QuestionParser {

    //解析流。
    public static QuestionInfo parseStream(InputStream in) throws Exception {
        // 获取解析xml的解析器
        XmlPullParser parser = Xml.newPullParser();
        // 给解析器设置参数
        parser.setInput(in, "utf-8");
        // name is null for text and document events, but it is only compared inside the START_TAG
        // and END_TAG branches, where the parser always gives a name.
        String name;
        QuestionInfo rootInfo = new QuestionInfo();
        QuestionInfo.PartInfo partInfo= null;
        List<QuestionInfo.PartInfo> partInfoList= null;
        QuestionInfo.PartInfo.StepInfo stepInfo = null;
        List<QuestionInfo.PartInfo.StepInfo> stepInfoList = null;
        // 获取解析的事件类型
        int eventType = parser.getEventType();

        // Each parser.nextText() below consumes the element's text and leaves the parser on its
        // END_TAG, so the parser.next() at the bottom of the loop moves past that element.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            // 当前节点名称
            name = parser.getName();
            // 根据事件类型进行判断
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT: {
                    // The list is made on the first event. After the root END_TAG sets it to null,
                    // any later part is built but never added.
                    partInfoList = new ArrayList<QuestionInfo.PartInfo>();
                    break;
                }
                case XmlPullParser.START_TAG: {
                    if (name.equals("part")) {
                        partInfo = new QuestionInfo.PartInfo();
                        // The title is the part's first attribute by position, whatever that
                        // attribute is called.
                        String partTitle = parser.getAttributeValue(0);
                        partInfo.setTitle(partTitle);
                        stepInfoList=new ArrayList<QuestionInfo.PartInfo.StepInfo>();
                    } else if (name.equals("step")) {
                        stepInfo = new QuestionInfo.PartInfo.StepInfo();
                    } else if (name.equals("title")) {
                        // Step fields outside an open step are still read, so the parser advances,
                        // but their text is dropped.
                        String text = parser.nextText();
                        if(stepInfo!=null)
                        stepInfo.setTitle(text);
                    } else if (name.equals("type")) {
                        String text = parser.nextText();
                        if(stepInfo!=null)
                            stepInfo.setType(text);
                    } else if (name.equals("timeout")) {
                        String text = parser.nextText();
                        if(stepInfo!=null)
                            stepInfo.setTimeout(text);
                    } else if (name.equals("txtPath")) {
                        String text = parser.nextText();
                        if(stepInfo!=null)
                            stepInfo.setTxtPath(text);
                    } else if (name.equals("wavPath")) {
                        String text = parser.nextText();
                        if(stepInfo!=null)
                            stepInfo.setWavPath(text);
                    } else if (name.equals("videoPath")) {
                        String text = parser.nextText();
                        if(stepInfo!=null)
                            stepInfo.setVideoPath(text);
                    }  else if (name.equals("prepareBTimes")) {
                        String text = parser.nextText();
                        // Only the two time fields have their newlines removed and are trimmed;
                        // for example "\n 30 \n" becomes "30". The other fields keep their raw
                        // text.
                        if(!TextUtils.isEmpty(text))
                        text=text.replaceAll("\n", "").trim();
                        if(stepInfo!=null)
                            stepInfo.setPrepareBTimes(text);
                    } else if (name.equals("prepareATimes")) {
                        String text = parser.nextText();
                        if(!TextUtils.isEmpty(text))
                        text=text.replaceAll("\n", "").trim();
                        if(stepInfo!=null)
                            stepInfo.setPrepareATimes(text);
                    } else if (name.equals("prepareBTxt")) {
                        String text = parser.nextText();
                        if(stepInfo!=null)
                            stepInfo.setPrepareBTxt(text);
                    } else if (name.equals("prepareATxt")) {
                        String text = parser.nextText();
                        if(stepInfo!=null)
                            stepInfo.setPrepareATxt(text);
                    } else if (name.equals("playTxt")) {
                        String text = parser.nextText();
                        if(stepInfo!=null)
                            stepInfo.setPlayTxt(text);
                    } else if (name.equals("pauseTxt")) {
                        String text = parser.nextText();
                        if(stepInfo!=null)
                            stepInfo.setPauseTxt(text);
                    } else if (name.equals("textPath")) {
                        String text = parser.nextText();
                        if(stepInfo!=null)
                            stepInfo.setTextPath(text);
                    } else if (name.equals("answerTxt")) {
                        String text = parser.nextText();
                        if(stepInfo!=null)
                            stepInfo.setAnswerTxt(text);
                    } else if (name.equals("answerPath")) {
                        String text = parser.nextText();
                        if(stepInfo!=null)
                            stepInfo.setAnswerPath(text);
                    }
                    break;
                }
                case XmlPullParser.END_TAG: {
                    // QuestionInfo only receives its parts when the closing root tag is seen; a
                    // file cut off before it leaves the parts unset.
                    if (name.equals("root")) {
                        rootInfo.setPartInfos(partInfoList);
                        partInfoList = null;
                    } else if (name.equals("part")) {
                        // Once the steps are handed over, stepInfoList is set to null, so a step
                        // that closes after this and before the next part opens is not added and
                        // stepInfo is left as it was.
                        if(partInfo!=null) {
                            partInfo.setStepInfos(stepInfoList);
                            stepInfoList = null;
                        }
                        if(partInfoList!=null) {
                            partInfoList.add(partInfo);
                            partInfo = null;
                        }
                    } else if (name.equals("step")) {
                        if(stepInfoList!=null) {
                            stepInfoList.add(stepInfo);
                            stepInfo = null;
                        }
                    }
                    break;
                }
            }
            // 需要手动的进行下一个解析
            eventType = parser.next();
        }
        return rootInfo;
    }
    /**
     * Returns null if the file is missing or cannot be read, or if parsing throws; the stream is
     * closed in every case.
     */
    public static QuestionInfo parseFile(String xmlPath) {
        QuestionInfo info = null;
        InputStream in = null;
        try {
            in = new FileInputStream(xmlPath);
            info = parseStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        return info;
    }
    //字符串转具体实体类。
    public static <T> T fromXml(Class[] classes, String xmlString) {
        XStream xstream = new XStream(new XmlDriver());
        xstream.processAnnotations(classes);
        return (T) xstream.fromXML(xmlString);
    }
}
