/*
 * Holds app settings read from a server JSON object. fromJson sets each scalar field only when its
 * key is present, so a missing key leaves null, 0 or false. It always builds three TreeMaps, which
 * are empty when their key is absent. Product and app-config entries are passed to
 * ProductInfo.parseFromJson and PropertyItem.parseFromJson, and pay-config values are read as
 * strings; the static key names select entries from that map.
 */
package com.fendedex.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

/**
 * @Description: parse application info from json
 */
final class ServerAppInfo {
    /**
     * The SerializedName names match the JSON keys, but fromJson reads every field by hand and
     * does not use these annotations.
     */
    @SerializedName("app_id")
    private String appId;


    @SerializedName("res_data")
    protected String resData;
    @SerializedName("pub_key")
    protected String pubKey;
    @SerializedName("res_size")
    protected long resSize;
    @SerializedName("google_key")
    protected String googleKey;

    @SerializedName("vungle_free_currency")
    protected int vungleFreeCurrency;
    @SerializedName("plugin_flag")
    protected boolean pluginFlag;

    @SerializedName("productMap")
    protected Map<String, ProductInfo> productMap;

    @SerializedName("payConfig")
    protected Map<String, String> payConfig;
    
    @SerializedName("appConfig")
    protected Map<String, PropertyItem> appConfig;
    
    @SerializedName("jsonAppInfo")
    protected JsonObject jsonAppInfo;
    
    // payConfig key
    protected static String molEnabledKey = "mol_enabled";
    protected static String molApplicationCodeKey = "mol_application_code";
    protected static String molSecretKeyKey = "mol_secret_key";
    protected static String molCurrencyCodeKey = "mol_currency_code";
    protected static String molCurrencyMultiKey = "mol_currency_multi";
    protected static String fendedexContactKey = "fendedex_contact";

    public static ServerAppInfo fromJson(JsonObject json) {
    	JsonObject jObject = new Gson().fromJson(json, JsonObject.class);
    	ServerAppInfo info = new ServerAppInfo();
    	
    	// A key present with a JSON null value still passes has(), and reading that null as a
    	// string, number or boolean throws out of fromJson.
    	if(jObject.has("app_id")){
    		info.appId = jObject.get("app_id").getAsString();
    	}
    	
	if (jObject.has("res_data")) {
	    info.resData = jObject.get("res_data").getAsString();
	}
	if (jObject.has("res_size")) {
	    info.resSize = jObject.get("res_size").getAsLong();
	}
	if (jObject.has("google_key")) {
	    info.googleKey = jObject.get("google_key").getAsString();
	}
	if (jObject.has("vungle_free_currency")) {
	    info.vungleFreeCurrency = jObject.get("vungle_free_currency")
		    .getAsInt();
	}
	if (jObject.has("pub_key")) {
	    info.pubKey = jObject.get("pub_key").getAsString();
	}
	if (jObject.has("plugin_flag")) {
	    info.pluginFlag = jObject.get("plugin_flag").getAsBoolean();
	}
	
	// parse product map
	info.productMap = new TreeMap<String, ProductInfo>();
	// Each entry value must itself be a JSON object, or getAsJsonObject throws. The TreeMap keeps
	// product ids in sorted order.
	if(jObject.has("productMap")){
		Set<Entry<String, JsonElement>> entries = json.get("productMap").getAsJsonObject().entrySet();
		for(Map.Entry<String, JsonElement> entry : entries){
			info.productMap.put(entry.getKey(), ProductInfo.parseFromJson(entry.getValue().getAsJsonObject()));
		}
	}
	
	// parse pay config
	info.payConfig = new TreeMap<String, String>();
	if(jObject.has("payConfig")){
		Set<Entry<String, JsonElement>> entries = json.get("payConfig").getAsJsonObject().entrySet();
		for(Map.Entry<String, JsonElement> entry : entries){
			// Each value must be a JSON primitive; a number such as 5 is stored as the string "5".
			info.payConfig.put(entry.getKey(), entry.getValue().getAsString());
		}
	}
	
	// parse app config
	info.appConfig = new TreeMap<String, PropertyItem>();
	if(jObject.has("appConfig")){
		Set<Entry<String, JsonElement>> entries = json.get("appConfig").getAsJsonObject().entrySet();
		for(Map.Entry<String, JsonElement> entry : entries){
			info.appConfig.put(entry.getKey(), PropertyItem.parseFromJson(entry.getValue().getAsJsonObject()));
		}
	}
	
	// The whole input is kept, so keys that map to no field can still be read.
	info.jsonAppInfo = json;
	return info;
    }

    /**
     * Prints only appId and productMap, with the map's entries in key order because it is a
     * TreeMap.
     */
    @Override
	public final String toString() {
		return "ServerAppinfo [app_id=" + appId + ", productMap="
				+ productMap + "]";
	}

}
