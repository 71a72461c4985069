/*
 * Shows one order's details and lets the worker accept or complete it. onCreate reads the order
 * map and a tag from the intent extras and binds the views. It then runs a query on a background
 * thread, and the result list is routed to detailHandler or failHandler on the main thread; in
 * that list row 0 holds "code" and "codeDes" and later rows hold data. The action button opens a
 * confirm dialog, then accpetsOrder or overOrder call the server off the main thread, broadcast a
 * refresh action on success and report through handler. After a successful accept, handler offers
 * to call the customer.
 */
package com.app.ekx.service.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.ekx.service.BaseActivity;
import com.app.ekx.service.R;
import com.app.ekx.service.util.AppManager;
import com.app.ekx.service.util.CommService;
import com.app.ekx.service.util.Utils;
import com.app.ekx.service.view.DialogFactory;
import com.app.ekx.service.view.DialogView;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderDetail extends BaseActivity {

	private Context context;

	/**
	 * Opened from "user_info"; MEMBER_CODE from it is sent with both the accept and the complete
	 * requests.
	 */
	private SharedPreferences preferences;

	private ProgressBar detail_refresh_pb;

	private TextView order_total,// 订单编号
			order_details_name,// 商品名称
			order_details_des,// 描述
			order_user_1,// 用户1
			order_user_2,// 用户2
			order_user_phone;// 用户电话

	/**
	 * The order row passed in under "data". ORDER_CODE keys the query and both requests, ORSTATUS
	 * picks accept or complete, and the map itself is forwarded to showCall after a successful
	 * accept.
	 */
	HashMap<String, String> passMap;

	/**
	 * Read before initUI: "NOT" labels the button 接单, "ALREADY" labels it 完成, and any other value
	 * hides it.
	 */
	String tag = "";

	private Button do_order,
			call_user_phone;

	/**
	 * Built during field init on the main thread, so runnables posted from the worker thread run
	 * on the UI thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Written by the worker thread in initData and read by the runnable it posts afterwards.
	 */
	private ArrayList<HashMap<String, String>> qureyList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化窗口
		setContentView(R.layout.orders_detail);
		context = this;
		Bundle bundle = this.getIntent().getExtras();// 获得Bundle对象

		tag = bundle.getString("tag");
		AppManager.getInstance().addActivity(this);

		// 获取传过来的整个集合
		passMap = (HashMap<String, String>) bundle.getSerializable("data");
		// 获取Sp
		preferences = getSharedPreferences("user_info", MODE_PRIVATE);

		// Must run before the thread starts, because the handlers write to the views it binds.
		initUI();// 控件初始化
		if (Utils.isNetworkAvailable(this)) {
			detail_refresh_pb.setVisibility(View.VISIBLE);
			// Keeps the network query off the main thread; the one-second sleep only delays the
			// posted check below.
			new Thread() {
				public void run() {

					try {
						initData();
						sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								// Hides the bar only on success with at least one data row, e.g.
								// [{code:"200"},{order}] has size 2 and passes. Failures were
								// already handled by failHandler, which hides the bar itself.
								if (qureyList != null
										&& Integer.parseInt(qureyList.get(0).get("code")
										.toString()) == 200
										&& qureyList.size() > 1) {
									detail_refresh_pb.setVisibility(View.GONE);
								}
							}
						});

					} catch (Exception e) {
						e.printStackTrace();
						detail_refresh_pb.setVisibility(View.GONE);
					}
				}
			}.start();
		} else {
			// Without a network no query runs; the positive button opens the system wireless
			// settings.
			new AlertDialog.Builder(this).setTitle("温馨提示")
					.setMessage("亲！您的网络连接未打开哦")
					.setPositiveButton("前往打开", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// 跳转到系统的网络设置界面
							Intent intent = new Intent(
									Settings.ACTION_WIRELESS_SETTINGS);
							startActivity(intent);
						}
					}).setNegativeButton("取消", null).create().show();
		}
	}

	/**
	 * Runs on the worker thread and sends exactly one message per call, to detailHandler on
	 * success or to failHandler otherwise.
	 */
	private void initData() {
		String orderCode = passMap.get("ORDER_CODE");
		// 订单编号作为参数传给服务端，不拼进SQL
		String sql = "SELECT ord.*,wcn.*,p.proname,c.cityname,z.zonename FROM ws_order AS ord"
				+ " LEFT JOIN  ws_commodity_name AS wcn ON ord.comdity_id=wcn.comdity_id"
				+ " LEFT JOIN ws_province AS p ON ord.recv_province::varchar=p.prosort"
				+ " LEFT JOIN ws_city AS c ON ord.recv_city::varchar=c.citysort"
				+ " LEFT JOIN ws_zone AS z ON ord.recv_area=z.zoneid"
				+ " WHERE" + " ord.order_code=?";

		System.err.println("执行sql=" + sql);

		// The order code fills the single ? placeholder; a date string from Utils.getDateEN is
		// passed as well.
		qureyList = CommService.query(this, sql, Utils.getDateEN(), orderCode);

		// Size above 1 needs the status row plus a data row. A status-only list, even with code
		// 404, falls through to "数据加载失败！" instead of showing codeDes.
		if (qureyList != null && qureyList.size() > 1) {
			if (Integer.parseInt(qureyList.get(0).get("code").toString()) == 200) {
				Message message = new Message();
				// detailHandler ignores what and treats every message as a successful result list.
				message.what = 0;
				message.obj = qureyList;
				detailHandler.sendMessage(message);
			} else if (Integer.parseInt(qureyList.get(0).get("code")
					.toString()) == 404) {
				Message message = new Message();
				// For 404 and 500 the server's own description text from the status row is shown.
				message.obj = qureyList.get(0).get("codeDes").toString();
				failHandler.sendMessage(message);
			} else if (Integer.parseInt(qureyList.get(0).get("code")
					.toString()) == 500) {
				Message message = new Message();
				message.obj = qureyList.get(0).get("codeDes").toString();
				failHandler.sendMessage(message);
			} else {
				Message message = new Message();
				message.obj = "未知的异常";
				failHandler.sendMessage(message);
			}

		} else {
			Message message = new Message();
			message.obj = "数据加载失败！";
			failHandler.sendMessage(message);

		}

	}

	@SuppressLint("HandlerLeak")
	Handler detailHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			System.err.println(msg.obj.toString());
			ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) msg.obj;
			HashMap<String, String> hashMap = list.get(1);
			// 赋值
			order_total.setText("订单编号:" + hashMap.get("ORDER_CODE") + "\n下单时间："
					+ hashMap.get("CREATE_TIME") + "\n订单总费用："
					+ hashMap.get("TOTAL") + "元");// 订单编号
			order_details_name.setText(hashMap.get("NAME"));// 商品名称
			order_details_des.setText(hashMap.get("DESCRIPTION_TEXT"));// 描述
			order_user_1.setText("用户信息：\n姓名：" + hashMap.get("RECV_NAME"));// 用户1
			order_user_phone.setText(hashMap.get("RECV_PHONE"));// 用户电话
			// Joins the province, city and zone names from the query with the street detail; a key
			// absent from the row appears as "null" through string concatenation.
			order_user_2.setText("地址：" + hashMap.get("PRONAME")
					+ hashMap.get("CITYNAME") + hashMap.get("ZONENAME")
					+ hashMap.get("RECV_DETAIL"));// 用户2
			detail_refresh_pb.setVisibility(View.GONE);
		}
	};
	@SuppressLint("HandlerLeak")
	Handler failHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(OrderDetail.this, msg.obj.toString(),
					Toast.LENGTH_SHORT).show();
			detail_refresh_pb.setVisibility(View.GONE);
		}
	};

	private void initUI() {

		detail_refresh_pb = (ProgressBar) findViewById(R.id.detail_refresh_pb);// 加载数据进度条

		do_order = (Button) findViewById(R.id.do_order);// 提交按鈕
		// Calling equals on the constant lets a null tag fall into the hidden branch without
		// throwing.
		if (("NOT").equals(tag)) {
			do_order.setText("接单");
		} else if (("ALREADY").equals(tag)) {
			do_order.setText("完成");
		} else {
			do_order.setVisibility(View.GONE);
		}

		order_total = (TextView) findViewById(R.id.order_total);// 订单编号
		order_details_name = (TextView) findViewById(R.id.order_details_name);// 商品名称
		order_details_des = (TextView) findViewById(R.id.order_details_des);// 描述
		order_user_1 = (TextView) findViewById(R.id.order_user_1);// 用户1
		order_user_2 = (TextView) findViewById(R.id.order_user_2);// 用户2
		order_user_phone = (TextView) findViewById(R.id.order_user_phone);// 用户电话

		call_user_phone = (Button) findViewById(R.id.call_user_phone);// 打电话按键

		call_user_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dials the trimmed number shown on screen; ACTION_CALL places the call directly
				// and needs the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:"
								+ order_user_phone.getText().toString().trim()));
				startActivity(intent);
			}
		});

		do_order.setOnClickListener(clickListener);
	}

	/**
	 * 接单/完成按钮点击监听
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String orstatus = passMap.get("ORSTATUS");
			SharedPreferences sp = getSharedPreferences("user_info",
					MODE_PRIVATE);
			String workState = sp.getString("WORK_STATE", "");
			if (Utils.isNetworkAvailable(context)) {
				if (orstatus.endsWith("0")) {
					if ("待命中".equals(workState)) {

						final DialogView dialogView = new DialogView(context);

						View layout = dialogView.getButtons();
						dialogView.setTitle("温馨提示");
						dialogView.setContent("是否接单?");
						layout.findViewById(R.id.positiveButton)
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// The request starts before this dialog closes;
										// accpetsOrder shows its own progress dialog.
										accpetsOrder();
										dialogView.dismiss();
									}
								});
						layout.findViewById(R.id.negativeButton)
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialogView.dismiss();
									}
								});
						dialogView.show();
					} else {
						Toast.makeText(context, "只有待命中才能接单哦 ，亲！",Toast.LENGTH_SHORT).show();
					}

				} else {
					final DialogView dialogView = new DialogView(context);

					View layout = dialogView.getButtons();
					dialogView.setTitle("温馨提示");
					dialogView.setContent("确认此接单已完成?");
					layout.findViewById(R.id.positiveButton)
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									overOrder();
									dialogView.dismiss();
								}
							});
					layout.findViewById(R.id.negativeButton)
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialogView.dismiss();
								}
							});
					dialogView.show();
				}
			} else {
				new AlertDialog.Builder(context).setTitle("温馨提示")
						.setMessage("亲！您的网络连接未打开哦")
						.setPositiveButton("前往打开", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(
										Settings.ACTION_WIRELESS_SETTINGS);
								context.startActivity(intent);
							}
						}).setNegativeButton("取消", null).create().show();
			}
		}
	};

	/**
	 * 异步接单
	 */
	private void accpetsOrder() {
		// Shown on the main thread before the worker starts; every branch below, including the
		// catch, dismisses it.
		final Dialog mDialog = DialogFactory.creatRequestDialog(context, "接单中。。。");
		mDialog.show();

		new Thread() {
			public void run() {
				try {
					// This local list shadows the field, so the detail data loaded in initData
					// stays untouched.
					ArrayList<HashMap<String, String>> qureyList = CommService
							.accpetsOrder(context,
									passMap.get("ORDER_CODE"),
									preferences.getString("MEMBER_CODE", ""));

					if (Integer.parseInt(qureyList.get(0).get("code")
							.toString()) == 200 && qureyList.size() > 1) {
						// The result is split on commas: res[0] is the flag and res[1] is appended
						// to the failure text, e.g. "FALSE,x" gives "接单失败！原因可能是x".
						String[] res = qureyList.get(1)
								.get("result").split(
										",");
						if (res[0].equals("TRUE")) {
							mDialog.dismiss();
							// Receivers registered for this action elsewhere can reload their
							// lists; it is sent before the success message.
							Intent intent = new Intent("REFRESH_RECEIVER_NOT");
							context.sendBroadcast(intent);
							Message message = new Message();
							message.what = 0; // 接单成功
							// Passing the order map lets handler show the customer name and phone
							// in showCall.
							message.obj = passMap;
							handler.sendMessage(message);
						} else {
							mDialog.dismiss();
							Message message = new Message();
							message.what = 5; // 接单失败
							message.obj = "接单失败！原因可能是" + res[1];
							handler.sendMessage(message);
						}
					} else if (Integer.parseInt(qureyList.get(0).get("code")
							.toString()) == 404) {
						mDialog.dismiss();
						Message message = new Message();
						message.what = 5; // 失败
						message.obj = qureyList.get(0).get("codeDes")
								.toString();
						handler.sendMessage(message);
					} else if (Integer.parseInt(qureyList.get(0).get("code")
							.toString()) == 500) {
						mDialog.dismiss();
						Message message = new Message();
						message.what = 5; // 失败
						message.obj = qureyList.get(0).get("codeDes")
								.toString();
						handler.sendMessage(message);
					} else {
						mDialog.dismiss();
						Message message = new Message();
						message.what = 5; // 失败
						message.obj = "未知的异常";
						handler.sendMessage(message);
					}

				} catch (Exception e) {
					e.printStackTrace();
					// 网络或服务器出错（如返回null），同样关掉对话框并提示
					mDialog.dismiss();
					Message message = new Message();
					message.what = 5;
					message.obj = "未知的异常";
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * 异步完成订单
	 */
	private void overOrder() {
		final Dialog mDialog = DialogFactory.creatRequestDialog(context, "完成订单 正在提交中。。。");
		mDialog.show();

		new Thread() {
			@Override
			public void run() {
				try {
					ArrayList<HashMap<String, String>> qureyList = CommService
							.overOrder(context,
									passMap.get("ORDER_CODE"),
									preferences.getString("MEMBER_CODE", ""));

					if (Integer.parseInt(qureyList.get(0).get("code")
							.toString()) == 200 && qureyList.size() > 1) {
						// Unlike accepting, the result must be exactly "TRUE"; it is not split.
						if (qureyList.get(1).get("result")
								.equals("TRUE")) {
							// Separate action from the accept path, so only receivers for
							// completed orders are told to refresh.
							Intent intent = new Intent(
									"REFRESH_RECEIVER_ALREADY");
							mDialog.dismiss();
							context.sendBroadcast(intent);
							Message message = new Message();
							message.what = 1; // 完成成功
							message.obj = passMap;
							handler.sendMessage(message);
						} else {
							mDialog.dismiss();
							Message message = new Message();
							message.what = 5; // 完成失败
							message.obj = "完成订单失败！";
							handler.sendMessage(message);
						}
					} else if (Integer.parseInt(qureyList.get(0).get("code")
							.toString()) == 404) {
						mDialog.dismiss();
						Message message = new Message();
						message.what = 5; // 失败
						message.obj = qureyList.get(0).get("codeDes")
								.toString();
						handler.sendMessage(message);
					} else if (Integer.parseInt(qureyList.get(0).get("code")
							.toString()) == 500) {
						mDialog.dismiss();
						Message message = new Message();
						message.what = 5; // 失败
						message.obj = qureyList.get(0).get("codeDes")
								.toString();
						handler.sendMessage(message);
					} else {
						mDialog.dismiss();
						Message message = new Message();
						message.what = 5; // 失败
						message.obj = "未知的异常";
						handler.sendMessage(message);
					}

				} catch (Exception e) {
					e.printStackTrace();
					// 网络或服务器出错（如返回null），同样关掉对话框并提示
					mDialog.dismiss();
					Message message = new Message();
					message.what = 5;
					message.obj = "未知的异常";
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * 提示接单或者提示完成单的状态
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			System.err.println("handler--mg==" + msg.obj);
			if (msg.what == 0) {
				Toast.makeText(context, "接单成功！", Toast.LENGTH_SHORT).show();
				// Hiding the button stops a second request for the same order from this screen.
				do_order.setVisibility(View.GONE);// 隐藏掉该按钮
				showCall((HashMap<String, String>) msg.obj);
			} else if (msg.what == 1) {
				Toast.makeText(context, "订单完成！", Toast.LENGTH_SHORT).show();
				System.err.println(msg.obj.toString());
				do_order.setVisibility(View.GONE);// 隐藏掉该按钮
			} else if (msg.what == 2) {
				System.err.println(msg.obj.toString());
			} else {
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	/**
	 * Builds a confirm dialog from the order map's RECV_NAME and RECV_PHONE; confirming dials
	 * RECV_PHONE directly and then closes the dialog.
	 */
	void showCall(final HashMap<String, String> hashMap) {
		final DialogView dialogView = new DialogView(this);
		final View layout = dialogView.getButtons();

		dialogView.setTitle("联系客户：");
		dialogView.setContent("客户姓名：" + hashMap.get("RECV_NAME") + "\n客户电话："
				+ hashMap.get("RECV_PHONE") + "\n现在联系吗？");
		layout.findViewById(R.id.positiveButton).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_CALL, Uri
								.parse("tel:" + hashMap.get("RECV_PHONE")));
						startActivity(intent);
						dialogView.dismiss();
					}
				});
		layout.findViewById(R.id.negativeButton).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						dialogView.dismiss();
					}
				});
		dialogView.show();

	}

	 /**
	  * On back, returns RESULT_OK with the launching intent so the caller can react, then
	  * finishes. It returns false for every key, including back after finish.
	  */
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	 //按下键盘上返回按钮
	 if(keyCode == KeyEvent.KEYCODE_BACK){
	 Intent intent = getIntent();
	 setResult(Activity.RESULT_OK, intent);
	 finish();
	 }
	 return false;
	 }

	 
}
