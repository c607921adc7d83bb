/* Stand-in for the QQ SDK's result callback (see Tencent). */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
