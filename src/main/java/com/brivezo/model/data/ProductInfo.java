// JSON keys: productId (String), count (int) — ProductQuery.addProductOrder sends a JSON array of these
package com.brivezo.model.data;

/**
 * 下单的卖品及数量
 */
public class ProductInfo {

	private String productId;
	private int count;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
