package com.lantalix.fd.common.interfaces;

/**
 * The remark the user confirmed, with the object it was written for.
 */
public interface OnRemarkListener {
	void onRemark(String remark, Object o);
}
