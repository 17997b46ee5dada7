/*
 * Mutable bean whose accessors do not match its field names: getWord and setWord use content,
 * getStartIndex and getEndIndex use the offsets, and getTestWord and setTestWord use answer.
 */
package app.ixritix.ui;

/**
 * Plain holder for one word: its text, answer state, start and end offsets, and answer.
 */
public class WordInfo {
    private String content;
    private int state;
    private int startOffset;
    private int endOffset;
    private String answer;
    /**
     * Stays -1 until setIndex is called; the other ints start at 0 and the strings at null.
     */
    private int index = -1;

    public String getWord() {
        return content;
    }

    public int getStartIndex() {
        return startOffset;
    }

    public int getState() {
        return state;
    }

    public int getEndIndex() {
        return endOffset;
    }

    public int getIndex() {
        return index;
    }

    public String getTestWord() {
        return answer;
    }

    public void setWord(String content) {
        this.content = content;
    }

    public void setStartIndex(int startOffset) {
        this.startOffset = startOffset;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setEndIndex(int endOffset) {
        this.endOffset = endOffset;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTestWord(String answer) {
        this.answer = answer;
    }
}
