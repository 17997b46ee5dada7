/*
 * Empty marker type that bounds the model parameter of BasePresenter.
 */
package app.mvp.model;

public interface Model {
}
