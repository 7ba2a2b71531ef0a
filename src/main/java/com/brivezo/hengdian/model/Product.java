/*
 * Serializable model of a sale item with prices, stock, ordering, category and image fields, plus
 * a list of PacksEntity items it bundles. The fastjson JSONField annotation maps the JSON key
 * "package" onto packageX. PacksEntity is Serializable too, so a Product that holds packs can be
 * serialized whole. The accessors only store and return values and check nothing.
 */
package com.brivezo.hengdian.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/**
 * 商品
 */
public class Product implements Serializable{

    /**
     * A fixed serialVersionUID keeps serialized Products readable after compatible field changes
     * instead of failing on a UID derived from the class shape.
     */
    private static final long serialVersionUID = -4331407422817220672L;
    private int id;
    private int goodsId;
    private String name;
    private String type;
    private String unit;
    private double onlinePrice;
    private double counterPrice;
    private int cardDiscountType;
    private int inventory;
    private int listOrder;
    private long updateTime;
    private int cinemaId;
    private int goodsCateId;
    private String goodsPic;
    private String desc;
    private double price;
    private double vipPrice;
    /**
     * "package" is a reserved word in Java and cannot name a field, so the field is packageX and
     * the annotation binds it to the "package" key when fastjson reads or writes JSON.
     */
    @JSONField(name = "package")
    private boolean packageX;
    private List<PacksEntity> packs;

    public void setId(int id) {
        this.id = id;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setOnlinePrice(double onlinePrice) {
        this.onlinePrice = onlinePrice;
    }

    public void setCounterPrice(double counterPrice) {
        this.counterPrice = counterPrice;
    }

    public void setCardDiscountType(int cardDiscountType) {
        this.cardDiscountType = cardDiscountType;
    }

    public void setInventory(int inventory) {
        this.inventory = inventory;
    }

    public void setListOrder(int listOrder) {
        this.listOrder = listOrder;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setCinemaId(int cinemaId) {
        this.cinemaId = cinemaId;
    }

    public void setGoodsCateId(int goodsCateId) {
        this.goodsCateId = goodsCateId;
    }

    public void setGoodsPic(String goodsPic) {
        this.goodsPic = goodsPic;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setVipPrice(double vipPrice) {
        this.vipPrice = vipPrice;
    }

    public void setPackageX(boolean packageX) {
        this.packageX = packageX;
    }

    /**
     * Keeps the caller's list itself, and getPacks returns that same list, so later changes to it
     * show through this Product; packs stays null until set.
     */
    public void setPacks(List<PacksEntity> packs) {
        this.packs = packs;
    }

    public int getId() {
        return id;
    }

    public int getGoodsId() {
        return goodsId;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getUnit() {
        return unit;
    }

    public double getOnlinePrice() {
        return onlinePrice;
    }

    public double getCounterPrice() {
        return counterPrice;
    }

    public int getCardDiscountType() {
        return cardDiscountType;
    }

    public int getInventory() {
        return inventory;
    }

    public int getListOrder() {
        return listOrder;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public int getCinemaId() {
        return cinemaId;
    }

    public int getGoodsCateId() {
        return goodsCateId;
    }

    public String getGoodsPic() {
        return goodsPic;
    }

    public String getDesc() {
        return desc;
    }

    public double getPrice() {
        return price;
    }

    public double getVipPrice() {
        return vipPrice;
    }

    public boolean getPackageX() {
        return packageX;
    }

    public List<PacksEntity> getPacks() {
        return packs;
    }

    @Override
    public String toString() {
        // packs prints through List.toString; PacksEntity declares no toString, so each element
        // shows as its class name and hash code, and a null list prints "null".
        return "Product{" +
                "id=" + id +
                ", goodsId=" + goodsId +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", unit='" + unit + '\'' +
                ", onlinePrice=" + onlinePrice +
                ", counterPrice=" + counterPrice +
                ", cardDiscountType=" + cardDiscountType +
                ", inventory=" + inventory +
                ", listOrder=" + listOrder +
                ", updateTime=" + updateTime +
                ", cinemaId=" + cinemaId +
                ", goodsCateId=" + goodsCateId +
                ", goodsPic='" + goodsPic + '\'' +
                ", desc='" + desc + '\'' +
                ", price=" + price +
                ", vipPrice=" + vipPrice +
                ", packageX=" + packageX +
                ", packs=" + packs +
                '}';
    }

    /**
     * Element type of Product.packs. Being static, it can be created without an enclosing Product
     * instance; serializable with the Product that holds it.
     */
    public static class PacksEntity implements Serializable {
        /**
         * No equals or hashCode is declared, so two entries holding the same values count as
         * different objects in collections.
         */
        private int goodsId;
        private int goodsItemId;
        private String name;
        private int count;
        private String unit;
        private int cateId;
        private int cinemaId;

        public void setGoodsId(int goodsId) {
            this.goodsId = goodsId;
        }

        public void setGoodsItemId(int goodsItemId) {
            this.goodsItemId = goodsItemId;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public void setCateId(int cateId) {
            this.cateId = cateId;
        }

        public void setCinemaId(int cinemaId) {
            this.cinemaId = cinemaId;
        }

        public int getGoodsId() {
            return goodsId;
        }

        public int getGoodsItemId() {
            return goodsItemId;
        }

        public String getName() {
            return name;
        }

        public int getCount() {
            return count;
        }

        public String getUnit() {
            return unit;
        }

        public int getCateId() {
            return cateId;
        }

        public int getCinemaId() {
            return cinemaId;
        }
    }

}
