/*
 * Pairs a book code with a pay value, both held as strings, behind plain getters and setters.
 */
package com.gardavio.eng100.word.bean;

//字典信息
public class DictionaryInfo {

    private String BookCode;
    private String IsPay;

    public String getBookCode() {
        return BookCode;
    }

    public String getIsPay() {
        return IsPay;
    }

    public void setBookCode(String BookCode) {
        this.BookCode = BookCode;
    }

    public void setIsPay(String IsPay) {
        this.IsPay = IsPay;
    }
}
