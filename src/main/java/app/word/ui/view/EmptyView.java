/*
 * Marker view with no callbacks of its own beyond View2.
 */
package app.word.ui.view;

import app.mvp.view.View2;

public interface EmptyView extends View2 {
}
