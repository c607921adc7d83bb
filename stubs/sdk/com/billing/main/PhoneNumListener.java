/* Stand-in for the billing SDK's phone number callback (see Billing). */
package com.billing.main;

public interface PhoneNumListener {
	void success(String TXMSG);

	void faile(String TXMSG);
}
