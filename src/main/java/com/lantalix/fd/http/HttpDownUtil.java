/*
 * Handles the app's HTTP work: a resumable file download through one shared Apache HttpClient, a
 * set of one-shot GET requests that fetch or send JSON keyed by the value SharedUtil.getIMSI
 * returns, and checks for a network connection. breakPointDownload takes the length of the local
 * file, asks the server for the rest with a Range header, and appends the body while a listener
 * follows progress and may cancel. downloadApkFile wraps it for the file FileUtil supplies.
 * getNewHttpClient builds the shared client once and sets its proxy again through setProxy on
 * every call, while the other requests get a new client each time from getDefaultHttpClient or
 * build their own. Most failures are caught and returned as fixed values such as 0, 1, -1, "0",
 * null or an empty or partial list.
 */
package com.lantalix.fd.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.lantalix.fd.common.constant.ConstantPool;
import com.lantalix.fd.common.interfaces.OnDownloadListener;
import com.lantalix.fd.common.network.NetworkManager;
import com.lantalix.fd.infos.BannerBean;
import com.lantalix.fd.utils.FileUtil;
import com.lantalix.fd.utils.Flow_Info;
import com.lantalix.fd.utils.LogUtils;
import com.lantalix.fd.utils.SharedUtil;
import com.lantalix.fd.utils.Wifi_Close_Info;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载管理类，利用http client 做断点下载
 */
public class HttpDownUtil {

	private static final String TAG = HttpDownUtil.class.getSimpleName();
	/**
	 * Shared client for downloads, created once by getNewHttpClient and reused after that;
	 * breakPointDownload stores the returned client here again on each call.
	 */
	private static HttpClient httpClient = null;

	/**
	 * Ends in "imei=" so callers append the URL-encoded value; getInfos adds "&atype=1" or
	 * "&atype=2", and getHttpFlowClient appends nothing more.
	 */
	private static String urlList = "http://" + ConstantPool.SERVER_HOST + ":8204/Query.ashx?imei=";
	/**
	 * Ends in "p=", and updateInfo appends a URL-encoded JSON object as that single query
	 * parameter.
	 */
	private static String urlUpd = "http://" + ConstantPool.SERVER_HOST + ":8204/Edit.ashx?p=";
	/**
	 * Used only by ctrlSdk, which appends the encoded value.
	 */
	private static String urlpayState = "http://sdk.example:8080/servlet/recv?imei=";
	/**
	 * Public and used by getClientInfo without any parameters.
	 */
	public static String urlCheckVersion = "http://sdk.example:8080/servlet/update";
	/**
	 * Milliseconds, applied to both the connect and socket timeouts of the shared client only;
	 * getDefaultHttpClient and ctrlSdk set their own timeouts.
	 */
	private final static int TIMEOUT = 35000;
	 /**
	  * Ends in "p=" for the URL-encoded JSON that HttpFlowClient sends.
	  */
	 private static String urlFlowPost="http://api.example/wifi_sdk/servlet/Recharge?p=";
	 /**
	  * Used by the one-argument getDataByGet, which parses the reply as a JSON array.
	  */
	 private static String urlFlowGet="http://api.example/wifi_sdk/servlet/QueryJby";
	 /**
	  * Used by the three-argument getDataByGet, which also sends a state value.
	  */
	 private static String urlFlowUpPost="http://api.example/wifi_sdk/servlet/UpdateJby";
	 /**
	  * Used by the two-argument getDataByGet.
	  */
	 private static String urlFlowUpGet="http://api.example/wifi_sdk/servlet/QueryState";

	/**
	 * Used by getMoreBannerData, which expects a JSON array in reply.
	 */
	private static String urlBannerGet = "http://api.example/usdk/advert/getAdvert";

