/*
 * Pairs one Product with a count, in public mutable fields.
 */
package com.brivezo.hengdian.model;

public class ProductData {
    public Product product;
    public int count;
}
