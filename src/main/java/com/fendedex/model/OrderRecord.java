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
		new Object[] { Integer.valueOf(this.orderType),
			Integer.valueOf(this.state), this.orderId,
			this.productId, this.payload,
			Long.valueOf(this.createTime) });
    }
}