	/**
	 * 下载apk ，其中需要提供写文件的权限
	 * 
	 * @param totalSize
	 *            if totalSize is 0 or less than 0, the part already on disk
	 *            plus the content length returned by the server is used instead
	 * @param listener
	 *            callback
	 */
	public static boolean downloadApkFile(String url, int mode,
			Context context, OnDownloadListener listener, final long totalSize)
			throws Exception {

		boolean fileLoadSuccess = true;

		// breakPointDownload catches its own exceptions, so the Exception branch here mostly
		// covers the file lookup throwing; a Throwable that is not an Exception leaves the result
		// true.
		try {
			fileLoadSuccess = breakPointDownload(context,
					FileUtil.getApkRandomAccessFile(context), url, totalSize,
					listener);
		} catch (Exception e) {
			fileLoadSuccess = false;
		} catch (Throwable e) {
			// 其他错误不改变结果
		}

		return fileLoadSuccess;
	}

	public static boolean breakPointDownload(Context context, File file,
			String url, long totalSize, OnDownloadListener listener) {
		boolean fileLoadSuccess = true;
		InputStream in = null;
		RandomAccessFile out = null;
		HttpGet httpGet = null;
		// Returns the existing shared client when there is one, but still reapplies the proxy
		// setting, so a network change between downloads is taken into account.
		httpClient = getNewHttpClient(context);
		HttpResponse httpResponse;
		// With a null file or null URL no request is made and the method returns true; an empty
		// URL also returns true.
		if (file != null && url != null) {
			try {

				if (url.length() > 0) {

					// Mode "rw" creates the file if it is missing and does not truncate it, so its
					// length is the number of bytes from an earlier attempt; for example, 1000
					// bytes on disk gives the header "bytes=1000-".
					out = new RandomAccessFile(file, "rw");
					long length = out.length();

					String range = "bytes=" + length + "-";

					httpGet = new HttpGet(url);
					// 设置range头部，从文件的末尾开始下载（没有下载文件时为0）。
					httpGet.setHeader("Range", range);

					httpResponse = httpClient.execute(httpGet);

					int statusCode = httpResponse.getStatusLine()
							.getStatusCode();

					/**
					 * code 为200，则说明服务器不支持断点下载
					 * 为206，则 为服务器支持断点下载
					 */
					if ((statusCode == HttpStatus.SC_OK || (statusCode == HttpStatus.SC_PARTIAL_CONTENT))) {

						// With length 0 either status is fine. With a partial file, 206 means the
						// body starts at the offset, but 200 means the server sent the whole file
						// from byte 0, and appending that would corrupt the file, so the download
						// is skipped and reported as failed.
						boolean startDownload = true;
						if (length == 0) {
							// 开始下载
						} else if (length > 0) {

							if (statusCode == HttpStatus.SC_PARTIAL_CONTENT) {
								// 从断点处继续下载
							} else if (statusCode == HttpStatus.SC_OK) {
								// 服务器不支持断点下载，不在已有文件后续写
								startDownload = false;
								fileLoadSuccess = false;

							}
						}
						if (startDownload) {
							// Progress starts at the bytes already on disk, so the listener gets
							// an absolute position rather than bytes from this session only.
							long progress = length;
							long contentLength = httpResponse.getEntity()
									.getContentLength();
							// 未指定大小时，使用已下载长度加服务器返回的长度并保存
							if (totalSize <= 0) {
								// For a 206 reply the content length is only the remaining part;
								// with 1000 bytes on disk and 4000 remaining, totalSize becomes
								// 5000 and is saved through SharedUtil. If the server sends no
								// length, getContentLength gives -1 and the total comes out one
								// below the bytes on disk.
								totalSize = length + contentLength;
								SharedUtil.setSoftUpdateApkSize(context,
										totalSize);
							}

							in = httpResponse.getEntity().getContent();
							// Seeks to the old end so new bytes follow the data already written;
							// without it writes would start at offset 0.
							out.seek(length);
							byte[] b = new byte[1024 * 4];

							int count = 0;
							// 开始写入。

							while ((count = in.read(b)) != -1) {

								out.write(b, 0, count);
								progress += count;

								if (listener != null) {
									// A false return from the listener is the only way to cancel;
									// the bytes written so far stay on disk, so the next call
									// resumes after them.
									if (!listener.onDownload(totalSize, progress)) {
										// 取消下载
										fileLoadSuccess = false;
										break;
									}
								}

							}
						}

						// On a cancel, or on a 200 reply to a partial file, the request is aborted
						// and the unread body released, so the connection is not left half-read in
						// the shared manager.
						if (!fileLoadSuccess) {

							if (httpGet != null) {
								httpGet.abort();
							}

							httpResponse.getEntity().consumeContent();
						}
					} else {
						// 其他状态码（如404、500）没有下载到文件
						fileLoadSuccess = false;
					}
				}

			} catch (Exception e) {
				// Any exception, including a dropped connection or timeout, gives false; whatever
				// reached the file stays there and sets the Range offset for the next attempt.
				e.printStackTrace();
				fileLoadSuccess = false;
			} finally {
				// All cleanup steps share one try, so an exception while closing one resource
				// skips the steps after it.
				try {
					if (in != null) {
						in.close();
					}
					if (out != null) {
						out.close();
					}
					if (httpClient != null) {
						httpClient.getConnectionManager()
								.closeExpiredConnections();
					}

					if (httpGet != null) {
						httpGet.abort();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return fileLoadSuccess;
	}

	public static HttpClient getNewHttpClient(Context context) {
		try {
			if (httpClient == null) {
				// Runs only on the first call: HTTP/1.1, GBK content charset, no Expect:
				// 100-continue, the 35 s timeouts, plain sockets on port 80 and the default SSL
				// factory on 443.
				SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

				HttpParams params = new BasicHttpParams();
				HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(params, "gbk");
				HttpProtocolParams.setUseExpectContinue(params, false);
				HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
				HttpConnectionParams.setSoTimeout(params, TIMEOUT);

				SchemeRegistry registry = new SchemeRegistry();
				registry.register(new Scheme("http", PlainSocketFactory
						.getSocketFactory(), 80));
				registry.register(new Scheme("https", sf, 443));

				// A thread-safe connection manager lets the single static client serve requests
				// from several threads at once.
				ClientConnectionManager ccm = new ThreadSafeClientConnManager(
						params, registry);

				httpClient = new DefaultHttpClient(ccm, params);
			}
			// Runs even when the client already exists. If building the client throws, the field
			// is returned unchanged, which is null on a first call.
			setProxy(context, httpClient);

		} catch (Exception e) {
			e.printStackTrace();

		}
		return httpClient;
	}

	private static void setProxy(Context context, HttpClient mHttpClient) {
		HttpHost proxy = null;
		try {
			// The return inside the try still runs the finally block, so on Android versions newer
			// than ECLAIR_MR1, on OPhone or on Wi-Fi the proxy is set to null and any earlier
			// proxy is cleared.
			if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
					|| (NetworkManager.isOPhone())
					|| (NetworkManager.isWIFIConnected(context))) {
				return;
			}

			Map<String, Object> netInfoMap = NetworkManager.getProxy();
			if ((netInfoMap != null) && (!netInfoMap.isEmpty())) {

				String host = (String) netInfoMap.get("proxy_host");
				// Assumes the map holds a String under "proxy_host" and an Integer under
				// "proxy_port"; a missing or mistyped entry throws, and the catch block then
				// leaves no proxy.
				int port = ((Integer) netInfoMap.get("proxy_port")).intValue();
				proxy = new HttpHost(host, port);
				LogUtils.LOGV(TAG, "Set default proxy to: " + host + ":" + port);
			}
		} catch (Exception e) {
			e.printStackTrace();
			proxy = null;
		} finally {
			mHttpClient.getParams().setParameter(
					ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
	}

	/**
	 * 返回设置了超时和重定向的HttpClient.
	 */
	public static HttpClient getDefaultHttpClient() {
		// Builds a new client on each call, with a 30 s connect timeout, 20 s socket timeout, 8 KB
		// socket buffer and redirects followed, so connections are not pooled between requests.
		HttpParams httpParams = new BasicHttpParams();
		// 设置连接超时和 Socket 超时
		HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
		HttpConnectionParams.setSoTimeout(httpParams, 20 * 1000);
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192);

		// 设置重定向
		HttpClientParams.setRedirecting(httpParams, true);
		return new DefaultHttpClient(httpParams);
	}

	// 根据接口返回图片
	public static Bitmap getBannerImages(String imgUrl) {
		// Returns the decoded bitmap only for status 200; any other status or an IOException gives
		// null, and decodeStream itself gives null when the bytes are not an image.
		HttpGet request = new HttpGet(imgUrl);
		request.setHeader("Accept", "application/json");
		request.setHeader("Content-type", "application/json");
		try {
			HttpResponse result = getDefaultHttpClient().execute(request);
			int statusCode = result.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				InputStream data = result.getEntity().getContent();
				return BitmapFactory.decodeStream(data);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 图片轮播url
	 */
	public static List<BannerBean> getMoreBannerData(Context context) {
		List<BannerBean> mList = new ArrayList<BannerBean>();
		try {
			URL url = new URL(urlBannerGet);
			HttpURLConnection mConn = (HttpURLConnection) url.openConnection();
			int resultCode = mConn.getResponseCode();
			if (resultCode == 200) {
				InputStream in = mConn.getInputStream();
				InputStreamReader isr = new InputStreamReader(in);
				// Lines are joined without their line breaks, which does not matter for JSON;
				// bytes are decoded with the platform default charset.
				BufferedReader br = new BufferedReader(isr);
				String date = "", str = "";
				while ((str = br.readLine()) != null) {
					date = date + str;
				}

				System.out.println("HttpDownUtil.getMoreBannerData " + date);
				JSONArray mJSONArray = new JSONArray(date);
				// All eight keys are required; a missing key or wrong type throws JSONException
				// partway through, and the same list is then returned holding the entries parsed
				// before it.
				for (int i = 0; i < mJSONArray.length(); i++) {
					JSONObject objectBean = mJSONArray.getJSONObject(i);
					BannerBean bean = new BannerBean();
					bean.setA_id(objectBean.getInt("a_id"));
					bean.setA_title(objectBean.getString("a_title"));
					bean.setA_imgurl(objectBean.getString("a_imgurl"));
					bean.setA_type(objectBean.getInt("a_type"));
					bean.setA_isredirect(objectBean.getInt("a_isredirect"));
					bean.setA_redirecturl(objectBean.getString("a_redirecturl"));
					bean.setA_datetime(objectBean.getString("a_datetime"));
					bean.setA_stat(objectBean.getInt("a_stat"));
					mList.add(bean);
				}
				// On a non-200 status or an exception the empty or partly filled list is returned
				// instead of null.
				return mList;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mList;
	}

	// 分别查询 atype=1 和 atype=2 的信息
	public static ArrayList<Wifi_Close_Info> getInfos(Context context) {
		Wifi_Close_Info mWifi_Close_Info;
		ArrayList<Wifi_Close_Info> list = new ArrayList<Wifi_Close_Info>();
		// Single-argument URLEncoder.encode uses the platform default charset; the encoded value
		// is reused by both requests below.
		String param = URLEncoder.encode(SharedUtil.getIMSI(context));
		HttpGet request = new HttpGet(urlList + param + "&atype=1");
		
		request.setHeader("Accept", "application/json");
		request.setHeader("Content-type", "application/json");
		try {
			HttpResponse result = getDefaultHttpClient().execute(request);
			int resultCode = result.getStatusLine().getStatusCode();
			// Each request adds at most one entry, so the list holds 0, 1 or 2 items, the atype=1
			// result first. The two monthfree fields use optLong and default to 0; every other key
			// is required, and its absence drops that entry silently.
			if (resultCode == 200) {
				HttpEntity mEntity = result.getEntity();
				String date = EntityUtils.toString(mEntity);
				Log.i("date1", date);
				JSONObject mJSONObject = new JSONObject(date);
				mWifi_Close_Info = new Wifi_Close_Info();
				mWifi_Close_Info.wifibuynum = mJSONObject.getInt("wifibuynum");
				mWifi_Close_Info.wififreenum = mJSONObject.getInt("wififreenum");
				mWifi_Close_Info.monthfree_nextstartime = mJSONObject
						.optLong("monthfree_nextstartime");
				mWifi_Close_Info.monthfree_nextendtime = mJSONObject
						.optLong("monthfree_nextendtime");
				mWifi_Close_Info.monthCX_nextEnd = mJSONObject
						.getLong("monthCX_nextEnd");
				mWifi_Close_Info.monthCX_nextStart = mJSONObject
						.getLong("monthCX_nextStart");
				mWifi_Close_Info.isMonthBao = mJSONObject
						.getBoolean("isMonthBao");
				mWifi_Close_Info.monthBao_endTime = mJSONObject
						.getLong("monthBao_endTime");
				mWifi_Close_Info.doubleBao = mJSONObject
						.getBoolean("doubleBao");
				mWifi_Close_Info.doubleBao_endTime = mJSONObject
						.getLong("doubleBao_endTime");
				mWifi_Close_Info.atype = mJSONObject.getInt("atype");
				list.add(mWifi_Close_Info);
			}
		} catch (ClientProtocolException e) {
		} catch (ParseException e) {
		} catch (IOException e) {
		} catch (org.json.JSONException e) {
		} catch (Exception e) {
		}

		// Sent even if the first request failed, since each request has its own try block.
		request = new HttpGet(urlList + param + "&atype=2");
		request.setHeader("Accept", "application/json");
		request.setHeader("Content-type", "application/json");
		try {
			HttpResponse result = getDefaultHttpClient().execute(request);
			int resultCode = result.getStatusLine().getStatusCode();
			if (resultCode == 200) {
				HttpEntity mEntity = result.getEntity();
				String date = EntityUtils.toString(mEntity);
				Log.i("date1", date);
				JSONObject mJSONObject = new JSONObject(date);
				mWifi_Close_Info = new Wifi_Close_Info();
				mWifi_Close_Info.wifibuynum = mJSONObject.getInt("wifibuynum");
				mWifi_Close_Info.wififreenum = mJSONObject.getInt("wififreenum");
				mWifi_Close_Info.monthfree_nextstartime = mJSONObject
						.optLong("monthfree_nextstartime");
				mWifi_Close_Info.monthfree_nextendtime = mJSONObject
						.optLong("monthfree_nextendtime");
				mWifi_Close_Info.monthCX_nextEnd = mJSONObject
						.getLong("monthCX_nextEnd");
				mWifi_Close_Info.monthCX_nextStart = mJSONObject
						.getLong("monthCX_nextStart");
				mWifi_Close_Info.isMonthBao = mJSONObject
						.getBoolean("isMonthBao");
				mWifi_Close_Info.monthBao_endTime = mJSONObject
						.getLong("monthBao_endTime");
				mWifi_Close_Info.doubleBao = mJSONObject
						.getBoolean("doubleBao");
				mWifi_Close_Info.doubleBao_endTime = mJSONObject
						.getLong("doubleBao_endTime");
				mWifi_Close_Info.atype = mJSONObject.getInt("atype");
				list.add(mWifi_Close_Info);
			}
		} catch (ClientProtocolException e) {
		} catch (ParseException e) {
		} catch (IOException e) {
		} catch (org.json.JSONException e) {
		} catch (Exception e) {
		}

		return list;
	}

	// 上传信息，成功返回1，否则返回0
	public static int updateInfo(Wifi_Close_Info info, Context context, int t) {

		
		JSONObject json = new JSONObject();
		try {
			// The value goes under the key "imei" and t becomes "atype"; if a put throws, the keys
			// added so far are still sent.
			json.put("imei", SharedUtil.getIMSI(context));
			json.put("atype", t);
			json.put("wifibuynum", info.wifibuynum);
			json.put("wififreenum", info.wififreenum);
			json.put("monthfree_nextstartime", info.monthfree_nextstartime);
			json.put("monthfree_nextendtime", info.monthfree_nextendtime);
			json.put("monthCX_nextEnd", info.monthCX_nextEnd);
			json.put("monthCX_nextStart", info.monthCX_nextStart);
			json.put("isMonthBao", info.isMonthBao);
			json.put("monthBao_endTime", info.monthBao_endTime);
			json.put("doubleBao", info.doubleBao);
			json.put("doubleBao_endTime", info.doubleBao_endTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String params = json.toString();
		// The whole JSON text is URL-encoded and placed in the query string of a GET.
		params = URLEncoder.encode(params);

		HttpGet request = new HttpGet(urlUpd + params);

		request.setHeader("Accept", "application/json");
		request.setHeader("Content-type", "application/json");

		int responseCode = -1;
		try {
			HttpResponse response = getDefaultHttpClient().execute(request);
			responseCode = response.getStatusLine().getStatusCode();
			
			// Success depends only on HTTP status 200; the response body is never read.
			if (responseCode == 200) {
				return 1;
			}
		} catch (UnsupportedEncodingException e) {
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return 0;
	}

	/**
	 * 判断移动网络或wifi是否已连接
	 */
	public static boolean isConnectInent(Context context) {
		// Checks the mobile and Wi-Fi networks separately and returns true if either is connected;
		// getNetworkInfo can give null for a network type the device lacks, hence the null checks.
		ConnectivityManager conmanager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = conmanager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = conmanager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return (network != null && network.isConnected())
				|| (wifi != null && wifi.isConnected());

	}

	// 根据接口返回值判断sdk状态，返回内容为空时为-1，请求出错时为1
	public static int ctrlSdk(Context context) {
		int value = 0;
		String param = URLEncoder.encode(SharedUtil.getIMSI(context));
		HttpGet request = new HttpGet(urlpayState + param);
		request.setHeader("Accept", "application/json");
		request.setHeader("Content-type", "application/json");
		HttpParams httpParams;
		HttpClient httpClient;
		httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
		HttpClientParams.setRedirecting(httpParams, true);
		// Builds its own client with a 5 s connect timeout and no socket timeout, and also
		// attaches the same parameters to the request itself.
		httpClient = new DefaultHttpClient(httpParams);
		request.setParams(httpParams);
		try {
			HttpResponse result;
			result = httpClient.execute(request);
			int statusCode = result.getStatusLine().getStatusCode();
			// Non-200 statuses keep 0, an empty body gives -1, a numeric body such as "3" gives 3,
			// and transport errors give 1. A body that is not a plain integer, including one with
			// a trailing newline, throws NumberFormatException out of this method.
			if (statusCode == HttpStatus.SC_OK) {
				String str = EntityUtils.toString(result.getEntity());
				if ((str == null) | "".equals(str)) {
					value = -1;
				} else {
					value = Integer.valueOf(str);
				}
			}
		} catch (ClientProtocolException e) {
			value = 1;
		} catch (ParseException e) {
			value = 1;
		} catch (IOException e) {
			value = 1;
		}
		return value;
	}

	// 获取版本更新信息，返回内容为空时为-1，请求出错时为1
	public static int getClientInfo(Context context) {
		int value = 0;

		HttpGet request = new HttpGet(urlCheckVersion);
		request.setHeader("Accept", "application/json");
		request.setHeader("Content-type", "application/json");
		try {
			HttpResponse result = getDefaultHttpClient().execute(request);
			int statusCode = result.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				String str = EntityUtils.toString(result.getEntity());

				// Unlike ctrlSdk, a non-numeric body is caught below and also gives 1, the same as
				// a network failure.
				value = ((str == null) | "".equals(str)) ? -1 : Integer.valueOf(str);
			}
		} catch (NumberFormatException e) {
			value = 1;
		} catch (ClientProtocolException e) {
			value = 1;
		} catch (ParseException e) {
			value = 1;
		} catch (IOException e) {
			value = 1;
		}
		return value;
	}

	/**
	 * 把流量信息传到服务器，服务器返回"1"时返回1，否则返回0
	 */
	public static int HttpFlowClient(Flow_Info flow_info, Context context) {
		JSONObject json = new JSONObject();
		try {
			// Builds the JSON from the stored value and three Flow_Info fields, then sends it
			// URL-encoded in the query string of a GET.
			json.put("imei", SharedUtil.getIMSI(context));
			json.put("dateandtime", flow_info.dateandtime);
			json.put("phone", flow_info.phone);
			json.put("amount", flow_info.amount);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String params = json.toString();
		params = URLEncoder.encode(params);
		HttpGet request = new HttpGet(urlFlowPost + params);
		System.out.println("HttpDownUtil.HttpFlowClient " + urlFlowPost
				+ params);
		request.setHeader("Accept", "application/json");
		request.setHeader("Content-type", "application/json");

		int responseCode = -1;
		try {
			HttpResponse response = getDefaultHttpClient().execute(request);
			responseCode = response.getStatusLine().getStatusCode();
			if (responseCode == HttpStatus.SC_OK) {
				InputStream in = response.getEntity().getContent();
				InputStreamReader isr = new InputStreamReader(in);
				BufferedReader br = new BufferedReader(isr);
				// Only the first line of the body is compared; "1" gives 1 and anything else 0. An
				// empty body makes readLine return null, and the resulting NullPointerException is
				// not one of the caught types, so it leaves the method.
				if (br.readLine().equals("1")) {
					return 1;
				} else
					return 0;
			}
		} catch (UnsupportedEncodingException e) {
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return 0;
	}

	public static ArrayList<Flow_Info> getHttpFlowClient(Context context) {
		Flow_Info flow_info;
		ArrayList<Flow_Info> list = new ArrayList<Flow_Info>();
		String param = URLEncoder.encode(SharedUtil.getIMSI(context));
		// Uses urlList with only the encoded value and no atype, and expects a JSON array of
		// objects with "dateandtime" and "amount" instead of the single object getInfos parses.
		HttpGet request = new HttpGet(urlList + param);
		request.setHeader("Accept", "application/json");
		request.setHeader("Content-type", "application/json");
		try {
			HttpResponse result = getDefaultHttpClient().execute(request);
			int resultCode = result.getStatusLine().getStatusCode();
			if (resultCode == 200) {
				HttpEntity mEntity = result.getEntity();
				String date = EntityUtils.toString(mEntity);
				Log.i("date1", date);
				JSONArray mJSONArray = new JSONArray(date);
				// A bad element stops the loop, and the entries parsed before it are still
				// returned, since every exception is caught below.
				for (int i = 0; i < mJSONArray.length(); i++) {
					flow_info = new Flow_Info();
					flow_info.dateandtime = mJSONArray.getJSONObject(i)
							.getString("dateandtime");
					flow_info.amount = mJSONArray.getJSONObject(i).getInt(
							"amount");
					list.add(flow_info);
				}
			}
		} catch (ClientProtocolException e) {
		} catch (ParseException e) {
		} catch (IOException e) {
		} catch (org.json.JSONException e) {
		} catch (Exception e) {
		}
		return list;
	}

	// 上传状态数据给服务器，失败时返回"0"
	public static String getDataByGet(String imei, String wnumber, String state) {
		try {
			// Values are joined into the query string without URL-encoding, so a value containing
			// "&", "=" or a space changes the parameters the server receives.
			String urlKey = "?imei=" + imei + "&wnumber=" + wnumber + "&state="
					+ state;
			URL url = new URL(urlFlowUpPost + urlKey);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == 200) {
				InputStream is = conn.getInputStream();
				// Returns the raw body on status 200; any other status or an IOException returns
				// "0", so a body of "0" looks the same as a failure.
				String value = InputToString(is);
				return value;
			}

		} catch (IOException e) {
			e.getMessage();
			e.printStackTrace();
		}
		return "0";
	}

	public static String getDataByGet(String imei, String wnumber) {
		try {
			// Same as the three-argument form without the state parameter, sent to urlFlowUpGet;
			// values are not URL-encoded either.
			String urlKey = "?imei=" + imei + "&wnumber=" + wnumber;
			URL url = new URL(urlFlowUpGet + urlKey);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == 200) {
				InputStream is = conn.getInputStream();
				String value = InputToString(is);
				return value;
			}

		} catch (IOException e) {
			e.getMessage();
			e.printStackTrace();
		}
		return "0";
	}

	public static ArrayList<Flow_Info> getDataByGet(String imei) {
		ArrayList<Flow_Info> list = new ArrayList<Flow_Info>();
		try {
			// The value is appended without URL-encoding.
			String urlKey = "?imei=" + imei;
			URL url = new URL(urlFlowGet + urlKey);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			// Returns a list only on status 200 with a valid JSON array; "[]" gives an empty list,
			// while a non-200 status, an I/O error or a malformed element gives null rather than a
			// partial list.
			if (conn.getResponseCode() == 200) {
				InputStream is = conn.getInputStream();
				String value = InputToString(is);
				JSONArray mJSONArray = new JSONArray(value);
				Flow_Info flow_info;
				for (int i = 0; i < mJSONArray.length(); i++) {
					flow_info = new Flow_Info();
					flow_info.wnumber = mJSONArray.getJSONObject(i)
							.getString("wnumber");
					flow_info.edatetime = mJSONArray.getJSONObject(i).getString(
							"edatetime");
					flow_info.state = mJSONArray.getJSONObject(i).getString(
							"state");
					list.add(flow_info);
				}
				Log.e("------------>", value);
				return list;
			}

		} catch (IOException e) {
			e.getMessage();
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 把InputStream读成字符串
	 */
	public static String InputToString(InputStream inputStream) {

		// Reads until end of stream into memory; an IOException partway returns the bytes read so
		// far. The bytes are decoded with the platform default charset, and the stream is left
		// open for the caller.
		byte[] data = new byte[1024];
		int length = -1;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			while ((length = inputStream.read(data)) != -1) {
				bos.write(data, 0, length);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new String(bos.toByteArray());
	}

	
	/**
	 * <p>判断是否有网络连接
	 */
	public static boolean isConnected(Context context) {

		// Looks only at the currently active network and requires both isConnected and the
		// CONNECTED state.
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();

			if (null != info && info.isConnected()
					&& info.getState() == NetworkInfo.State.CONNECTED) {
				return true;
			}
		}
		return false;
	}
	public static boolean isNoteIntent(Context context) {
		boolean enble = false;
		ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Checks isAvailable rather than isConnected, so a network that is available but not yet
		// connected still counts as true.
		NetworkInfo networkinfo = con.getActiveNetworkInfo();
		if (networkinfo == null || !networkinfo.isAvailable()) {
		    // Toast.makeText needs a thread with a Looper, so this branch must run on the main
		    // thread or another Looper thread.
		    Toast.makeText(context.getApplicationContext(), "请先连接Internet！", Toast.LENGTH_SHORT).show();
		} else {
		    enble = true;
		}
	    return enble;
	}
}
