/*
 * Gson type token for the List<String> of receipt ids saved by AmazonPurchaseListener.
 */
package com.fendedex.model;

import com.google.gson.reflect.TypeToken;

import java.util.List;

final class ReceiptIdListToken extends TypeToken<List<String>> {}
