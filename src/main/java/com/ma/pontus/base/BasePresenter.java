package com.ma.pontus.base;

/**
 * A presenter of the MVP pairs. Its view calls start on every onResume.
 */
public interface BasePresenter {
    void start();
}
