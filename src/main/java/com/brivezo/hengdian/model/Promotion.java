/*
 * Serializable holder of a subsidy price and its description, carried inside PayOrderExtra's
 * parcel through writeSerializable.
 */
package com.brivezo.hengdian.model;

import java.io.Serializable;

/**
 * @ClassName: Promotion
 * @Description: 影票补贴信息
 */
public class Promotion implements Serializable {
    /**
     * A fixed serialVersionUID keeps the form that PayOrderExtra serializes readable across
     * compatible changes to this class.
     */
    private static final long serialVersionUID = 1997015516438797149L;

    //补贴价格
    private double subsidyPrice;
    //补贴说明
    private String subsidyDesc;

    public double getSubsidyPrice() {
        return subsidyPrice;
    }

    public void setSubsidyPrice(double subsidyPrice) {
        this.subsidyPrice = subsidyPrice;
    }

    public String getSubsidyDesc() {
        return subsidyDesc;
    }

    public void setSubsidyDesc(String subsidyDesc) {
        this.subsidyDesc = subsidyDesc;
    }

    @Override
    public String toString() {
        return "Promotion{"
                + "subsidyPrice=" + subsidyPrice
                + ", subsidyDesc='" + subsidyDesc + '\''
                + '}';
    }
}
