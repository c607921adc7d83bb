package com.lantalix.fd.common.network;

import org.apache.http.NameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * One request for DataHandler: method 1 posts the body fields as a form, any other method gets
 * the uri.
 */
public class HttpAction {
	public static final int METHOD_POST = 1;

	private int method;
	private String uri;
	private List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();

	public HttpAction(int method) {
		this.method = method;
	}

	public void addBodyParam(List<NameValuePair> params) {
		bodyParams.addAll(params);
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getUri() {
		return uri;
	}

	public int getMethod() {
		return method;
	}

	public List<NameValuePair> getBodyParams() {
		return bodyParams;
	}
}
