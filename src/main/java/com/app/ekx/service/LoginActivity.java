/*
 * Implements the login screen. It pre-fills account and password from the user_info preferences
 * and checks for an app update on a worker thread. On login it builds a parameterized query that
 * matches either the phone or the shop-name column, and a worker thread sends it through
 * CommService.query. On success, mHandler stores member code, credentials, work state and shop
 * name, then opens HomeActivity. Failures go through handler or closehandler, which dismiss the
 * progress dialog and show a toast. The sql and arrayList fields are shared between login() and
 * its worker thread, so sql must be set before the thread starts.
 */
package com.app.ekx.service;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.app.ekx.service.download.DownLoad;
import com.app.ekx.service.util.AppManager;
import com.app.ekx.service.util.CommService;
import com.app.ekx.service.util.MD5;
import com.app.ekx.service.util.Utils;
import com.app.ekx.service.view.DialogFactory;
import com.app.ekx.service.view.DialogView;

import java.util.ArrayList;
import java.util.HashMap;

public class LoginActivity extends BaseActivity
{

	private EditText user_name;

	private EditText user_pwd;

	private Button login_btn;

	private Button register_btn;

	private SharedPreferences user_info;

	private ImageButton findpwd;
	
	/**
	 * Progress dialog shown by login(); the success runnable, handler and closehandler each
	 * dismiss it if it is showing.
	 */
	private Dialog mDialog = null;

