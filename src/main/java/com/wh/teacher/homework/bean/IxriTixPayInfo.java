/*
 * Holds payment details for one book as twelve String properties with plain getters and setters:
 * user, book, prices, balance and coupon identifiers. Nothing is computed or validated, and every
 * unset field reads as null.
 */
package com.wh.teacher.homework.bean;

public class IxriTixPayInfo {

    private String UserCode;
    private String BookCode;
    private String BookTitle;
    /**
     * Picture is stored as given, with no check of its form.
     */
    private String Picture;
    /**
     * Price, DiscountPrice, CouponValue, PayPrice and UserBalance are all text and independent of
     * one another. Nothing here derives PayPrice from the others or checks it against UserBalance,
     * so any sum must be parsed and worked out by the caller.
     */
    private String Price;
    private String UserBalance;
    private String DiscountPrice;
    private String CouponValue;
    private String PayPrice;
    /**
     * UserCouponID and CouponID are separate fields, and setting one leaves the other unchanged.
     */
    private String UserCouponID;
    private String CouponID;
    private String BookName;

    public String getUserCode() {
        return UserCode;
    }

    public void setUserCode(String UserCode) {
        this.UserCode = UserCode;
    }

    public String getBookCode() {
        return BookCode;
    }

    public void setBookCode(String BookCode) {
        this.BookCode = BookCode;
    }

    public String getBookTitle() {
        return BookTitle;
    }

    public void setBookTitle(String BookTitle) {
        this.BookTitle = BookTitle;
    }

    public String getPicture() {
        return Picture;
    }

    public void setPicture(String Picture) {
        this.Picture = Picture;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String Price) {
        this.Price = Price;
    }

    public String getUserBalance() {
        return UserBalance;
    }

    public void setUserBalance(String UserBalance) {
        this.UserBalance = UserBalance;
    }

    public String getDiscountPrice() {
        return DiscountPrice;
    }

    public void setDiscountPrice(String DiscountPrice) {
        this.DiscountPrice = DiscountPrice;
    }

    public String getCouponValue() {
        return CouponValue;
    }

    public void setCouponValue(String CouponValue) {
        this.CouponValue = CouponValue;
    }

    public String getPayPrice() {
        return PayPrice;
    }

    public void setPayPrice(String PayPrice) {
        this.PayPrice = PayPrice;
    }

    public String getUserCouponID() {
        return UserCouponID;
    }

    public void setUserCouponID(String UserCouponID) {
        this.UserCouponID = UserCouponID;
    }

    public String getCouponID() {
        return CouponID;
    }

    public void setCouponID(String CouponID) {
        this.CouponID = CouponID;
    }

    public String getBookName() {
        return BookName;
    }

    public void setBookName(String BookName) {
        this.BookName = BookName;
    }
}
