/*
 * List view contract whose rows are ListenSpecialType.TableBean items; it declares no methods of
 * its own.
 */
package listen.special.view;

import app.mvp.view.ListView2;

import com.wh.listen.special.bean.ListenSpecialType;

public interface ListenSpecialTypeView extends ListView2<ListenSpecialType.TableBean> {
}
