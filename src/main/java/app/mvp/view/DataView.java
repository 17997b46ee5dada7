package app.mvp.view;

/**
 * 泛型用法
 */
public interface DataView<M> extends View2 {
    /**
     * 使用泛型可用于不同的实体类数据显示
     */
    void showData(M result,String msg);

    }
