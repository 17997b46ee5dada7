/*
 * Generic response envelope: a code and message, the payload in one of three shapes (JSON object,
 * JSON array or string), and several flag and extra fields. Instances come from
 * BaseInfoDeserializer instead of default field mapping, and nullSafe turns a JSON null into a
 * null BaseInfo.
 */
package com.gardavio.eng100.base.bean;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.JsonAdapter;
import com.gardavio.eng100.base.bean.gson.BaseInfoDeserializer;

// 自定义数据解析器
@JsonAdapter(value = BaseInfoDeserializer.class, nullSafe = true)
public class BaseInfo {
	private String Code;

	private String Msg;

	/**
	 * Kept as a Gson tree rather than a typed object; getData hands it out as JSON text while
	 * setData takes the tree.
	 */
	private JsonObject Data;

	private JsonArray DataArr;

	private String DataStr;

	private String IsPay;

	/**
	 * The only primitive field here: false when never set, while every String field stays null.
	 */
	private boolean IsAlert;

	private String AlertImg;

	private String ChargeDelay;

	private String IsTeacher;

	private String IsAlertAgreeMent;

	public String getAlertImg() {
		return AlertImg;
	}

	public String getChargeDelay() {
		return ChargeDelay;
	}

	public String getCode() {
		return Code;
	}

	/**
	 * Returns Data serialised back to JSON text, or "{}" when Data is null, so callers always get
	 * an object to parse. For example, Data {"n":1} yields the text {"n":1}.
	 */
	public String getData() {
		JsonElement element = Data;
		if (element != null) {
			return element.toString();
		}
		return "{}";
	}

	public JsonArray getDataArr() {
		return DataArr;
	}

	public String getDataStr() {
		return DataStr;
	}

	public String getIsAlertAgreeMent() {
		return IsAlertAgreeMent;
	}

	public String getIsPay() {
		return IsPay;
	}

	public String getIsTeacher() {
		return IsTeacher;
	}

	public String getMsg() {
		return Msg;
	}

	public boolean isAlert() {
		return IsAlert;
	}

	public void setAlert(boolean alert) {
		IsAlert = alert;
	}

	public void setAlertImg(String alertImg) {
		AlertImg = alertImg;
	}

	public void setChargeDelay(String chargeDelay) {
		ChargeDelay = chargeDelay;
	}

	public void setCode(String code) {
		Code = code;
	}

	public void setData(JsonObject data) {
		Data = data;
	}

	public void setDataArr(JsonArray dataArr) {
		DataArr = dataArr;
	}

	public void setDataStr(String dataStr) {
		DataStr = dataStr;
	}

	public void setIsAlertAgreeMent(String isAlertAgreeMent) {
		IsAlertAgreeMent = isAlertAgreeMent;
	}

	public void setIsPay(String isPay) {
		IsPay = isPay;
	}

	public void setIsTeacher(String istTeacher) {
		IsTeacher = istTeacher;
	}

	public void setMsg(String msg) {
		Msg = msg;
	}
}
