/*
 * Stand-in for the PDF view of AndroidPdfViewer (com.github.barteksc.pdfviewer), whose renderer
 * needs a native library that has no build for this machine. Only what ManualView calls: it opens
 * the asset, counts its pages, reports page changes and scrolling, and draws a plain placeholder
 * page (no PDF content).
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    /**
     * @param page the page now shown, from 0
     */
    void onPageChanged(int page, int pageCount);
}
