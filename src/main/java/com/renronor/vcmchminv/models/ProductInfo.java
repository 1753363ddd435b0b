package com.renronor.vcmchminv.models;

import java.util.Objects;

/**
 * Model of one ProductList row. The ids are Integers so they can stay null before the row is
 * inserted. Two products are equal when they have the same code in the same stock room, so a tag
 * that is read again is not listed twice.
 */
public class ProductInfo {
    private Integer productId;
    private Integer stockRefId;
    private String productCode;
    private String date;
    private String time;

    public ProductInfo() {
    }

    public ProductInfo(String productCode) {
        this.productCode = productCode;
    }

    public Integer getProductId() {
        return productId;
    }

    public void setProductId(Integer productId) {
        this.productId = productId;
    }

    public Integer getStockRefId() {
        return stockRefId;
    }

    public void setStockRefId(Integer stockRefId) {
        this.stockRefId = stockRefId;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ProductInfo)) return false;
        ProductInfo other = (ProductInfo) o;
        return Objects.equals(productCode, other.productCode) && Objects.equals(stockRefId, other.stockRefId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(productCode, stockRefId);
    }

}
