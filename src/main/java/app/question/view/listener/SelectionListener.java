package app.question.view.listener;

/**
 * <pre>
 *     desc   : 选择改变监听器
 * </pre>
 */
public interface SelectionListener {
    void onSelected(int id);
}
