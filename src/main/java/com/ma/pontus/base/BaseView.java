package com.ma.pontus.base;

/**
 * A screen of the MVP pairs. The presenter's constructor hands itself to its view through
 * setPresenter.
 */
public interface BaseView<T> {
    void setPresenter(T presenter);
}
