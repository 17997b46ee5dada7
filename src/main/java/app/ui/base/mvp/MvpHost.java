/*
 * Abstract base for classes that act as a View2, adding no members of its own.
 */
package app.ui.base.mvp;

import app.mvp.view.View2;

public abstract class MvpHost implements View2 {
}
