package app.ixritix.ui;

/**
 * Plain holder for one word: its text, width, start and end offsets, and answer.
 */
public class WordInfo {
    private String content;
    private int width;
    private int startOffset;
    private int endOffset;
    private String answer;
    /**
     * Stays -1 until setIndex is called.
     */
    private int index = -1;

    public String getContent() {
        return content;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getWidth() {
        return width;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public int getIndex() {
        return index;
    }

    public String getAnswer() {
        return answer;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setEndOffset(int endOffset) {
        this.endOffset = endOffset;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
