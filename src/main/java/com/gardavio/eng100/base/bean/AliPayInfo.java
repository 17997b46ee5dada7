/*
 * Holds sixteen string values of a payment request, each with an accessor pair, and carries them
 * between components as a Parcelable. JSON input becomes an instance through
 * AliPayInfoDeserializer instead of default field mapping; with nullSafe, a JSON null becomes a
 * null object without calling it. The Parcel constructor and writeToParcel must agree field for
 * field: both start at partner and app_id and end at in_trade_cate.
 */
package com.gardavio.eng100.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;
import com.gardavio.eng100.base.bean.gson.AliPayInfoDeserializer;

@JsonAdapter(value = AliPayInfoDeserializer.class, nullSafe = true)
public class AliPayInfo implements Parcelable {
	/**
	 * Rebuilds instances through the Parcel constructor; newArray only allocates an array of
	 * nulls.
	 */
	public static final Parcelable.Creator<AliPayInfo> CREATOR = new Parcelable.Creator<AliPayInfo>() {

		@Override
		public AliPayInfo[] newArray(int size) {
			return new AliPayInfo[size];
		}

		@Override
		public AliPayInfo createFromParcel(Parcel source) {
			return new AliPayInfo(source);
		}
	};
	/**
	 * Every field is a String, amounts included, so total_fee is carried as text and is never
	 * parsed or validated here.
	 */
	private String partner;
	private String app_id;
	private String biz_content;
	private String out_trade_no;
	private String subject;
	private String body;
	private String total_fee;
	private String notify_url;
	private String service;
	private String payment_type;
	private String timestamp;
	private String input_charset;
	private String it_b_pay;
	private String sign;
	private String signtype;
	private String in_trade_cate;

	/**
	 * Leaves every field null until setters fill it.
	 */
	public AliPayInfo() {
	}

	/**
	 * Reads sixteen strings in write order. Adding a read in only one of this method and
	 * writeToParcel shifts every later value; for example, an extra read before sign puts the
	 * written sign value into the new field and signtype's value into sign.
	 */
	public AliPayInfo(Parcel in) {
		partner = in.readString();
		app_id = in.readString();
		biz_content = in.readString();
		out_trade_no = in.readString();
		subject = in.readString();
		body = in.readString();
		total_fee = in.readString();
		notify_url = in.readString();
		service = in.readString();
		payment_type = in.readString();
		timestamp = in.readString();
		input_charset = in.readString();
		it_b_pay = in.readString();
		sign = in.readString();
		signtype = in.readString();
		in_trade_cate = in.readString();
	}

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getBiz_content() {
		return biz_content;
	}

	public void setBiz_content(String biz_content) {
		this.biz_content = biz_content;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getIn_trade_cate() {
		return in_trade_cate;
	}

	public void setIn_trade_cate(String in_trade_cate) {
		this.in_trade_cate = in_trade_cate;
	}

	public String getInput_charset() {
		return input_charset;
	}

	public void setInput_charset(String input_charset) {
		this.input_charset = input_charset;
	}

	public String getIt_b_pay() {
		return it_b_pay;
	}

	public void setIt_b_pay(String it_b_pay) {
		this.it_b_pay = it_b_pay;
	}

	public String getNotify_url() {
		return notify_url;
	}

	public void setNotify_url(String notify_url) {
		this.notify_url = notify_url;
	}

	public String getOut_trade_no() {
		return out_trade_no;
	}

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}

	public String getPartner() {
		return partner;
	}

	public void setPartner(String partner) {
		this.partner = partner;
	}

	public String getPayment_type() {
		return payment_type;
	}

	public void setPayment_type(String payment_type) {
		this.payment_type = payment_type;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getSigntype() {
		return signtype;
	}

	public void setSigntype(String signtype) {
		this.signtype = signtype;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getTotal_fee() {
		return total_fee;
	}

	public void setTotal_fee(String total_fee) {
		this.total_fee = total_fee;
	}

	@Override
	public int describeContents() {
		// Zero because only strings are written, no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeString accepts null and readString returns it, so unset fields survive the round
		// trip as null.
		dest.writeString(this.partner);
		dest.writeString(this.app_id);
		dest.writeString(this.biz_content);
		dest.writeString(this.out_trade_no);
		dest.writeString(this.subject);
		dest.writeString(this.body);
		dest.writeString(this.total_fee);
		dest.writeString(this.notify_url);
		dest.writeString(this.service);
		dest.writeString(this.payment_type);
		dest.writeString(this.timestamp);
		dest.writeString(this.input_charset);
		dest.writeString(this.it_b_pay);
		dest.writeString(this.sign);
		dest.writeString(this.signtype);
		dest.writeString(this.in_trade_cate);
	}
}
