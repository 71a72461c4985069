/*
 * Sends the app's requests to one HTTP server and turns each reply into a list of string maps.
 * Whenever a list comes back, its first entry is a map holding code and codeDes. The query,
 * insert, delete and update methods post a statement with numbered parameters and hand a 200 body
 * to getData, which flattens the JSON into rows. The order, version and password methods wrap the
 * raw body text instead of parsing it. Each public method first checks connectivity through
 * Utils.isNetworkAvailable; when offline it posts a settings prompt to the main thread and returns
 * null.
 */
package com.app.ekx.service.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The only state is baseUrl, which is read from the ekx.baseUrl system property once, when the
 * class loads, and falls back to a fixed address otherwise. Every endpoint is appended directly,
 * as in baseUrl + "query.do", so an override must end with a slash. Each call builds its own
 * DefaultHttpClient, so requests share no client or connection state.
 */
public class CommService {
	//更改IP地址
	private static String baseUrl = System.getProperty("ekx.baseUrl", "http://203.0.113.10:80/p2p/");
	/**
	 * 通用的查询功能
	 * 
	 * @param context
	 * @param sql
	 * @param time
	 **/
	public static ArrayList<HashMap<String, String>> query(final Context context, String sql, String time,
			String... args) {

		// When offline, the else branch only schedules a dialog and the method falls through to
		// the final return null. Callers therefore get null for no network, for a caught exception
		// and for an unhandled status alike.
		if (Utils.isNetworkAvailable(context)) {
			HttpClient httpClient = new DefaultHttpClient();

			HttpResponse httpResponse = null;
			String url;
			LinkedList<NameValuePair> params = null;

			params = new LinkedList<NameValuePair>();

			// The statement text is written to standard error before sending; on Android that
			// stream ends up in the system log.
			System.err.println("sql===" + sql);
			// The three fixed fields go first and in this order: soure is the constant "1",
			// TimeStamp is the caller's time string passed through unchanged, and content is the
			// statement text.
			params.add(new BasicNameValuePair("soure", "1"));
			params.add(new BasicNameValuePair("TimeStamp", time));
			params.add(new BasicNameValuePair("content", sql));
			// sql 里的 ? 依次取这些值，由服务端作为参数绑定
			for (int i = 0; i < args.length; i++) {
				// Numbering starts at 1, so args {"7", "abc"} become param1=7 and param2=abc. With
				// no args, only the three fixed fields are sent.
				params.add(new BasicNameValuePair("param" + (i + 1), args[i]));
			}

			try {
				url = "query.do";
				HttpPost postMethod = null;

				postMethod = new HttpPost(baseUrl + url);
				// The form body is URL-encoded as UTF-8 so that non-ASCII text in the statement or
				// parameters reaches the server intact. The UnsupportedEncodingException this
				// constructor declares is handled by the catch below.
				postMethod.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				// 发送HttpPost请求，并返回HttpResponse对象
				httpResponse = httpClient.execute(postMethod);
				// Only 200, 404 and 500 get their own case. Any other status, such as 302 or 403,
				// hits default and returns null without reading the body.
				int code = httpResponse.getStatusLine().getStatusCode();

				switch (code) {
				case HttpStatus.SC_OK:
					String data = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
					System.err.println("获取响应码==" + code + "内容==" + data);
					try {
						// getData prepends the 200 status map and reads the body as a DATA array.
						// If parsing fails, getData returns null, and that null is returned
						// straight from here instead of reaching the break.
						return getData(data, Sys_Constant.QUERY_DATA);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Reached only when getData throws JSONException. Control then leaves the
					// switch and ends at the final return null.
					break;

				case HttpStatus.SC_NOT_FOUND:
					// A 404 yields a one-entry list holding only code and codeDes. Callers can
					// therefore tell it apart from a network failure, which gives null, by
					// checking the code value.
					ArrayList<HashMap<String, String>> notFoundList = new ArrayList<HashMap<String, String>>();
					HashMap<String, String> notFoundItem = new HashMap<String, String>();
					notFoundItem.put("code", "404");
					notFoundItem.put("codeDes", "服务器找不到请求");
					notFoundList.add(notFoundItem);
					return notFoundList;

				// A 500 is handled the same way as a 404: a single status map with code "500" and
				// no data rows.
				case HttpStatus.SC_INTERNAL_SERVER_ERROR:
					ArrayList<HashMap<String, String>> errorList = new ArrayList<HashMap<String, String>>();
					HashMap<String, String> errorItem = new HashMap<String, String>();
					errorItem.put("code", "500");
					errorItem.put("codeDes", "服务器遇到错误，无法完成请求");
					errorList.add(errorItem);
					return errorList;
				default:
					return null;
				}

			} catch (UnsupportedEncodingException e) {
				// UnsupportedEncodingException and ClientProtocolException both extend
				// IOException, so they must be caught before it or the code will not compile. All
				// three catches only print the trace and leave the method to return null.
				e.printStackTrace();

			} catch (ClientProtocolException e) {
				e.printStackTrace();

			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// 这些方法在后台线程里调用，提示框要在主线程上建
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				// This runs later on the main thread, after the method has already returned null.
				// The captured context builds the dialog, so it must still be able to show a
				// window at that moment.
				public void run() {
					new android.app.AlertDialog.Builder(context).setTitle("温馨提示").setMessage("亲！您的网络连接未打开哦")
							.setPositiveButton("前往打开", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The positive button opens the system wireless settings
									// screen through the same context. The negative button has a
									// null listener, so pressing it only closes the dialog.
									Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
									context.startActivity(intent);
								}
							}).setNegativeButton("取消", null).create().show();
				}
			});
		}
		// Shared exit for offline calls, caught exceptions and a 200 body whose JSON step threw.
		return null;

	}

	/**
	 * 插入方法
	 * 
	 * @param context
	 * @param sql
	 *            sql语句
	 * @param time
	 *            时间戳
	 **/

	public static ArrayList<HashMap<String, String>> insert(final Context context, String sql, String time,
			String... args) {

		// Request building and reply handling match query. The only differences are the insert.do
		// endpoint and Sys_Constant.INSERT_DATA passed to getData, which reads the body as one
		// flat object whenever that constant differs from QUERY_DATA.
		if (Utils.isNetworkAvailable(context)) {
			HttpClient httpClient = new DefaultHttpClient();

			HttpResponse httpResponse = null;
			String url;
			LinkedList<NameValuePair> params = null;

			params = new LinkedList<NameValuePair>();

			System.err.println("sql===" + sql);
			params.add(new BasicNameValuePair("soure", "1"));
			params.add(new BasicNameValuePair("TimeStamp", time));
			params.add(new BasicNameValuePair("content", sql));
			// sql 里的 ? 依次取这些值，由服务端作为参数绑定
			for (int i = 0; i < args.length; i++) {
				// Extra arguments are numbered as in query: the i-th argument becomes param(i+1).
				params.add(new BasicNameValuePair("param" + (i + 1), args[i]));
			}

			try {

				url = "insert.do";
				HttpPost postMethod = null;

				postMethod = new HttpPost(baseUrl + url);
				postMethod.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				// 发送HttpPost请求，并返回HttpResponse对象
				httpResponse = httpClient.execute(postMethod);
				int code = httpResponse.getStatusLine().getStatusCode();

				switch (code) {
				case HttpStatus.SC_OK:
					String data = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
					System.err.println("获取响应码==" + code + "内容==" + data);
					try {
						// Example of the flat-object path: a body {"a":1,"b":"x"} comes back as
						// two entries, the 200 status map followed by {a="1", b="x"}.
						return getData(data, Sys_Constant.INSERT_DATA);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				case HttpStatus.SC_NOT_FOUND:
					ArrayList<HashMap<String, String>> notFoundList = new ArrayList<HashMap<String, String>>();
					HashMap<String, String> notFoundItem = new HashMap<String, String>();
					notFoundItem.put("code", "404");
					notFoundItem.put("codeDes", "服务器找不到请求");
					notFoundList.add(notFoundItem);
					return notFoundList;

				case HttpStatus.SC_INTERNAL_SERVER_ERROR:
					ArrayList<HashMap<String, String>> errorList = new ArrayList<HashMap<String, String>>();
					HashMap<String, String> errorItem = new HashMap<String, String>();
					errorItem.put("code", "500");
					errorItem.put("codeDes", "服务器遇到错误，无法完成请求");
					errorList.add(errorItem);
					return errorList;
				default:
					return null;
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();

			} catch (ClientProtocolException e) {
				e.printStackTrace();

			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// 这些方法在后台线程里调用，提示框要在主线程上建
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					new android.app.AlertDialog.Builder(context).setTitle("温馨提示").setMessage("亲！您的网络连接未打开哦")
							.setPositiveButton("前往打开", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
									context.startActivity(intent);
								}
							}).setNegativeButton("取消", null).create().show();
				}
			});
		}
		return null;

	}

	/**
	 * * 删除方法
	 * 
	 * @param context
	 *            上下文
	 * @param sql
	 *            sql语句
	 * @param time
	 *            时间戳
	 */

	public static ArrayList<HashMap<String, String>> delete(final Context context, String sql, String time,
			String... args) {

		// Same flow as query and insert, posting to delete.do and parsing the 200 body with
		// Sys_Constant.DELETE_DATA.
		if (Utils.isNetworkAvailable(context)) {
			HttpClient httpClient = new DefaultHttpClient();

			HttpResponse httpResponse = null;
			String url;
			LinkedList<NameValuePair> params = null;

			params = new LinkedList<NameValuePair>();

			System.err.println("sql===" + sql);
			params.add(new BasicNameValuePair("soure", "1"));
			params.add(new BasicNameValuePair("TimeStamp", time));
			params.add(new BasicNameValuePair("content", sql));
			// sql 里的 ? 依次取这些值，由服务端作为参数绑定
			for (int i = 0; i < args.length; i++) {
				params.add(new BasicNameValuePair("param" + (i + 1), args[i]));
			}

			try {

				url = "delete.do";
				HttpPost postMethod = null;

				postMethod = new HttpPost(baseUrl + url);
				postMethod.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				// 发送HttpPost请求，并返回HttpResponse对象
				httpResponse = httpClient.execute(postMethod);

				// The status is read before the body is touched. For 404 and 500 the reply entity
				// is never consumed; the fixed status map alone is returned.
				int code = httpResponse.getStatusLine().getStatusCode();

				switch (code) {
				case HttpStatus.SC_OK:
					String data = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
					System.err.println("获取响应码==" + code + "内容==" + data);
					try {
						// A body whose top-level object is {} gives a one-entry list holding only
						// the status map, which signals success with no returned fields.
						return getData(data, Sys_Constant.DELETE_DATA);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				case HttpStatus.SC_NOT_FOUND:
					ArrayList<HashMap<String, String>> notFoundList = new ArrayList<HashMap<String, String>>();
					HashMap<String, String> notFoundItem = new HashMap<String, String>();
					notFoundItem.put("code", "404");
					notFoundItem.put("codeDes", "服务器找不到请求");
					notFoundList.add(notFoundItem);
					return notFoundList;

				case HttpStatus.SC_INTERNAL_SERVER_ERROR:
					ArrayList<HashMap<String, String>> errorList = new ArrayList<HashMap<String, String>>();
					HashMap<String, String> errorItem = new HashMap<String, String>();
					errorItem.put("code", "500");
					errorItem.put("codeDes", "服务器遇到错误，无法完成请求");
					errorList.add(errorItem);
					return errorList;
				default:
					return null;
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();

			} catch (ClientProtocolException e) {
				e.printStackTrace();

			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// 这些方法在后台线程里调用，提示框要在主线程上建
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					new android.app.AlertDialog.Builder(context).setTitle("温馨提示").setMessage("亲！您的网络连接未打开哦")
							.setPositiveButton("前往打开", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
									context.startActivity(intent);
								}
							}).setNegativeButton("取消", null).create().show();
				}
			});
		}
		return null;

	}

	/**
	 * * 更新方法
	 * 
	 * @param context
	 *            上下文
	 * @param sql
	 *            sql语句
	 * @param time
	 *            时间戳
	 */

	public static ArrayList<HashMap<String, String>> update(final Context context, String sql, String time,
			String... args) {

		// Same flow as the other statement methods, posting to update.do and parsing the 200 body
		// with Sys_Constant.UPDATE_DATA.
		if (Utils.isNetworkAvailable(context)) {
			HttpClient httpClient = new DefaultHttpClient();

			HttpResponse httpResponse = null;
			String url;
			LinkedList<NameValuePair> params = null;

			params = new LinkedList<NameValuePair>();

			System.err.println("sql===" + sql);
			params.add(new BasicNameValuePair("soure", "1"));
			params.add(new BasicNameValuePair("TimeStamp", time));
			params.add(new BasicNameValuePair("content", sql));
			// sql 里的 ? 依次取这些值，由服务端作为参数绑定
			for (int i = 0; i < args.length; i++) {
				params.add(new BasicNameValuePair("param" + (i + 1), args[i]));
			}

			try {

				url = "update.do";
				HttpPost postMethod = null;

				postMethod = new HttpPost(baseUrl + url);
				postMethod.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				// 发送HttpPost请求，并返回HttpResponse对象
				httpResponse = httpClient.execute(postMethod);

				int code = httpResponse.getStatusLine().getStatusCode();

				switch (code) {
				case HttpStatus.SC_OK:
					String data = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
					System.err.println("获取响应码==" + code + "内容==" + data);
					try {
						// Callers of update receive the same shape as insert and delete: status
						// map at index 0 and, if the object had keys, one flattened row at index
						// 1.
						return getData(data, Sys_Constant.UPDATE_DATA);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				case HttpStatus.SC_NOT_FOUND:
					ArrayList<HashMap<String, String>> notFoundList = new ArrayList<HashMap<String, String>>();
					HashMap<String, String> notFoundItem = new HashMap<String, String>();
					notFoundItem.put("code", "404");
					notFoundItem.put("codeDes", "服务器找不到请求");
					notFoundList.add(notFoundItem);
					return notFoundList;

				case HttpStatus.SC_INTERNAL_SERVER_ERROR:
					ArrayList<HashMap<String, String>> errorList = new ArrayList<HashMap<String, String>>();
					HashMap<String, String> errorItem = new HashMap<String, String>();
					errorItem.put("code", "500");
					errorItem.put("codeDes", "服务器遇到错误，无法完成请求");
					errorList.add(errorItem);
					return errorList;
				default:
					return null;
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();

			} catch (ClientProtocolException e) {
				e.printStackTrace();

			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// 这些方法在后台线程里调用，提示框要在主线程上建
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					new android.app.AlertDialog.Builder(context).setTitle("温馨提示").setMessage("亲！您的网络连接未打开哦")
							.setPositiveButton("前往打开", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
									context.startActivity(intent);
								}
							}).setNegativeButton("取消", null).create().show();
				}
			});
		}
		return null;
	}

	/**
	 * 接受订单
	 * 
	 * @param context
	 * @param orderCode
	 * @param memberCode
	 * 
	 * */

	public static ArrayList<HashMap<String, String>> accpetsOrder(final Context context, String orderCode,
			String memberCode) {

		// Posts OrgID, orderCode and memberCode to accpetsOrder.do. Unlike the statement methods,
		// it returns the 200 body as plain text without JSON parsing.
		if (Utils.isNetworkAvailable(context)) {
			HttpClient httpClient = new DefaultHttpClient();

			HttpResponse httpResponse = null;
			String url;
			LinkedList<NameValuePair> params = null;

			params = new LinkedList<NameValuePair>();
			// OrgID is the constant "ekx". The order and member codes are passed through as given,
			// and there are no numbered params here.
			params.add(new BasicNameValuePair("OrgID", "ekx"));
			params.add(new BasicNameValuePair("orderCode", orderCode));
			params.add(new BasicNameValuePair("memberCode", memberCode));

			try {

				url = "accpetsOrder.do";
				HttpPost postMethod = null;

				postMethod = new HttpPost(baseUrl + url);
				postMethod.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				// 发送HttpPost请求，并返回HttpResponse对象
				httpResponse = httpClient.execute(postMethod);
				int code = httpResponse.getStatusLine().getStatusCode();

				switch (code) {
				case HttpStatus.SC_OK:
					// The body is read inside this try, so a failure while reading it, or any
					// other exception in this block, is printed. That path leads to break and the
					// final return null, not to the outer IOException catch.
					try {
						String data = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
						System.err.println("获取响应码==" + code + "内容==" + data);
						ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
						HashMap<String, String> hash = new HashMap<String, String>();
						hash.put("code", "200");
						hash.put("codeDes", "服务器已成功处理了请求");
						HashMap<String, String> resultItem = new HashMap<String, String>();
						resultItem.put("result", data);
						arrayList.add(hash);
						arrayList.add(resultItem);
						// The result always has two entries here: index 0 is the status map and
						// index 1 holds the untouched body under the key result, for example
						// [{code=200, codeDes=...}, {result=<body>}].
						return arrayList;

					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				case HttpStatus.SC_NOT_FOUND:
					// The 404 and 500 lists have one entry, so code that reads index 1 for the
					// result must check code first.
					ArrayList<HashMap<String, String>> notFoundList = new ArrayList<HashMap<String, String>>();
					HashMap<String, String> notFoundItem = new HashMap<String, String>();
					notFoundItem.put("code", "404");
					notFoundItem.put("codeDes", "服务器找不到请求");
					notFoundList.add(notFoundItem);
					return notFoundList;

				case HttpStatus.SC_INTERNAL_SERVER_ERROR:
					ArrayList<HashMap<String, String>> errorList = new ArrayList<HashMap<String, String>>();
					HashMap<String, String> errorItem = new HashMap<String, String>();
					errorItem.put("code", "500");
					errorItem.put("codeDes", "服务器遇到错误，无法完成请求");
					errorList.add(errorItem);
					return errorList;
				default:
					return null;
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();

			} catch (ClientProtocolException e) {
				e.printStackTrace();

			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// 这些方法在后台线程里调用，提示框要在主线程上建
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					new android.app.AlertDialog.Builder(context).setTitle("温馨提示").setMessage("亲！您的网络连接未打开哦")
							.setPositiveButton("前往打开", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
									context.startActivity(intent);
								}
							}).setNegativeButton("取消", null).create().show();
				}
			});
		}
		return null;
	}

	/**
	 * 结束订单
	 * 
	 * @param context
	 * @param orderCode
	 * @param memberCode
	 * 
	 * */

	public static ArrayList<HashMap<String, String>> overOrder(final Context context, String orderCode,
			String memberCode) {

		// Mirrors accpetsOrder field for field and differs only in the overOrder.do endpoint.
		// Callers therefore read the reply in the same two-entry shape.
		if (Utils.isNetworkAvailable(context)) {
			HttpClient httpClient = new DefaultHttpClient();

			HttpResponse httpResponse = null;
			String url;
			LinkedList<NameValuePair> params = null;

			params = new LinkedList<NameValuePair>();
			params.add(new BasicNameValuePair("OrgID", "ekx"));
			params.add(new BasicNameValuePair("orderCode", orderCode));
			params.add(new BasicNameValuePair("memberCode", memberCode));

			try {

				url = "overOrder.do";
				HttpPost postMethod = null;

				postMethod = new HttpPost(baseUrl + url);
				postMethod.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				// 发送HttpPost请求，并返回HttpResponse对象
				httpResponse = httpClient.execute(postMethod);
				int code = httpResponse.getStatusLine().getStatusCode();

				switch (code) {
				case HttpStatus.SC_OK:
					try {
						// As in accpetsOrder, reading the body sits inside the inner try, so a
						// read failure ends in null through the break.
						String data = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
						System.err.println("获取响应码==" + code + "内容==" + data);
						ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
						HashMap<String, String> hash = new HashMap<String, String>();
						hash.put("code", "200");
						hash.put("codeDes", "服务器已成功处理了请求");
						HashMap<String, String> resultItem = new HashMap<String, String>();
						// The raw body is stored without parsing, so any JSON structure in it must
						// be decoded by the caller.
						resultItem.put("result", data);
						arrayList.add(hash);
						arrayList.add(resultItem);
						return arrayList;

					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				case HttpStatus.SC_NOT_FOUND:
					ArrayList<HashMap<String, String>> notFoundList = new ArrayList<HashMap<String, String>>();
					HashMap<String, String> notFoundItem = new HashMap<String, String>();
					notFoundItem.put("code", "404");
					notFoundItem.put("codeDes", "服务器找不到请求");
					notFoundList.add(notFoundItem);
					return notFoundList;

				case HttpStatus.SC_INTERNAL_SERVER_ERROR:
					ArrayList<HashMap<String, String>> errorList = new ArrayList<HashMap<String, String>>();
					HashMap<String, String> errorItem = new HashMap<String, String>();
					errorItem.put("code", "500");
					errorItem.put("codeDes", "服务器遇到错误，无法完成请求");
					errorList.add(errorItem);
					return errorList;
				default:
					return null;
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();

			} catch (ClientProtocolException e) {
				e.printStackTrace();

			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// 这些方法在后台线程里调用，提示框要在主线程上建
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					new android.app.AlertDialog.Builder(context).setTitle("温馨提示").setMessage("亲！您的网络连接未打开哦")
							.setPositiveButton("前往打开", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
									context.startActivity(intent);
								}
							}).setNegativeButton("取消", null).create().show();
				}
			});
		}
		return null;
	}

	/**
	 * 检测有无新版本
	 * 
	 * @param context
	 * @param ThisVer
	 *            当前应用的版本
	 */

	public static ArrayList<HashMap<String, String>> CheckVersion(final Context context, String ThisVer) {
		// Posts the fixed AppName and the caller's version string to CheckVersion.do. A 200 body
		// is returned unparsed in the same two-entry shape as accpetsOrder.
		if (Utils.isNetworkAvailable(context)) {
			HttpClient httpClient = new DefaultHttpClient();

			HttpResponse httpResponse = null;
			String url;
			LinkedList<NameValuePair> params = null;

			params = new LinkedList<NameValuePair>();
			params.add(new BasicNameValuePair("AppName", "ekx_wxd"));
			// ThisVer is sent exactly as given. Any comparison against the latest version happens
			// on the server, and the reply text carries its verdict.
			params.add(new BasicNameValuePair("AppThisVer", ThisVer));
			try {
				url = "CheckVersion.do";
				HttpPost postMethod = null;

				postMethod = new HttpPost(baseUrl + url);
				postMethod.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				// 发送HttpPost请求，并返回HttpResponse对象
				httpResponse = httpClient.execute(postMethod);

				int code = httpResponse.getStatusLine().getStatusCode();

				switch (code) {
				case HttpStatus.SC_OK:
					// Here the body is read before the inner try, so an IOException while reading
					// it goes to the outer IOException catch. The inner try only wraps building
					// the list.
					String data = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
					System.err.println("获取响应码==" + code + "内容==" + data);
					try {
						ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
						HashMap<String, String> hash = new HashMap<String, String>();
						hash.put("code", "200");
						hash.put("codeDes", "服务器已成功处理了请求");
						HashMap<String, String> resultItem = new HashMap<String, String>();
						resultItem.put("result", data);
						arrayList.add(hash);
						arrayList.add(resultItem);
						return arrayList;
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				case HttpStatus.SC_NOT_FOUND:
					ArrayList<HashMap<String, String>> notFoundList = new ArrayList<HashMap<String, String>>();
					HashMap<String, String> notFoundItem = new HashMap<String, String>();
					notFoundItem.put("code", "404");
					notFoundItem.put("codeDes", "服务器找不到请求");
					notFoundList.add(notFoundItem);
					return notFoundList;

				case HttpStatus.SC_INTERNAL_SERVER_ERROR:
					ArrayList<HashMap<String, String>> errorList = new ArrayList<HashMap<String, String>>();
					HashMap<String, String> errorItem = new HashMap<String, String>();
					errorItem.put("code", "500");
					errorItem.put("codeDes", "服务器遇到错误，无法完成请求");
					errorList.add(errorItem);
					return errorList;
				default:
					return null;
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();

			} catch (ClientProtocolException e) {
				e.printStackTrace();

			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {

			// 这些方法在后台线程里调用，提示框要在主线程上建
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					new android.app.AlertDialog.Builder(context).setTitle("温馨提示").setMessage("亲！您的网络连接未打开哦")
							.setPositiveButton("前往打开", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
									context.startActivity(intent);
								}
							}).setNegativeButton("取消", null).create().show();
				}
			});
		}
		return null;
	}

	// ///////////////////////////////解析部分json数据-------------------------------///////////////////////////
	/**
	 * 解析返回的json数据.
	 * 
	 * @param jsonString
	 *            json数据字符串
	 * @param type
	 *            参数类型，Sys_Constant.QUERY_DATA 表示解析 DATA 数组
	 * @return 解析结果列表，解析失败时为 null
	 * @throws JSONException
	 */
	@SuppressWarnings("unchecked")
	private static ArrayList<HashMap<String, String>> getData(String jsonString, int type) throws JSONException {

		// Every successful parse puts the 200 status map at index 0, so data rows start at index
		// 1. Any exception, including malformed JSON, lands in the catch at the end.
		try {
			ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> hash = new HashMap<String, String>();
			hash.put("code", "200");
			hash.put("codeDes", "服务器已成功处理了请求");

			arrayList.add(hash);
			// Parsing happens after the status map is built, but a parse error discards the whole
			// list, so no partial result ever escapes.
			JSONObject jsonObj = new JSONObject(jsonString);
			// Any type other than QUERY_DATA takes this branch, where the top-level object's own
			// keys become a single row. No DATA key is looked for.
			if (type != Sys_Constant.QUERY_DATA) {
				HashMap<String, String> listItem = new HashMap<String, String>();
				for (Iterator iterator = jsonObj.keys(); iterator.hasNext();) {
					String key = (String) iterator.next();

					// Values are stored through toString, so numbers become digit strings, nested
					// objects or arrays become their JSON text, and a JSON null becomes the text
					// "null".
					String value = jsonObj.get(key).toString();
					listItem.put(key, value);
				}

				// An empty object adds no row, which leaves a one-entry list holding only the
				// status map.
				if (listItem.size() > 0) {
					arrayList.add(listItem);
				}
				return arrayList;
			}

			// A missing DATA key makes get throw JSONException, and a DATA value that is not an
			// array fails the cast with ClassCastException. Both are caught below and give null.
			JSONArray dataArray = (JSONArray) jsonObj.get("DATA");

			// Example: {"DATA":[{"id":7},{"id":8}]} yields three entries: the status map, {id="7"}
			// and {id="8"}. An empty DATA array yields only the status map.
			if (dataArray.length() > 0) {
				for (int j = 0; j < dataArray.length(); j++) {
					// getJSONObject throws when an element is not an object, such as a bare
					// number. That drops the whole result to null, not just that row.
					JSONObject object = dataArray.getJSONObject(j);
					HashMap<String, String> listItem = new HashMap<String, String>();

					for (Iterator iterator = object.keys(); iterator.hasNext();) {
						String key = (String) iterator.next();
						Object value = object.get(key);
						listItem.put(key, value.toString());
					}

					// Rows keep the array's order. Keys within a row sit in a HashMap, so their
					// iteration order need not match the JSON text.
					arrayList.add(listItem);
				}

			}
			return arrayList;
		} catch (Exception e) {

			e.printStackTrace();
			// The statement methods return this null directly from their 200 case, so a parse
			// failure looks the same to callers as no network.
			return null;
		}
	}

	/**
	 * 此方法用来忘记密码.
	 * 
	 * @param context
	 * @param phone
	 * 
	 */

	public static ArrayList<HashMap<String, String>> findpwd(final Context context, String phone) {
		// Requests a password-reset SMS with GET rather than POST. The phone number and a fixed
		// TemplateName are sent in the query string of SMSCode.do.
		if (Utils.isNetworkAvailable(context)) {
			HttpClient httpClient = new DefaultHttpClient();

			HttpResponse httpResponse = null;
			String url;
			LinkedList<NameValuePair> params = null;

			params = new LinkedList<NameValuePair>();
			params.add(new BasicNameValuePair("Phone", phone));
			params.add(new BasicNameValuePair("TemplateName", "SMS_SEND_FindPassWord"));
			// format percent-encodes each name and value as UTF-8 and joins the pairs with &,
			// giving Phone=<phone>&TemplateName=SMS_SEND_FindPassWord.
			String paramsStr = URLEncodedUtils.format(params, "UTF-8");

			try {
				url = "SMSCode.do";
				HttpGet getMethod = null;

				// The query string is appended after a literal "?", so the URL must not already
				// carry one; baseUrl plus SMSCode.do has none.
				getMethod = new HttpGet(baseUrl + url + "?" + paramsStr);
				// 发送HttpGet请求，并返回HttpResponse对象
				httpResponse = httpClient.execute(getMethod);

				int code = httpResponse.getStatusLine().getStatusCode();

				switch (code) {
				case HttpStatus.SC_OK:
					String data = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
					System.err.println("获取响应码==" + code + "内容==" + data);
					try {
						ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
						HashMap<String, String> hash = new HashMap<String, String>();
						hash.put("code", "200");
						hash.put("codeDes", "服务器已成功处理了请求");
						// Unlike the other raw-body methods, the body goes into the status map
						// itself under result, so this list has a single entry.
						hash.put("result", data);
						arrayList.add(hash);
						return arrayList;
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				case HttpStatus.SC_NOT_FOUND:
					ArrayList<HashMap<String, String>> notFoundList = new ArrayList<HashMap<String, String>>();
					HashMap<String, String> notFoundItem = new HashMap<String, String>();
					notFoundItem.put("code", "404");
					notFoundItem.put("codeDes", "服务器找不到请求");

					notFoundList.add(notFoundItem);
					return notFoundList;

				case HttpStatus.SC_INTERNAL_SERVER_ERROR:
					ArrayList<HashMap<String, String>> errorList = new ArrayList<HashMap<String, String>>();
					HashMap<String, String> errorItem = new HashMap<String, String>();
					errorItem.put("code", "500");
					errorItem.put("codeDes", "服务器遇到错误，无法完成请求");
					errorList.add(errorItem);
					return errorList;
				default:
					// Other status codes break out of the switch and reach the final return null,
					// the same outcome the other methods get from their default return.
					break;
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();

			} catch (ClientProtocolException e) {
				e.printStackTrace();

			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {

			// 这些方法在后台线程里调用，提示框要在主线程上建
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					// The offline prompt is identical to the other methods': it is posted to the
					// main looper and shown after this method has returned.
					new android.app.AlertDialog.Builder(context).setTitle("温馨提示").setMessage("亲！您的网络连接未打开哦")
							.setPositiveButton("前往打开", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
									context.startActivity(intent);
								}
							}).setNegativeButton("取消", null).create().show();
				}
			});
		}
		// null here covers offline calls, caught exceptions and any status other than 200, 404 or
		// 500.
		return null;
	}
}
