/*
 * Robolectric tests that drive the account screens (login, registration, password recovery, user
 * info, and its edit and password-change screens) by typing and clicking. They then check toasts,
 * dialogs, started intents and shown text against what the backend returns for fixed member codes
 * and phones. A signed-in worker is simulated by writing MEMBER_CODE and WORK_STATE to the
 * user_info preferences, while logsIn goes through a real login screen. Screens started by another
 * screen are opened with open, and their results are handed back by hand with receiveResult.
 */
package com.app.ekx.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs, through the screens, against the backend stand-in (stubs/start). */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Only the latest toast is compared, so a same-text toast left over from an earlier step would
	 * end the wait at once; logsIn resets toasts for that reason.
	 */
	private static void awaitToast(String text) {
		Wait.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Fails the test before any screen is built if the intent names another class; an intent
	 * without a component throws instead.
	 */
	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * The month is zero-based as in DatePicker, so (1991, 1, 3) shows 1991/02/03. Idling the main
	 * looper runs pending main-thread work before the caller reads the field.
	 */
	private static void pickDate(Activity activity, int id, int year, int month, int day) {
		activity.findViewById(id).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Mode 0 is MODE_PRIVATE, and commit writes synchronously, so the screen built next reads
	 * these values.
	 */
	private static void loggedInAs(String memberCode) {
		RuntimeEnvironment.getApplication().getSharedPreferences("user_info", 0).edit()
				.putString("MEMBER_CODE", memberCode).putString("WORK_STATE", "待命中").commit();
	}

	/** Logs in on a new login screen and tells whether the home screen opened. */
	private static boolean logsIn(String account, String password) {
		ShadowToast.reset();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.user_name_content, account);
		type(login, R.id.user_pwd_content, password);
		login.findViewById(R.id.login_btn).performClick();
		// Success finishes the login screen and failure shows a toast. Either one ends the wait,
		// and the finishing flag tells which happened.
		Wait.until(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		return login.isFinishing();
	}

	@Test
	public void registerRetriesAfterTakenPhoneAndReturnsTheAccountToLogin() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.register_btn).performClick();
		Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
		Register register = open(Register.class, request);

		// Back asks to confirm leaving; the negative button must keep the form open.
		register.findViewById(R.id.reg_back_btn).performClick();
		AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("亲！您真的不注册了吗？", shadowOf(leave).getMessage().toString());
		leave.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(register.isFinishing());

		type(register, R.id.reg_name, "新师傅");
		type(register, R.id.reg_nick, "小新");
		type(register, R.id.reg_password, "abc123");
		type(register, R.id.reg_password2, "abc123");
		type(register, R.id.reg_email, "new@example.com");
		type(register, R.id.reg_phone, "13800000001");
		pickDate(register, R.id.reg_birthday, 1991, 1, 3);
		assertEquals("1991/02/03", text(register, R.id.reg_birthday));
		register.findViewById(R.id.sex_w).performClick();
		register.findViewById(R.id.reg_btn).performClick();
		// 13800000001 already belongs to an account, the same phone member 1001 shows in
		// userInfoShowsTheMembersData.
		awaitToast("亲！很抱歉，你的手机号已经注册过了，请联系管理员 修改密码!");

		// Gives a fresh 11-digit phone per run: the 13-digit millisecond time minus its first five
		// digits leaves eight, so 1700012345678 gives 13912345678.
		String phone = "139" + String.valueOf(System.currentTimeMillis()).substring(5);
		// Only the phone is retyped, so the second submit relies on the rest of the form being
		// kept from the failed attempt.
		type(register, R.id.reg_phone, phone);
		register.findViewById(R.id.reg_btn).performClick();
		Wait.until(() -> "注册成功".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		AlertDialog success = ShadowAlertDialog.getLatestAlertDialog();
		success.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(register.isFinishing());

		// Robolectric does not deliver the result, so Register's result code and intent are passed
		// to login by hand. Login must then fill in the new phone and password.
		shadowOf(login).receiveResult(request, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
		assertEquals(phone, text(login, R.id.user_name_content));
		assertEquals("abc123", text(login, R.id.user_pwd_content));
		assertTrue(logsIn(phone, "abc123"));
	}

	@Test
	public void findPasswordSendsANewPasswordThatLogsIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.find_pwd).performClick();
		// FindPwd is started with startActivity, unlike Register, so getNextStartedActivity finds
		// it.
		FindPwd findPwd = open(FindPwd.class, shadowOf(login).getNextStartedActivity());

		type(findPwd, R.id.shoujihao, "1380000");
		// A seven-digit number is rejected on the screen before any request, so the toast is
		// checked without waiting.
		findPwd.findViewById(R.id.zhaohui).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

		// The backend refuses this number, unlike 13800000005 below.
		type(findPwd, R.id.shoujihao, "13899999999");
		findPwd.findViewById(R.id.zhaohui).performClick();
		awaitToast("找回密码信息发送失败，请稍后再试！");

		type(findPwd, R.id.shoujihao, "13800000005");
		findPwd.findViewById(R.id.zhaohui).performClick();
		awaitToast("找回密码信息已发送，请稍后查询短信！");

		// The new password is taken from the backend's log. The last matching line wins, so older
		// messages to the same phone are overridden. If no line matches, password stays null and
		// the login below fails.
		List<String> log = Files.readAllLines(Paths.get("target/stubs/backend.log"));
		Matcher sms = Pattern.compile("SMS to 13800000005 .*新密码是(\\d{6})").matcher("");
		String password = null;
		for (String line : log) {
			if (sms.reset(line).find()) {
				password = sms.group(1);
			}
		}
		assertTrue(logsIn("13800000005", password));
	}

	@Test
	public void userInfoShowsTheMembersData() {
		loggedInAs("1001");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.user_info).performClick();
		UserInfo info = open(UserInfo.class, shadowOf(home).getNextStartedActivity());
		Wait.until(() -> text(info, R.id.user_info_name_content).length() > 0
				&& text(info, R.id.user_info_skill_content).length() > 0);

		assertEquals("张师傅", text(info, R.id.user_info_name_content));
		// Gender is shown as a background drawable and is compared by the resource it was created
		// from.
		assertEquals(R.drawable.xing_bie_nan,
				shadowOf(info.findViewById(R.id.user_info_sex_content).getBackground()).getCreatedFromResId());
		assertEquals("128.50", text(info, R.id.user_info_cash));
		assertEquals("13800000001", text(info, R.id.user_info_account));
		assertEquals("13800000001", text(info, R.id.user_info_phone_content));
		assertEquals("zhang@example.com", text(info, R.id.user_info_email_content));
		assertEquals("已认证会员", text(info, R.id.user_info_isceritfy_content));
		String skills = text(info, R.id.user_info_skill_content);
		assertTrue(skills, skills.contains("空调维修") && skills.contains("洗衣机维修") && skills.contains("下水道疏通"));

		// A second member's screen, built directly, must also load its name and phone.
		loggedInAs("1009");
		UserInfo noGender = Robolectric.buildActivity(UserInfo.class).setup().get();
		Wait.until(() -> text(noGender, R.id.user_info_name_content).length() > 0);
		assertEquals("郑师傅", text(noGender, R.id.user_info_name_content));
		assertEquals("13800000009", text(noGender, R.id.user_info_phone_content));
	}

	@Test
	public void updateUserInfoSavesAndUserInfoReloads() {
		loggedInAs("1007");
		UserInfo info = Robolectric.buildActivity(UserInfo.class).setup().get();
		Wait.until(() -> text(info, R.id.user_info_name_content).length() > 0);
		info.findViewById(R.id.user_info_update).performClick();
		// The edit screen is opened for a result, so its answer can be handed back to info below.
		// It opens with the saved name and birthday.
		Intent request = shadowOf(info).getNextStartedActivityForResult().intent;
		UpdateUserInfo update = open(UpdateUserInfo.class, request);
		assertEquals("周师傅", text(update, R.id.update_name));
		assertEquals("1983/08/08", text(update, R.id.update_birthday));

		type(update, R.id.update_name, "周大师傅");
		type(update, R.id.update_phone, "13811112222");
		pickDate(update, R.id.update_birthday, 1984, 8, 9);
		update.findViewById(R.id.sex_w).performClick();
		update.findViewById(R.id.update_btn).performClick();
		Wait.until(update::isFinishing);
		assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());

		// Delivering the result makes the user-info screen reload, and sex_w must now show the
		// xing_bie_nv drawable.
		shadowOf(info).receiveResult(request, shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
		Wait.until(() -> text(info, R.id.user_info_name_content).equals("周大师傅"));
		assertEquals("13811112222", text(info, R.id.user_info_phone_content));
		assertEquals(R.drawable.xing_bie_nv,
				shadowOf(info.findViewById(R.id.user_info_sex_content).getBackground()).getCreatedFromResId());
	}

	@Test
	public void updatePasswordChecksItsFieldsThenSavesAndOpensLogin() {
		loggedInAs("1006");
		UserInfo info = Robolectric.buildActivity(UserInfo.class).setup().get();
		info.findViewById(R.id.update_pwd).performClick();
		UpdatePWD update = open(UpdatePWD.class, shadowOf(info).getNextStartedActivity());

		// Checks on the screen run before any request and in order: an empty old password first,
		// then a mismatched confirmation.
		update.findViewById(R.id.update_pwd_btn).performClick();
		assertEquals("老密码不能为空", ShadowToast.getTextOfLatestToast());
		type(update, R.id.old_pwd, "000000");
		type(update, R.id.new_pwd, "654321");
		type(update, R.id.new_pwd_a, "654322");
		update.findViewById(R.id.update_pwd_btn).performClick();
		assertEquals("新密码和确认密码不一致", ShadowToast.getTextOfLatestToast());

		type(update, R.id.new_pwd_a, "654321");
		update.findViewById(R.id.update_pwd_btn).performClick();
		// Only the backend knows the old password, so this rejection arrives asynchronously.
		awaitToast("老密码不对，请重输入");

		type(update, R.id.old_pwd, "123456");
		update.findViewById(R.id.update_pwd_btn).performClick();
		Wait.until(update::isFinishing);
		assertEquals("密码修改成功,请重新登陆", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(update).getNextStartedActivity().getComponent().getClassName());
		// The old password must now fail and the new one succeed.
		assertFalse(logsIn("13800000006", "123456"));
		assertTrue(logsIn("13800000006", "654321"));
	}
}
