/*
 * Stand-in for the PDF view of AndroidPdfViewer (com.github.barteksc.pdfviewer), whose renderer
 * needs a native library that has no build for this machine. Only what ManualView calls: it opens
 * the asset, counts its pages, reports page changes and scrolling, and draws a plain placeholder
 * page (no PDF content).
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    private static final String TAG = "PDFView";
    // A page object of the document ("/Type /Pages" is the page tree, not a page).
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPageChangeListener mOnPageChangeListener;
    private OnPageScrollListener mOnPageScrollListener;
    private boolean mSwipeEnabled = true;
    private boolean mSwipeHorizontal;
    private int mSpacing;
    private int mPageCount;
    private int mCurrentPage;
    // Scroll position through the document, in pixels; one page is one view height (or width).
    private float mOffset;
    private float mLastTouch;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    public class Configurator {
        private final String mAssetName;
        private OnPageChangeListener mPageChange;
        private OnPageScrollListener mPageScroll;
        private boolean mSwipe = true;
        private boolean mHorizontal;
        private int mPageSpacing;

        private Configurator(String assetName) {
            mAssetName = assetName;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            mPageChange = listener;
            return this;
        }

        public Configurator onPageScroll(OnPageScrollListener listener) {
            mPageScroll = listener;
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            mSwipe = enable;
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            mHorizontal = horizontal;
            return this;
        }

        /**
         * These five setters return the configurator without keeping their argument, unlike
         * AndroidPdfViewer, where they set double-tap zoom, annotation drawing, the password for
         * an encrypted file, the scroll handle and antialiasing.
         */
        public Configurator enableDoubletap(boolean enable) {
            return this;
        }

        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        public Configurator password(String password) {
            return this;
        }

        public Configurator scrollHandle(Object scrollHandle) {
            return this;
        }

        public Configurator enableAntialiasing(boolean enable) {
            return this;
        }

        public Configurator spacing(int spacing) {
            mPageSpacing = spacing;
            return this;
        }

        /**
         * Opens the asset and counts its pages, then shows the first page.
         */
        public void load() {
            mOnPageChangeListener = mPageChange;
            mOnPageScrollListener = mPageScroll;
            mSwipeEnabled = mSwipe;
            mSwipeHorizontal = mHorizontal;
            mSpacing = mPageSpacing;
            // Pages are counted here on the calling thread, so onPageChanged fires before load
            // returns; the library decodes the document in the background and calls its listeners
            // later.
            mPageCount = countPages(mAssetName);
            mCurrentPage = 0;
            mOffset = 0;
            if (mPageCount > 0 && mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageChanged(0, mPageCount);
            }
            invalidate();
        }
    }

    private int countPages(String assetName) {
        try (InputStream in = getContext().getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            Matcher matcher = PAGE.matcher(new String(out.toByteArray(), StandardCharsets.ISO_8859_1));
            int count = 0;
            while (matcher.find()) {
                count++;
            }
            return count;
        } catch (IOException e) {
            Log.e(TAG, "cannot open " + assetName + ": " + e);
            return 0;
        }
    }

    private float pageSize() {
        // The spacing is added as raw pixels, while the library's spacing setter takes dp and
        // converts it.
        return (mSwipeHorizontal ? getWidth() : getHeight()) + mSpacing;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mSwipeEnabled || mPageCount == 0) {
            return false;
        }
        float position = mSwipeHorizontal ? event.getX() : event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouch = position;
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollBy(mLastTouch - position);
                mLastTouch = position;
                return true;
            default:
                return true;
        }
    }

    private void scrollBy(float delta) {
        float max = (mPageCount - 1) * pageSize();
        mOffset = Math.max(0, Math.min(max, mOffset + delta));
        int page = pageSize() > 0 ? Math.round(mOffset / pageSize()) : 0;
        if (mOnPageScrollListener != null) {
            mOnPageScrollListener.onPageScrolled(page, max > 0 ? mOffset / max : 0);
        }
        if (page != mCurrentPage) {
            mCurrentPage = page;
            if (mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageChanged(page, mPageCount);
            }
        }
        invalidate();
    }

    /**
     * A white sheet with a grey border and its page number.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.LTGRAY);
        if (mPageCount == 0) {
            return;
        }
        float margin = 24;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(margin, margin, getWidth() - margin, getHeight() - margin, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.GRAY);
        canvas.drawRect(margin, margin, getWidth() - margin, getHeight() - margin, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextSize(36);
        mPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("Page " + (mCurrentPage + 1) + " / " + mPageCount, getWidth() / 2f, getHeight() / 2f, mPaint);
    }
}
