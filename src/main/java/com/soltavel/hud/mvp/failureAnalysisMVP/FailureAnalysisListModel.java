/*
 * Pairs a failure code with its description as two strings, either of which may be null. It sends
 * both through a Parcel, writing code then content and reading them back in that same order.
 */
package com.soltavel.hud.mvp.failureAnalysisMVP;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A failure code read from the car and its description. Parcelable, because FailureAnalysisView
 * carries the list in its arguments Bundle.
 */
public class FailureAnalysisListModel implements Parcelable {
    private String code;
    private String content;

    /**
     * Both fields stay null until their setters are called.
     */
    public FailureAnalysisListModel() {
    }

    /**
     * Must read in the order writeToParcel writes; swapping the two reads would put the
     * description into code.
     */
    protected FailureAnalysisListModel(Parcel in) {
        code = in.readString();
        content = in.readString();
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(content);
    }

    @Override
    public int describeContents() {
        // Returns 0 because neither field holds a file descriptor.
        return 0;
    }

    /**
     * Android finds this static CREATOR field by name to rebuild instances; newArray gives typed
     * arrays when unparcelling a list.
     */
    public static final Creator<FailureAnalysisListModel> CREATOR = new Creator<FailureAnalysisListModel>() {
        @Override
        public FailureAnalysisListModel createFromParcel(Parcel in) {
            return new FailureAnalysisListModel(in);
        }

        @Override
        public FailureAnalysisListModel[] newArray(int size) {
            return new FailureAnalysisListModel[size];
        }
    };
}
