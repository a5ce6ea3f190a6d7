package com.pelmevan.msdk.api;

/**
 * An order that the game asks the SDK to pay: price in yuan, product and the game's extra string.
 */
public class DSOrderBean {
    /**
     * Price is in yuan as a double; Platform.pay sends String.valueOf, so 6 goes as "6.0" and
     * 1234.5 as "1234.5". The HMS request gets two decimals.
     */
    private double price;
    private String productName;
    private String productDesc;
    private String ext;

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
