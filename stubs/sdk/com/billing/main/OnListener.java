/* Stand-in for the billing SDK's order callback (see Billing). */
package com.billing.main;

public interface OnListener {
	void success(String TXCODE, String TXMSG);

	void faile(String TXCODE, String TXMSG);

	void cancel();
}
