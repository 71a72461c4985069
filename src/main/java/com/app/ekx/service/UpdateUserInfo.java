/*
 * Lets the signed-in member edit name, phone, birthday and gender, starting from the map the
 * caller passes as the "user_info" extra. The birthday button's text is both what is shown and the
 * value sent; it is kept in yyyy/MM/dd form, which getAge also parses. The gender field is kept in
 * step with the radio group and read when the form is submitted. Submitting runs a parameterized
 * update on a worker thread, then posts back to the main thread, which sends a Message to handler.
 * On success, handler returns RESULT_OK and finishes, which makes UserInfo reload.
 */
package com.app.ekx.service;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.app.ekx.service.util.AppManager;
import com.app.ekx.service.util.CommService;
import com.app.ekx.service.util.Utils;
import com.app.ekx.service.view.DialogFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class UpdateUserInfo extends BaseActivity {
	private EditText user_name, user_account, user_phone;
	private RadioGroup user_sex;
	private Button user_birthday, update_btn;
	private Context context;
	private HashMap<String, String> user_info;
	private SharedPreferences preferences;
	private Dialog mDialog = null;
	private Handler mHandler = new Handler();
	/**
	 * Only seeds the date picker; a chosen date is never written back, so the picker always opens
	 * on the date this activity was created.
	 */
	Calendar calendar = Calendar.getInstance(Locale.CHINA);
	/**
	 * 1 means male and 2 means female; it stays 1 when the stored GENDER is empty or any other
	 * value.
	 */
	private int gender = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_user_info);
		AppManager.getInstance().addActivity(this);
		preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		context = this;
		user_info = (HashMap<String, String>) getIntent().getSerializableExtra(
				"user_info");
		user_name = (EditText) findViewById(R.id.update_name);
		user_account = (EditText) findViewById(R.id.update_account);
		user_phone = (EditText) findViewById(R.id.update_phone);
		user_sex = (RadioGroup) findViewById(R.id.update_sex);
		user_birthday = (Button) findViewById(R.id.update_birthday);
		user_name.setText(user_info.get("MEM_NAME"));
		user_phone.setText(user_info.get("PHONE"));
		// Dashes become slashes so the stored date matches the picker's output and getAge's
		// pattern, e.g. "1990-05-03" becomes "1990/05/03".
		user_birthday.setText(user_info.get("BIRTHDAY").replace("-", "/"));
		user_account.setText(user_info.get("WSHOP_NAME"));
		String gender_c = user_info.get("GENDER");
		RadioButton sex_m = (RadioButton) findViewById(R.id.sex_m);
		RadioButton sex_w = (RadioButton) findViewById(R.id.sex_w);
		// An empty GENDER leaves both radios as the layout defines them.
		if (gender_c.length() > 0) {
			if (gender_c.equals("1")) {
				gender = 1;
				sex_m.setChecked(true);
				sex_w.setChecked(false);
			} else if (gender_c.equals("2")) {
				gender = 2;
				sex_m.setChecked(false);
				sex_w.setChecked(true);
			}
		}
		update_btn = (Button) findViewById(R.id.update_btn);
		update_btn.setOnClickListener(updateClickListener);
		user_birthday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new DatePickerDialog(context, dateSetListener,
						calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		user_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.sex_m) {
					gender = 1;
				}
				if (checkedId == R.id.sex_w) {
					gender = 2;
				}
			}
		});
	}

	/* 修改按钮的响应事件 */
	View.OnClickListener updateClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			String user_name_s = user_name.getText().toString();
			String user_phone_s = user_phone.getText().toString();
			String user_birthday_s = user_birthday.getText().toString();
			// If name, phone or birthday is empty, the click does nothing and shows no message.
			if (!"".equals(user_name_s) && !"".equals(user_phone_s)
					&& !"".equals(user_birthday_s)) {
				// typed text goes to the server as parameters, not inside the SQL
				final String sql = "update ws_member set mem_name=?,gender=?,birthday=?,age=?,phone=? where member_code=?";
				// Values are in placeholder order; age is recomputed from the birthday text at
				// submit time, and the member code comes from shared preferences.
				final String[] args = { user_name_s, "" + gender, user_birthday_s,
						"" + getAge(user_birthday_s), user_phone_s,
						preferences.getString("MEMBER_CODE", "") };
				System.err.println("修改用户消息sql==" + sql);
				mDialog = DialogFactory.creatRequestDialog(context, "正在修改...");
				mDialog.show();
				// The request runs off the UI thread; the outcome is posted back through mHandler
				// because the dialog and views may only be touched on the main thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							final ArrayList<HashMap<String, String>> result = CommService
									.update(context, sql, Utils.getDateEN(), args);
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if (mDialog.isShowing())
										mDialog.dismiss();
									// Entry 0 carries the status code and entry 1 the COUNT value;
									// success needs code 200 and COUNT above 0, and every other
									// case falls through to the failure message.
									if (result != null && result.size() > 1) {
										if (Integer
												.parseInt(result.get(0)
														.get("code").toString()) == 200) {
											if (Integer.parseInt(result.get(1)
													.get("COUNT")) > 0) {
												Message msg = new Message();
												msg.what = 1;
												msg.obj = "修改成功！";
												handler.sendMessage(msg);
												return;
											}
										}
									}
									// what stays 0, so handler only shows the toast and leaves the
									// screen open.
									Message msg = new Message();
									msg.obj = "修改失败！";
									handler.sendMessage(msg);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		}
	};
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker arg0, int year, int monthOfYear,
				int dayOfMonth) {
			StringBuffer dates = new StringBuffer();
			dates.append(year);
			// monthOfYear is zero-based, so 1 is added, and the month and day are padded to two
			// digits, e.g. 2001, 2, 7 becomes "2001/03/07".
			if (monthOfYear + 1 >= 10) {
				dates.append("/" + (monthOfYear + 1));
			} else {
				dates.append("/0" + (monthOfYear + 1));
			}
			if (dayOfMonth >= 10) {
				dates.append("/" + dayOfMonth);
			} else {
				dates.append("/0" + dayOfMonth);
			}
			user_birthday.setText(dates);
		}
	};

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The posted runnable has usually dismissed the dialog already, hence the isShowing
			// check.
			if (null != mDialog && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			if (msg.what == 1) {
				Intent intent = getIntent();
				// The unchanged launching intent is returned with RESULT_OK so the caller knows to
				// reload.
				setResult(RESULT_OK, intent);
				finish();
			}
			Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT)
					.show();
		}
	};

	private int getAge(String birthDay) {
		int age = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINESE);
		Date nowDate = new Date(System.currentTimeMillis());
		Date bornDate = null;
		try {
			bornDate = sdf.parse(birthDay);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Whole elapsed days are split into 365-day years, and the remainder is counted in 30-day
		// months; six or more such months round the age up. For example, 10000 days gives 27 years
		// with 145 days left (4 months), so 27; 10100 days leaves 245 days (8 months), so 28.
		long day = (nowDate.getTime() - bornDate.getTime()) / (1000 * 60 * 60 * 24);
		age = (int) (day/365);
		long month = (day%365)/30;
		if(month>=6){
			age = age+1;
		}
		return age;
	}

}
