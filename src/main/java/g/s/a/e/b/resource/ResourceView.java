/*
 * Resource list callbacks, each carrying an int type that tells which kind of load produced it.
 */
package g.s.a.e.b.resource;

import java.util.List;

import app.common.widget.listener.BaseView;

public interface ResourceView<T> extends BaseView {
    void showEmpty(int type);

    void showResources(int type, List<T> resourceList);

    void showLoadError(int type, String msg);

    void showNoNetwork(int type);
}
