/*
 * List view contract whose rows are ListenSpecialUnit.TableBean items; it declares no methods of
 * its own.
 */
package listen.special.view;

import app.mvp.view.ListView2;

import com.wh.listen.special.bean.ListenSpecialUnit;

public interface ListenSpecialUnitView extends ListView2<ListenSpecialUnit.TableBean> {
}
