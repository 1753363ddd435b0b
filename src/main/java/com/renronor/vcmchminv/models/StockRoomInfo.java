/*
 * Holds one row of the StockRoomList table: the id, the location name and the in and out date and
 * time, all strings except the id. DBHelper fills every field when reading, while addStockRoomInfo
 * stores only the name and the in fields, so out date and time stay null in the table until
 * updateStockRoomOutDateTime writes them.
 */
package com.renronor.vcmchminv.models;

public class StockRoomInfo {
    private Integer stockRoomId;
    private String stockRoomName;
    private String InDate;
    private String InTime;
    private String OutDate;
    private String OutTime;

    public String getOutDate() {
        return OutDate;
    }

    public void setOutDate(String outDate) {
        OutDate = outDate;
    }

    public String getOutTime() {
        return OutTime;
    }

    public void setOutTime(String outTime) {
        OutTime = outTime;
    }

    public Integer getStockRoomId() {
        return stockRoomId;
    }

    public void setStockRoomId(Integer stockRoomId) {
        this.stockRoomId = stockRoomId;
    }

    public String getStockRoomName() {
        return stockRoomName;
    }

    public void setStockRoomName(String stockRoomName) {
        this.stockRoomName = stockRoomName;
    }

    public String getInDate() {
        return InDate;
    }

    public void setInDate(String inDate) {
        InDate = inDate;
    }

    public String getInTime() {
        return InTime;
    }

    public void setInTime(String inTime) {
        InTime = inTime;
    }

}
