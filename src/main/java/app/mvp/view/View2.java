package app.mvp.view;

/**
 * MVPView 基础接口
 */
public interface  View2 {
}
