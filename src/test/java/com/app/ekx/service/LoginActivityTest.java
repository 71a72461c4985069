package com.app.ekx.service;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void loginChecksAccountThenPassword() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.user_name_content)).setText("");
		((EditText) activity.findViewById(R.id.user_pwd_content)).setText("");
		activity.findViewById(R.id.login_btn).performClick();
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) activity.findViewById(R.id.user_name_content)).setText("13800000001");
		activity.findViewById(R.id.login_btn).performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
	}
}
