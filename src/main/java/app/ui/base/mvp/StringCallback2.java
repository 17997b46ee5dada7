/*
 * View2 callback that receives a single string result through onResult.
 */
package app.ui.base.mvp;

import app.mvp.view.View2;

public interface StringCallback2 extends View2 {

    void onResult(String result);
}
