/*
 * Carries a single status string across a Parcel. writeToParcel writes it, and the Parcel
 * constructor, reached through CREATOR, reads it back.
 */
package com.gardavio.eng100.base.utils.pay.alipay;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Outcome of an Alipay payment as the pay screens read it: resultStatus "9000" paid, "8000"
 * being confirmed, anything else failed.
 */
public class PayResult implements Parcelable {

    private final String resultStatus;

    public PayResult(String resultStatus) {
        this.resultStatus = resultStatus;
    }

    /**
     * Must read fields in the same order writeToParcel writes them; a null string written is read
     * back as null.
     */
    protected PayResult(Parcel in) {
        resultStatus = in.readString();
    }

    public String getResultStatus() {
        return resultStatus;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resultStatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PayResult> CREATOR = new Creator<PayResult>() {
        @Override
        public PayResult createFromParcel(Parcel in) {
            return new PayResult(in);
        }

        @Override
        public PayResult[] newArray(int size) {
            return new PayResult[size];
        }
    };
}
