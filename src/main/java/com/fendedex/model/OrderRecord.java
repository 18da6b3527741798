/*
 * Mutable holder for one order's fields; toString joins orderType, state, orderId, productId,
 * payload and createTime with "|", leaving out extraData.
 */
package com.fendedex.model;

import android.text.TextUtils;

/**
 * @Description: order record
 */
final class OrderRecord {

    public int orderType;
    public int state;
    public String orderId;
    public String productId;
    public String payload;
    public long createTime;
    public String extraData;

    @Override
	public final String toString() {
	return TextUtils.join("|",
		new Object[] { this.orderType,
			this.state, this.orderId,
			this.productId, this.payload,
			this.createTime });
    }
}
