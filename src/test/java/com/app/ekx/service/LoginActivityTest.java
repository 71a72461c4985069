/*
 * Robolectric tests of the login screen. They cover the empty-field checks and a wrong then a
 * right password for 13800000001. They also check that a 404 answer or a connection failure each
 * shows its own toast and closes the wait dialog. The last test swaps the backend base URL and
 * restores it in finally, so later tests reach the usual backend.
 */
package com.app.ekx.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void loginChecksAccountThenPassword() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.user_name_content)).setText("");
		((EditText) activity.findViewById(R.id.user_pwd_content)).setText("");
		activity.findViewById(R.id.login_btn).performClick();
		// The empty-field checks run on the screen, account first, so their toasts need no wait.
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) activity.findViewById(R.id.user_name_content)).setText("13800000001");
		activity.findViewById(R.id.login_btn).performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void workerLogsInWithPhoneAndPassword() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.user_name_content)).setText("13800000001");
		((EditText) activity.findViewById(R.id.user_pwd_content)).setText("wrong");
		activity.findViewById(R.id.login_btn).performClick();
		Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("未知的异常导致登录不成功，或者账户 密码错误请稍后再试！", ShadowToast.getTextOfLatestToast());

		((EditText) activity.findViewById(R.id.user_pwd_content)).setText("123456");
		activity.findViewById(R.id.login_btn).performClick();
		// A good login finishes this screen, starts HomeActivity, and saves the member code and a
		// standby work state.
		Wait.until(activity::isFinishing);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
		SharedPreferences prefs = activity.getSharedPreferences("user_info", 0);
		assertEquals("1001", prefs.getString("MEMBER_CODE", ""));
		assertEquals("待命中", prefs.getString("WORK_STATE", ""));
	}

	@Test
	public void loginClosesItsWaitDialogWhenTheBackendFailsOrCannotBeReached() throws Exception {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.user_name_content)).setText("13800000001");
		((EditText) activity.findViewById(R.id.user_pwd_content)).setText("123456");
		try {
			BackendUrl.set(BackendUrl.NOT_FOUND);
			activity.findViewById(R.id.login_btn).performClick();
			Wait.until(() -> "服务器找不到请求".equals(ShadowToast.getTextOfLatestToast()));
			// The latest dialog is the request wait dialog, and it must be dismissed on failure as
			// well.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());

			// The connection-failure path must show a different toast from the 404 path.
			BackendUrl.set(BackendUrl.UNREACHABLE);
			activity.findViewById(R.id.login_btn).performClick();
			Wait.until(() -> "亲，服务器在打盹儿，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			// Neither failure leaves the login screen.
			assertFalse(activity.isFinishing());
		} finally {
			BackendUrl.restore();
		}
	}
}
