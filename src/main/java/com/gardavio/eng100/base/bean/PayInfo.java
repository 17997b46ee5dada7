/*
 * Holds the figures of one payment (a book code, prices, coupon values and a balance) as eight
 * strings and moves them between components as a Parcelable. Nothing is computed from them;
 * discount and pay price are stored as given, not derived from Price.
 */
package com.gardavio.eng100.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PayInfo implements Parcelable {
	/**
	 * All eight fields travel through the parcel.
	 */
	public static final Parcelable.Creator<PayInfo> CREATOR = new Creator<PayInfo>() {

		@Override
		public PayInfo[] newArray(int size) {
			return new PayInfo[size];
		}

		// Delegates to the Parcel constructor; newArray only allocates an array of nulls.
		@Override
		public PayInfo createFromParcel(Parcel source) {
			return new PayInfo(source);
		}
	};
	/**
	 * Declared first but written and read last in the parcel.
	 */
	private String BookCode;
	/**
	 * All amounts are Strings. writeString and readString carry null through unchanged, so an
	 * unset price comes back as null, not zero.
	 */
	private String Price;
	private String PayPrice;
	private String DiscountPrice;
	private String UserCouponID;
	private String CouponID;
	private String CouponValue;
	private String UserBalance;

	public PayInfo() {
	}

	/**
	 * Reads Price through UserBalance, then BookCode, in exactly the order writeToParcel writes them. Any change
	 * must be made in both places, or later values shift into the wrong fields.
	 */
	public PayInfo(Parcel in) {
		Price = in.readString();
		PayPrice = in.readString();
		DiscountPrice = in.readString();
		UserCouponID = in.readString();
		CouponID = in.readString();
		CouponValue = in.readString();
		UserBalance = in.readString();
		BookCode = in.readString();
	}

	public String getBookCode() {
		return BookCode;
	}

	public void setBookCode(String bookCode) {
		BookCode = bookCode;
	}

	public String getCouponID() {
		return CouponID;
	}

	public void setCouponID(String couponID) {
		CouponID = couponID;
	}

	public String getCouponValue() {
		return CouponValue;
	}

	public void setCouponValue(String couponValue) {
		CouponValue = couponValue;
	}

	public String getDiscountPrice() {
		return DiscountPrice;
	}

	public void setDiscountPrice(String discountPrice) {
		DiscountPrice = discountPrice;
	}

	public String getPayPrice() {
		return PayPrice;
	}

	public void setPayPrice(String payPrice) {
		PayPrice = payPrice;
	}

	public String getPrice() {
		return Price;
	}

	public void setPrice(String price) {
		Price = price;
	}

	public String getUserBalance() {
		return UserBalance;
	}

	public void setUserBalance(String userBalance) {
		UserBalance = userBalance;
	}

	public String getUserCouponID() {
		return UserCouponID;
	}

	public void setUserCouponID(String userCouponID) {
		UserCouponID = userCouponID;
	}

	@Override
	public int describeContents() {
		// Zero because the parcel holds only strings, no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.Price);
		dest.writeString(this.PayPrice);
		dest.writeString(this.DiscountPrice);
		dest.writeString(this.UserCouponID);
		dest.writeString(this.CouponID);
		dest.writeString(this.CouponValue);
		dest.writeString(this.UserBalance);
		// BookCode is last on both sides. A ninth write added after this line leaves the eight
		// fields intact, but one added before it, with no matching read, would put its value into
		// BookCode.
		dest.writeString(this.BookCode);
	}
}
