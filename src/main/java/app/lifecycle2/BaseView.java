package app.lifecycle2;

/**
 * A screen of a view/presenter pair; the presenter hands itself to its view when it is created.
 */
public interface BaseView<T> {
    void setPresenter(T presenter);
}
