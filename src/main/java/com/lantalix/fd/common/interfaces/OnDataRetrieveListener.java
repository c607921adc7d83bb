package com.lantalix.fd.common.interfaces;

import com.lantalix.fd.common.helper.DataHandler;

/**
 * The result of a DataHandler request, delivered on the main thread.
 */
public interface OnDataRetrieveListener {
	void onDataRetrieve(DataHandler dataHandler, int resultCode, Object data);
}
