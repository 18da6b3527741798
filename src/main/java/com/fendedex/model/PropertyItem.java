/*
 * Key-value property parsed from server JSON by reflection, with no Gson type adapter.
 */
package com.fendedex.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class PropertyItem {
	
	private final static Logger logger = LoggerFactory.getLogger(PropertyItem.class);
	
	/**
	 * 属性KEY
	 */
	@SerializedName("prop_key")
	protected String key;
	/**
	 * 属性值
	 */
	@SerializedName("prop_value")
	protected String value;
	
	protected static PropertyItem parseFromJson(JsonObject json) {
		Gson gson = new Gson();
		PropertyItem item = new PropertyItem();
		for (Field field : PropertyItem.class.getDeclaredFields()) {
			SerializedName sName = field.getAnnotation(SerializedName.class);
			if (sName == null) {
				continue;
			}
			JsonElement value = json.get(sName.value());
			try {
				field.set(item, gson.fromJson(value, field.getType()));
			} catch (Exception e) {
				logger.error("set value error...{} {}", value, sName.value());
			}
		}
		return item;
	}
	
}
