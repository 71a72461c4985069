/*
 * Runs LoginActivity under Robolectric against the running backend to test the update prompt and
 * the alert shown when the network is off. The first test adds a newer version row to app_version
 * through CommService. It then builds the activity three times: once to decline the prompt, once
 * to cancel the download, and once to accept it until the APK is saved under Chat/DownLoad and an
 * install intent starts. Wait.until runs the main looper while the app's background threads post
 * their replies. ShadowDialog keeps shown dialogs across activities, so each phase resets it
 * first.
 */
package com.app.ekx.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.app.ekx.service.util.CommService;
import com.app.ekx.service.util.Utils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** LoginActivity's version check and the update download, against the backend stand-in (stubs/start). */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/**
	 * Waits for the first dialog and checks its title and text, so a different dialog fails here
	 * rather than later on a missing button.
	 */
	private static Dialog updatePrompt() {
		Wait.until(() -> ShadowDialog.getLatestDialog() != null);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("更新提示", text(prompt, R.id.title));
		assertEquals("有新版本是否更新？", text(prompt, R.id.dialog_content));
		return prompt;
	}

	@Test
	public void newerVersionIsOfferedAndDownloadedForInstall() {
		Robolectric.buildActivity(LoginActivity.class).setup();
		// Nothing has been added yet, so a fixed two-second wait shows that no prompt appears;
		// Wait.until only ends once the time has passed.
		long end = System.currentTimeMillis() + 2000;
		Wait.until(() -> System.currentTimeMillis() > end);
		assertEquals(0, ShadowDialog.getShownDialogs().size());

		Context context = RuntimeEnvironment.getApplication();
		// Version 9.0 is meant to be above the app's own version, so the check returns a download
		// URL and the prompt appears.
		CommService.insert(context, "insert into app_version values ('ekx_wxd', '9.0', 'ekx_wxd.apk')", Utils.getDateEN());
		try {
			File file = new File(Environment.getExternalStorageDirectory(), "Chat/DownLoad/ekx_wxd.apk");
			Robolectric.buildActivity(LoginActivity.class).setup();
			Dialog declined = updatePrompt();
			declined.findViewById(R.id.negativeButton).performClick();
			assertFalse(declined.isShowing());
			// Only the declined prompt was ever shown, so declining opened no download dialog.
			assertEquals(1, ShadowDialog.getShownDialogs().size());
			assertFalse(file.exists());

			// Without this reset, updatePrompt would find the prompt that was already declined.
			ShadowDialog.reset();
			LoginActivity cancelled = Robolectric.buildActivity(LoginActivity.class).setup().get();
			updatePrompt().findViewById(R.id.positiveButton).performClick();
			Dialog stopped = ShadowDialog.getLatestDialog();
			stopped.findViewById(R.id.cancelButton).performClick();
			// Waits a second so that a download still running after the cancel could show its
			// toast or start the installer; neither may happen.
			long later = System.currentTimeMillis() + 1000;
			Wait.until(() -> System.currentTimeMillis() > later);
			assertFalse(stopped.isShowing());
			assertNull(ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(cancelled).getNextStartedActivity());

			ShadowDialog.reset();
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			Dialog prompt = updatePrompt();
			assertEquals("更新", text(prompt, R.id.positiveButton));
			prompt.findViewById(R.id.positiveButton).performClick();
			Dialog download = ShadowDialog.getLatestDialog();
			Wait.until(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
			// The labels keep their last text after the dialog closes, so the final progress can
			// still be read.
			assertFalse(download.isShowing());
			assertEquals("16KB/16KB", text(download, R.id.download_main_tvProgress));
			assertEquals("100.00%", text(download, R.id.download_main_tvRatio));
			assertEquals(new File("stubs/ekx_wxd.apk").length(), file.length());
			Intent install = shadowOf(login).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals(Uri.fromFile(file), install.getData());
			assertEquals("application/vnd.android.package-archive", install.getType());
		} finally {
			// Removes the added row even when an assertion fails, because the backend database
			// outlives the test.
			CommService.delete(context, "delete from app_version where version = '9.0'", Utils.getDateEN());
		}
	}

	@Test
	public void launchWithoutNetworkAsksToTurnItOn() {
		Context context = RuntimeEnvironment.getApplication();
		// With no active network, the app finds no connection at launch and shows the alert.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Robolectric.buildActivity(LoginActivity.class).setup();
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("亲！您的网络连接未打开哦", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
