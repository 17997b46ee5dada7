/*
 * A grade label with a selection flag that can be passed through a Parcel. Only the grade string
 * is written, so a bean read back from a Parcel always has isSelected false.
 */
package com.wh.teacher.homework.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class GradeBean implements Parcelable {
    /**
     * Rebuilds beans through the Parcel constructor and sizes arrays for typed parcel reads.
     */
    public static final Creator<GradeBean> CREATOR = new Creator<GradeBean>() {

        @Override
        public GradeBean createFromParcel(Parcel source) {
            return new GradeBean(source);
        }

        @Override
        public GradeBean[] newArray(int size) {
            return new GradeBean[size];
        }
    };
    private String grade;
    /**
     * Selection state for display only; it is not written to the Parcel.
     */
    private boolean isSelected = false;

    public GradeBean() {

    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * The write order must match the Parcel constructor, and both handle exactly one string.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(grade);
    }

    public GradeBean(Parcel in) {
        grade = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
