/*
 * Declares one callback that posts an action pairing a fragment with an integer type.
 */
package app.ixritix.view;

import androidx.fragment.app.Fragment;

import app.mvp.view.View2;

public interface ActionView extends View2{
	
	void postActionEvent(Fragment fragment, int type);
	
}
