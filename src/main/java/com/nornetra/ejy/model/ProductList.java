/*
 * Gson payload pairing a count, kept as a string, with a product list that starts empty, so it is
 * non-null when the JSON omits it.
 */
package com.nornetra.ejy.model;

import com.google.gson.annotations.Expose;
import com.nornetra.ejy.order.Product;

import java.util.ArrayList;

/**
 * 商品列表
 */
public class ProductList {
	@Expose
	private String count;
	@Expose
	private ArrayList<Product> productList = new ArrayList<Product>();

	public String getCount() {
		return count;
	}

	public ArrayList<Product> getProductList() {
		return productList;
	}
}
