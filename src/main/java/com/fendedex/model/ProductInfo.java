package com.fendedex.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * A product the server sells, as appinfo's productMap lists it.
 */
class ProductInfo {

	@SerializedName("price")
	protected float price;

	protected static ProductInfo parseFromJson(JsonObject json) {
		return new Gson().fromJson(json, ProductInfo.class);
	}
}