	private Handler mHandler = new Handler();
	/**
	 * Written by the login worker thread and read later by the success runnable posted to
	 * mHandler.
	 */
	private ArrayList<HashMap<String, String>> arrayList = null;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_activity);
		AppManager.getInstance().addActivity(this);
		context = this;
		user_name = (EditText) findViewById(R.id.user_name_content);
		user_pwd = (EditText) findViewById(R.id.user_pwd_content);

		login_btn = (Button) findViewById(R.id.login_btn);
		register_btn = (Button) findViewById(R.id.register_btn);
		findpwd = (ImageButton) findViewById(R.id.find_pwd);

		login_btn.setOnClickListener(clickListener);
		register_btn.setOnClickListener(clickListener);
		findpwd.setOnClickListener(clickListener);

		user_info = getSharedPreferences("user_info", MODE_PRIVATE);
		String loginaccount = user_info.getString("LOGINACCOUNT", "");
		String wshaop_password = user_info.getString("WSHAOP_PASSWORD", "");
		user_info.getString("WSHOP_NAME", "");
		user_info.getString("WORK_STATE", "");
		user_info.getString("MEMBER_CODE", "");
		user_info.getString("MEMBER_CODE_OLD", "");
		user_name.setText(loginaccount);
		user_pwd.setText(wshaop_password);
		// The version check does network work, so it runs off the main thread; any result reaches
		// the UI through updateHandler.
		new Thread(new Runnable()
		{
			public void run()
			{
				checkVersion();
			}
		}).start();
	}

	/** 判断字符串是否全为数字 **/
	public boolean isNumeric(String str)
	{
		// Walks backward from the last character and returns true once the index drops below zero;
		// the first non-digit returns false. For example, "138a" fails at index 3, and an empty
		// string returns true.
		int i = str.length();
		do
		{
			if (--i < 0)
				return true;
		} while (Character.isDigit(str.charAt(i)));
		return false;
	}

	/** 登录用户认证 */
	private void login()
	{
		String userName = user_name.getText().toString().trim();
		String userPwd = user_pwd.getText().toString().trim();
		if (userName.equals("") || userName.length() <= 0)
		{
			Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
		}
		else if (userPwd.equals("") || userPwd.length() <= 0)
		{
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
		}
		else
		{
			// 账号和密码作为参数传给服务端，不拼进 SQL
			final String[] args = { userName, MD5.encryption(userPwd) };
			// An 11-character all-digit account is matched against the phone column, so
			// "13800138000" logs in by phone; anything else is matched against wshop_name.
			if (userName.length() == 11 && isNumeric(userName))
				sql = "select member_code,wshop_name,recvstatus from ws_member where type=1 " + "and phone=? and wshaop_password=?";
			else
				sql = "select member_code,wshop_name,recvstatus from ws_member where type=1 " + "and wshop_name=? and wshaop_password=?";
			mDialog = DialogFactory.creatRequestDialog(context, "正在验证账号...");
			mDialog.show();
			// 启一个线程认证
			new Thread(new Runnable()
			{
				public void run()
				{
					// Entry 0 of the result carries "code" and "codeDes"; entry 1, when present,
					// carries the matched member's columns.
					arrayList = CommService.query(context, sql, Utils.getDateEN(), args);
					// A null result is sent as what=1 to closehandler, which dismisses the dialog
					// and shows the server-unavailable toast.
					if (arrayList == null)
					{
						// 网络或服务器不通
						Message message = new Message();
						message.what = 1;
						closehandler.sendMessage(message);
					}
					else if (Integer.parseInt(arrayList.get(0).get("code").toString()) == 200 && arrayList.size() > 1)
					{
						mHandler.post(new Runnable()
						{
							public void run()
							{
								if (mDialog != null && mDialog.isShowing())
									mDialog.dismiss();
									
								SharedPreferences.Editor editor = user_info.edit();
								String dq = arrayList.get(1).get("MEMBER_CODE").trim();
								String ls = user_info.getString("MEMBER_CODE", "").trim();

								// When the member changes, MEMBER_CODE_OLD keeps the previous
								// code; with no previous code both keys get the current one. For
								// example, ls="A" and dq="B" give MEMBER_CODE=B and
								// MEMBER_CODE_OLD=A.
								if (!dq.equals(ls))
								{
									if (ls.length() > 0)
									{
										editor.putString("MEMBER_CODE", dq);
										editor.putString("MEMBER_CODE_OLD", ls);
									}
									else
									{
										editor.putString("MEMBER_CODE", dq);
										editor.putString("MEMBER_CODE_OLD", dq);
									}
								}
								else
									System.err.println("login--当前登陆用户==" + dq + "  上次登陆用户 ==" + ls);

								// The trimmed credentials are saved so onCreate can pre-fill them
								// next time.
								editor.putString("LOGINACCOUNT", user_name.getText().toString().trim());
								editor.putString("WSHAOP_PASSWORD", user_pwd.getText().toString().trim());
								String recvstatus = arrayList.get(1).get("RECVSTATUS");// 接单状态判断
								// Status 1, 2 and 3 map to working, standby and on leave; any
								// other value leaves WORK_STATE as previously stored.
								if (TextUtils.equals("1", recvstatus.trim()))
								{
									editor.putString("WORK_STATE", "工作中");
								}
								else if (TextUtils.equals("2", recvstatus.trim()))
								{
									editor.putString("WORK_STATE", "待命中");
								}
								else if (TextUtils.equals("3", recvstatus.trim()))
								{
									editor.putString("WORK_STATE", "休假中");
								}
								editor.putString("WSHOP_NAME", arrayList.get(1).get("WSHOP_NAME"));
								// commit writes synchronously, so HomeActivity sees the new
								// values; finish then removes the login screen from the back
								// stack.
								editor.commit();
								startActivity(new Intent(context, HomeActivity.class));
								finish();
								}
						});
					}
					else if (Integer.parseInt(arrayList.get(0).get("code").toString()) == 404)
					{
						Message message = new Message();
						message.obj = arrayList.get(0).get("codeDes").toString();
						handler.sendMessage(message);
					}
					else if (Integer.parseInt(arrayList.get(0).get("code").toString()) == 500)
					{
						Message message = new Message();
						message.obj = arrayList.get(0).get("codeDes").toString();
						handler.sendMessage(message);
					}
					else
					{
						if (mDialog != null && mDialog.isShowing())
							mDialog.dismiss();
						Message message = new Message();
						message.obj = "未知的异常导致登录不成功，或者账户 密码错误请稍后再试！";
						handler.sendMessage(message);
					}
				}
			}).start();
		}
	}

	/**
	 * Holds the query chosen in login(); the worker thread reads it when it runs.
	 */
	private String sql = "";
	// 事件监听
	View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			switch (view.getId())
			{
			case R.id.login_btn:
				// Without a connection, the dialog offers to open the wireless settings instead of
				// attempting login.
				if (Utils.isNetworkAvailable(context))
				{
					login();
				}
				else
				{
					new AlertDialog.Builder(context).setTitle("温馨提示").setMessage("亲！您的网络连接未打开哦").setPositiveButton("前往打开", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
							startActivity(intent);
						}
					}).setNegativeButton("取消", null).create().show();
				}
				break;
			case R.id.register_btn:
				// 跳转到注册页面
				startActivityForResult(new Intent(context, Register.class), 0);
				break;
				
			case R.id.find_pwd:
				// 跳转到找回密码页面
				startActivity(new Intent(context, FindPwd.class));
				break;
			default:
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler()
	{
		// Expects msg.obj to hold the text to show; the dialog is dismissed first so the toast is
		// not hidden behind it.
		public void handleMessage(Message mg)
		{
			if (mDialog != null && mDialog.isShowing())
				mDialog.dismiss();
			Toast.makeText(context, mg.obj.toString(), Toast.LENGTH_SHORT).show();
		};
	};

	/**
	 * 手机版本更新
	 */
	@SuppressLint("HandlerLeak")
	Handler updateHandler = new Handler()
	{
		// msg.obj carries the download address found by checkVersion; choosing update closes the
		// dialog and passes the address to DownLoad.
		public void handleMessage(Message mg)
		{
			final String url = mg.obj.toString();
			System.err.println("下载地址：" + url);
			final DialogView dialogView = new DialogView(context);
			dialogView.setTitle("更新提示");
			dialogView.setContent("有新版本是否更新？");
			View view = dialogView.getButtons();
			Button button_1 = (Button) view.findViewById(R.id.positiveButton);
			Button button_2 = (Button) view.findViewById(R.id.negativeButton);
			button_1.setText("更新");
			button_1.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dialogView.dismiss();
						new DownLoad(context, url);
					}
				});
			button_2.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dialogView.dismiss();
					}
				});
			dialogView.show();
		};
	};

	/**
	 * 异常
	 */
	@SuppressLint("HandlerLeak")
	Handler closehandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			// Acts only on what=1 while the dialog is showing, so the toast appears once per
			// pending login.
			if (msg.what == 1 && mDialog != null && mDialog.isShowing())
			{
				mDialog.dismiss();
				Toast.makeText(context, "亲，服务器在打盹儿，请稍后再试！", Toast.LENGTH_SHORT).show();
			}
			super.handleMessage(msg);
		};
	};

	/** 手机版本更新提示 */
	private void checkVersion()
	{
		try
		{
			PackageInfo packageInfo = getPackageManager().getPackageInfo(LoginActivity.this.getPackageName(), 0);
			String systemver = packageInfo.versionName;
			Log.i("msg", "当前版本：" + systemver);
			ArrayList<HashMap<String, String>> arrayList = CommService.CheckVersion(context, systemver);
			// An update exists only when the code is 200 and entry 1 has a non-blank "result",
			// which is used as the download address.
			if (Integer.parseInt(arrayList.get(0).get("code").toString()) == 200 && arrayList.size() > 1)
			{
				String result = arrayList.get(1).get("result");
				if (result.trim().length() > 0)
				{
					System.err.println("更新地址===" + result);
					Message message = new Message();
					message.what = 0;
					message.obj = result;
					updateHandler.sendMessage(message);
				}
				else
					System.err.println("当前已是是最新版");
			}
			else
				System.err.println("数据请求失败");
		}
		catch (Exception ex)
		{
			// Any failure, including a failed package lookup or a malformed response, is only
			// logged, and no update prompt appears.
			ex.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// On RESULT_OK from Register, the returned account and password extras fill the login
		// fields.
		if (resultCode == RESULT_OK)
		{
			user_name.setText(data.getExtras().getString("account"));
			user_pwd.setText(data.getExtras().getString("password"));
		}
	}
}
