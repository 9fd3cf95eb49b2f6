/*
 * Holds one statistics entry as four strings: result, date, store name and destination name. It is
 * filled either by the four-argument constructor or by the setters after the no-argument
 * constructor.
 */
package com.prisarel.callmanandroid2;

public class StatisticItemClass {
    private String _sResult; //입금 및 출금이 있는 경우 : 5000 / 전화 및 취소등 : 전화
    private String _sDate;
    private String _sStoreName;
    private String _sDestName;

    public StatisticItemClass(String result, String date, String storeName, String destName) {
        this._sResult = result;
        this._sDate = date;
        this._sStoreName = storeName;
        this._sDestName = destName;
    }

    /**
     * Every field starts as an empty string, not null, so callers can call equals on any getter
     * result straight away.
     */
    public StatisticItemClass() {
        this._sResult = "";
        this._sDate = "";
        this._sStoreName = "";
        this._sDestName = "";
    }

    public String getResult() {
        return _sResult;
    }

    public void setResult(String result) {
        this._sResult = result;
    }

    public String getDate() {
        return _sDate;
    }

    public void setDate(String date) {
        this._sDate = date;
    }

    public String getStoreName() {
        return _sStoreName;
    }

    public void setStoreName(String storeName) {
        this._sStoreName = storeName;
    }

    public String getDestName() {
        return _sDestName;
    }

    public void setDestName(String destName) {
        this._sDestName = destName;
    }


}
