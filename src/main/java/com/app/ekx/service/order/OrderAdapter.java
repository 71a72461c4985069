/*
 * Binds a list of order maps to rows that show the recipient, address, fee and order code, with
 * one action button per row. Tapping the button confirms through a dialog and then starts a
 * background thread that calls CommService to accept or complete the order. The thread reports
 * back through the shared handler using a numeric message code. The handler shows a toast, and
 * after a successful accept it offers to call the customer. The adapter holds the list, the tag
 * and the user_info preferences; the tag fixes the button label for every row.
 */
package com.app.ekx.service.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.ekx.service.R;
import com.app.ekx.service.util.CommService;
import com.app.ekx.service.util.Utils;
import com.app.ekx.service.view.DialogFactory;
import com.app.ekx.service.view.DialogView;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderAdapter extends BaseAdapter{
	private Activity context;
	private ArrayList<HashMap<String, String>> arrayList;
	private ViewHolder holder;
	private SharedPreferences preferences;
	/**
	 * 0 labels every button as accept and 1 as complete; any other value hides the button.
	 */
	private int tag;
	
	/**
	 * The list is stored as given, without a copy, and it must not be null because getCount calls
	 * size on it.
	 */
	public OrderAdapter(Activity context, ArrayList<HashMap<String, String>> arrayList,int tag) {
		preferences = context.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
		this.arrayList = arrayList;
		this.context = context;
		this.tag = tag;
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return arrayList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The row position serves as the item id, so ids are not stable if the list is replaced or
		// reordered.
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			// A new row is inflated only when there is no recycled view; its child views are
			// looked up once and cached in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.scenic_item_list, null);
				holder.order_img = (ImageView) convertView.findViewById(R.id.order_img);
				holder.order_code = (TextView) convertView.findViewById(R.id.order_code);
				holder.info_costs = (TextView) convertView.findViewById(R.id.info_costs);
				holder.order_client_name = (TextView) convertView.findViewById(R.id.order_client_name);
				holder.order_client_phone = (TextView) convertView.findViewById(R.id.order_client_phone);
				holder.order_client_addr = (TextView) convertView.findViewById(R.id.order_client_addr);
				holder.do_it = (Button) convertView.findViewById(R.id.do_it);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every row shows the same launcher icon whatever the order data is.
			holder.order_img.setImageResource(R.drawable.ic_launcher);
			holder.order_client_name.setText(arrayList.get(position).get("RECV_NAME"));
			holder.order_client_phone.setText(arrayList.get(position).get("RECV_PHONE"));
			holder.order_client_addr.setText(arrayList.get(position).get("RECV_DETAIL"));
			// A missing key is concatenated as the text null, for example when INFOCOSTS is
			// absent.
			holder.info_costs.setText("信息费"+arrayList.get(position).get("INFOCOSTS")+"元");
			holder.order_code.setText("订单编号:"+arrayList.get(position).get("ORDER_CODE"));
			//按钮处理事件
			if (tag==0) {
				holder.do_it.setText("接单");
			}else if (tag==1) {
				holder.do_it.setText("完成");
			}else {
				holder.do_it.setVisibility(View.GONE);
			}
			// The listener is bound again on every call, so a recycled row acts on the map at its
			// current position.
			holder.do_it.setOnClickListener(new OrderOnClickListener(arrayList.get(position)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	/**
	 * This only swaps the reference; the list view is not refreshed unless the caller triggers
	 * that.
	 */
	public void setArrayList(ArrayList<HashMap<String, String>> arrayList) {
		this.arrayList = arrayList;
	}

	class OrderOnClickListener implements View.OnClickListener{
		private String orstatus;
		private HashMap<String, String> itemids;
		public OrderOnClickListener(HashMap<String, String> itemid) {
			itemids = itemid;
			// ORSTATUS is read once when the row is bound, so a later change to the map does not
			// affect this listener.
			orstatus = itemid.get("ORSTATUS");
		}
		@Override
		public void onClick(View v) {
			try {
				SharedPreferences preferences = context.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
				String work_state = preferences.getString("WORK_STATE", "");
				final DialogView dialogView;
				View layout;
				// Without a network connection no dialog for the order is shown; the user is
				// offered the wireless settings instead.
				if (Utils.isNetworkAvailable(context)) {
				// A status ending in 0 leads to the accept flow and any other status to the
				// completion flow, for example 10 accepts and 1 completes.
				if (orstatus.endsWith("0")) {
					// Accepting is allowed only when the stored WORK_STATE equals this exact
					// string; an absent value falls back to an empty string and fails the check.
					if ("待命中".equals(work_state)) {
						dialogView = new DialogView(context);
						layout = dialogView.getButtons();
						dialogView.setTitle("温馨提示");
						dialogView.setContent("是否接单?");
						layout.findViewById(R.id.positiveButton).setOnClickListener(new android.view.View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								accpetsOrder(itemids);
								dialogView.dismiss();
							}
						});
						layout.findViewById(R.id.negativeButton).setOnClickListener(new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogView.dismiss();
							}
						});
						dialogView.show();
					}else {
						Toast.makeText(context, "只有待命中才能接单哦 ，亲！", Toast.LENGTH_SHORT).show();
					}
				}else {
					dialogView = new DialogView(context);
					layout = dialogView.getButtons();
					dialogView.setTitle("温馨提示");
					dialogView.setContent("确认此接单已完成?");
					layout.findViewById(R.id.positiveButton).setOnClickListener(new android.view.View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							overOrder(itemids);
							dialogView.dismiss();
						}
					});
					layout.findViewById(R.id.negativeButton).setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogView.dismiss();
						}
					});
					dialogView.show();
				}
				}else {
					// The positive button opens the system wireless settings, and the negative
					// button just closes the dialog.
					new AlertDialog.Builder(context).setTitle("温馨提示").setMessage("亲！您的网络连接未打开哦")
					.setPositiveButton("前往打开", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							 Intent intent=new Intent(Settings.ACTION_WIRELESS_SETTINGS);
								context.startActivity(intent);
						}
					})  
					.setNegativeButton("取消", null)  
					.create()  
					.show(); 
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@SuppressLint("HandlerLeak") 
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message mg) {
			try {
			System.err.println("handler--mg=="+mg.obj);
			if (mg.what==0) {
				Toast.makeText(context, "接单成功！", Toast.LENGTH_SHORT).show();
				showCall((HashMap<String, String>) mg.obj);
			}else if (mg.what==1) {
				 Toast.makeText(context, "订单完成！", Toast.LENGTH_SHORT).show();
				 System.err.println(mg.obj.toString());
			}else if (mg.what==2) {
				System.err.println(mg.obj.toString());
			}else {
				Toast.makeText(context, mg.obj.toString(), Toast.LENGTH_SHORT).show();
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * The progress dialog is shown before the thread starts, and every branch dismisses it before
	 * posting exactly one message.
	 */
	private void accpetsOrder(final HashMap<String, String> itemid) {
		final Dialog mDialog = DialogFactory.creatRequestDialog(context, "接单中。。。");
		mDialog.show();
		new Thread() {
			@Override
			public void run() {
				try {
					ArrayList<HashMap<String, String>> qureyList = CommService.accpetsOrder(context, itemid.get("ORDER_CODE"),preferences.getString("MEMBER_CODE", ""));
					// Success needs code 200 and a second entry holding the result. A reply with
					// code 200 but only one entry fails the 404 and 500 checks too and ends in the
					// unknown-error message.
					if (Integer.parseInt(qureyList.get(0).get("code").toString())==200&&qureyList.size()>1) {
						// The result is split on commas: TRUE first means success, otherwise the
						// second part is the reason, so FALSE,busy reports busy. A non-TRUE result
						// without a comma makes res[1] throw, and the catch block posts the
						// generic message.
						String[] res = qureyList.get(1).get("result").split(",");
						if (res[0].equals("TRUE")) {
							mDialog.dismiss();
							// The refresh broadcast is sent before the success message, so the
							// rest of the app hears of the accept before the call dialog appears.
							Intent not = new Intent("REFRESH_RECEIVER_NOT");
							context.sendBroadcast(not);
							Message message = new Message();
							message.what = 0;
							message.obj = itemid;
							handler.sendMessage(message);
						}else {
							mDialog.dismiss();
							Message message = new Message();
							message.what = 5;
							message.obj = "接单失败！原因可能是"+res[1];
							handler.sendMessage(message);
						}
					}else if (Integer.parseInt(qureyList.get(0).get("code").toString())==404) {
						mDialog.dismiss();
						Message message = new Message();
						message.what = 5;
						message.obj = qureyList.get(0).get("codeDes").toString();
						handler.sendMessage(message);
					}else if (Integer.parseInt(qureyList.get(0).get("code").toString())==500) {
						mDialog.dismiss();
						Message message = new Message();
						message.what = 5;
						message.obj = qureyList.get(0).get("codeDes").toString();
						handler.sendMessage(message);
					}else {
						mDialog.dismiss();
						Message message = new Message();
						message.what = 5;
						message.obj = "未知的异常";
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					// A null reply, a missing key or a code that is not a number all end here, and
					// the user sees the generic message.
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
	 * Works like accpetsOrder, but the whole result must equal TRUE, no reason is reported on
	 * failure, and a different refresh broadcast is sent.
	 */
	private void overOrder(final HashMap<String, String> itemid) {
		final Dialog mDialog = DialogFactory.creatRequestDialog(context, "完成订单 正在提交中。。。");
		mDialog.show();
		new Thread() {
			@Override
			public void run() {
				try {
					ArrayList<HashMap<String, String>> qureyList = CommService.overOrder(context, itemid.get("ORDER_CODE"),preferences.getString("MEMBER_CODE", ""));
					if (Integer.parseInt(qureyList.get(0).get("code").toString())==200&&qureyList.size()>1) {
						if (qureyList.get(1).get("result").equals("TRUE")) {
							Intent already = new Intent("REFRESH_RECEIVER_ALREADY");
							mDialog.dismiss();
							context.sendBroadcast(already);
							Message message = new Message();
							message.what = 1;
							message.obj = itemid;
							handler.sendMessage(message);
						}else {
							mDialog.dismiss();
							Message message = new Message();
							message.what = 5;
							message.obj = "完成订单失败！";
							handler.sendMessage(message);
						}
					}else if (Integer.parseInt(qureyList.get(0).get("code").toString())==404) {
						mDialog.dismiss();
						Message message = new Message();
						message.what = 5;
						message.obj = qureyList.get(0).get("codeDes").toString();
						handler.sendMessage(message);
					}else if (Integer.parseInt(qureyList.get(0).get("code").toString())==500) {
						mDialog.dismiss();
						Message message = new Message();
						message.what = 5;
						message.obj = qureyList.get(0).get("codeDes").toString();
						handler.sendMessage(message);
					}else {
						mDialog.dismiss();
						Message message = new Message();
						message.what = 5;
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
	 * This runs on the handler's thread after a successful accept, and it shows the name and phone
	 * number taken from the same order map.
	 */
	void showCall(final HashMap<String, String> hashMap) {
		try {
			final DialogView dialogView =new DialogView(context);
			View layout =dialogView.getButtons();
			dialogView.setTitle("联系客户：");
			dialogView.setContent("客户姓名："+hashMap.get("RECV_NAME")+"\n客户电话："+hashMap.get("RECV_PHONE")+"\n现在联系吗？");
			layout.findViewById(R.id.positiveButton).setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_CALL places the call at once instead of opening the dialer, and the
					// platform requires the CALL_PHONE permission for it.
					Intent intent =new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + hashMap.get("RECV_PHONE")));
					context.startActivity(intent);
					dialogView.dismiss();
				}
			});
			layout.findViewById(R.id.negativeButton).setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogView.dismiss();
				}
			});
			dialogView.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Holds the child views of one row so that a recycled row does not repeat the findViewById
	 * lookups.
	 */
	public final class ViewHolder{
		public ImageView order_img;
		public TextView order_code;
		public TextView info_costs;
		public TextView order_client_name;
		public TextView order_client_phone;
		public TextView order_client_addr;
		public Button do_it;
	}
}
