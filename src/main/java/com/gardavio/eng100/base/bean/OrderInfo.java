/*
 * Plain holder for a list of order rows. Each row keeps book, order and payment values as strings
 * with a getter and setter apiece, and nothing here parses or checks them.
 */
package com.gardavio.eng100.base.bean;

import java.util.List;

public class OrderInfo {

	/**
	 * Null until setTable is called.
	 */
	private List<TableBean> Table;

	public List<TableBean> getTable() {
		return Table;
	}

	public void setTable(List<TableBean> Table) {
		this.Table = Table;
	}

	/**
	 * Not Serializable, unlike BannerInfo.TableBean, so as written these rows cannot go into a
	 * Bundle as Serializable extras.
	 */
	public static class TableBean {
		private String BookCode;
		private String BookName;
		/**
		 * Separate from BookName, with its own accessors; the two are never linked here.
		 */
		private String BookName1;
		private String Picture;
		/**
		 * Prices are text, so summing or comparing them needs parsing by the caller. A null or
		 * non-numeric value fails at that point, not here.
		 */
		private String BookPrice;
		private String UCode;
		private String OCode;
		private String OPrice;
		private String OState;
		private String ODate;
		private String IsDel;
		private String PayDate;
		private String PayCate;
		private String ClassCode;
		private String PayCode;

		public String getBookCode() {
			return BookCode;
		}

		public String getBookName() {
			return BookName;
		}

		public String getBookName1() {
			return BookName1;
		}

		public String getBookPrice() {
			return BookPrice;
		}

		public String getClassCode() {
			return ClassCode;
		}

		public String getIsDel() {
			return IsDel;
		}

		public String getOCode() {
			return OCode;
		}

		public String getODate() {
			return ODate;
		}

		public String getOPrice() {
			return OPrice;
		}

		public String getOState() {
			return OState;
		}

		public String getPayCate() {
			return PayCate;
		}

		public String getPayCode() {
			return PayCode;
		}

		public String getPayDate() {
			return PayDate;
		}

		public String getPayPrice() {
			return PayPrice;
		}

		/**
		 * Its place among the methods does not affect access: setPayPrice sets it and getPayPrice
		 * reads it, like the other fields.
		 */
		private String PayPrice;

		public String getPicture() {
			return Picture;
		}

		public String getUCode() {
			return UCode;
		}

		public void setBookCode(String bookCode) {
			BookCode = bookCode;
		}

		public void setBookName(String bookName) {
			BookName = bookName;
		}

		public void setBookName1(String bookName1) {
			BookName1 = bookName1;
		}

		public void setBookPrice(String bookPrice) {
			BookPrice = bookPrice;
		}

		public void setClassCode(String classCode) {
			ClassCode = classCode;
		}

		public void setIsDel(String isDel) {
			IsDel = isDel;
		}

		public void setOCode(String OCode) {
			this.OCode = OCode;
		}

		public void setODate(String ODate) {
			this.ODate = ODate;
		}

		public void setOPrice(String OPrice) {
			this.OPrice = OPrice;
		}

		public void setOState(String OState) {
			this.OState = OState;
		}

		public void setPayCate(String payCate) {
			PayCate = payCate;
		}

		public void setPayCode(String payCode) {
			PayCode = payCode;
		}

		public void setPayDate(String payDate) {
			PayDate = payDate;
		}

		public void setPayPrice(String payPrice) {
			PayPrice = payPrice;
		}

		public void setPicture(String picture) {
			Picture = picture;
		}

		public void setUCode(String UCode) {
			this.UCode = UCode;
		}
	}
}
