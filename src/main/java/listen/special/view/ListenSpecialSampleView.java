/*
 * List view contract whose rows are ListenSpecialSample.TableBean items; it declares no methods of
 * its own.
 */
package listen.special.view;

import app.mvp.view.ListView2;

import com.wh.listen.special.bean.ListenSpecialSample;

public interface ListenSpecialSampleView extends ListView2<ListenSpecialSample.TableBean> {
}
