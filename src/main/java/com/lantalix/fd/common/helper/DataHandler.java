/*
 * Gives request handlers a two-step flow. A subclass builds an HttpAction and calls startNetwork,
 * which runs the request on a new thread and calls onNetReceiveOk or onNetReceiveError on that
 * same worker thread. The subclass then parses the data and calls sendResult, which posts the
 * outcome to the main thread and on to the listener. Each startNetwork call starts its own thread.
 */
package com.lantalix.fd.common.helper;

import android.os.Handler;
import android.os.Looper;

import com.lantalix.fd.common.interfaces.OnDataRetrieveListener;
import com.lantalix.fd.common.network.HttpAction;
import com.lantalix.fd.http.HttpDownUtil;
import com.lantalix.fd.utils.LogUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

/**
 * Base of the app's request handlers: runs an HttpAction on a worker thread and hands the
 * subclass's result to the listener on the main thread.
 */
public abstract class DataHandler {
	private static final String TAG = DataHandler.class.getSimpleName();

	private OnDataRetrieveListener listener;
	/**
	 * Bound to the main looper, so sendResult can be called from any thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public void setOnDataRetrieveListener(OnDataRetrieveListener listener) {
		this.listener = listener;
	}

	/**
	 * Status 200 gives onNetReceiveOk with the body; any other status, or -1 on an IO failure,
	 * gives onNetReceiveError.
	 */
	protected void startNetwork(final HttpAction action) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code;
				byte[] body = null;
				try {
					HttpUriRequest request;
					// Any method other than METHOD_POST becomes a GET with no body.
					if (action.getMethod() == HttpAction.METHOD_POST) {
						HttpPost post = new HttpPost(action.getUri());
						post.setEntity(new UrlEncodedFormEntity(action.getBodyParams(), "UTF-8"));
						request = post;
					} else {
						request = new HttpGet(action.getUri());
					}
					HttpResponse response = HttpDownUtil.getDefaultHttpClient().execute(request);
					code = response.getStatusLine().getStatusCode();
					body = EntityUtils.toByteArray(response.getEntity());
				} catch (Exception e) {
					LogUtils.LOGE(TAG, "==startNetwork==" + e.getMessage());
					code = -1;
				}
				// This branch runs on the worker thread, so subclasses must go through sendResult
				// before touching views.
				if (code == 200) {
					onNetReceiveOk(body);
				} else {
					onNetReceiveError(code);
				}
			}
		}).start();
	}

	protected abstract void onNetReceiveOk(byte[] receiveBody);

	protected abstract void onNetReceiveError(int errorCode);

	protected void sendResult(final int resultCode, final Object data) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// The listener is read when the posted task runs, so a listener cleared in the
				// meantime drops the result.
				if (listener != null) {
					listener.onDataRetrieve(DataHandler.this, resultCode, data);
				}
			}
		});
	}
}
