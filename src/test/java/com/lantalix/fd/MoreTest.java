/*
 * Tests the more screen and the upgrade paths. Banners come from the stub server, and the invite,
 * rating, FAQ and about entries start the expected intents. The version check downloads the
 * release APK through UpdateService or TxNetworkService and starts an implicit install. A forced
 * upgrade is answered on the main screen, and a cut download resumes to the whole file. Range
 * handling and answer parsing are also tested directly on HttpDownUtil and UpgradeHandler.
 */
package com.lantalix.fd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantalix.fd.common.constant.ConstantPool;
import com.lantalix.fd.common.handler.UpgradeHandler;
import com.lantalix.fd.dialog.UpgradeDialog;
import com.lantalix.fd.http.HttpDownUtil;
import com.lantalix.fd.infos.Software;
import com.lantalix.fd.service.TxNetworkService;
import com.lantalix.fd.service.UpdateService;
import com.lantalix.fd.ui.activity.AboutActivity;
import com.lantalix.fd.ui.activity.MainActivity;
import com.lantalix.fd.ui.activity.MoreActivity;
import com.lantalix.fd.ui.activity.QuestionActivity;
import com.lantalix.fd.utils.FileUtil;
import com.lantalix.fd.utils.SharedUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import stub.StubServers;

public class MoreTest extends AppTest {

	private static byte[] apk() {
		// A fixed byte pattern, so the downloaded file can be compared byte for byte and a cut
		// copy is visibly shorter.
		byte[] apk = new byte[20000];
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) (i * 31);
		}
		return apk;
	}

	/** Waits for the app to start the install of the downloaded APK, and checks what it holds. */
	private static void waitForInstall(final byte[] apk) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent started;
				// Each round drains started activities and accepts only the package-archive
				// install, which must carry no component.
				while ((started = shadowOf(app()).getNextStartedActivity()) != null) {
					if ("application/vnd.android.package-archive".equals(started.getType())) {
						assertNull(started.getComponent());
						return true;
					}
				}
				return false;
			}
		});
		// The file named by FileUtil.getApkFile must equal the whole body served.
		assertArrayEquals(apk, Files.readAllBytes(FileUtil.getApkFile(app()).toPath()));
	}

	private static String nextStartedClass(MoreActivity more) {
		// This throws if nothing was started, which fails the test.
		return shadowOf(more).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void moreScreenShowsBannersAndOpensInviteRateFaqAndAbout() throws Exception {
		StubServers.addBanner("活动", Files.readAllBytes(new File("src/main/res/drawable/ic_launcher.png").toPath()));
		ActivityController<MoreActivity> screen = Robolectric.buildActivity(MoreActivity.class).setup();
		final MoreActivity more = screen.get();
		// One banner was added, so the indicator must end with exactly one child.
		waitFor(() -> ((LinearLayout) more.findViewById(R.id.more_indicator_layout)).getChildCount() == 1);
		ViewPager pager = (ViewPager) more.findViewById(R.id.more_banner_pager);
		// Ten unanimated forward steps check that the pager keeps at most three pages alive while
		// moving.
		for (int i = 0; i < 10; i++) {
			pager.setCurrentItem(pager.getCurrentItem() + 1, false);
			idle();
		}
		assertTrue(pager.getChildCount() <= 3);

		more.findViewById(R.id.more_invite).performClick();
		// The invite goes through a chooser, and the text sits on the intent it wraps.
		Intent chooser = shadowOf(more).getNextStartedActivity();
		Intent invite = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("我在用WiFi共享精灵分享热点，快来试试：http://www.app-home.example", invite.getStringExtra(Intent.EXTRA_TEXT));

		more.findViewById(R.id.more_score).performClick();
		assertEquals("market://details?id=com.lantalix.fd", shadowOf(more).getNextStartedActivity().getDataString());

		more.findViewById(R.id.more_question).performClick();
		Intent faq = shadowOf(more).getNextStartedActivity();
		QuestionActivity question = Robolectric.buildActivity(QuestionActivity.class, faq).setup().get();
		WebView page = (WebView) question.findViewById(R.id.user_webview);
		assertEquals("file:///android_asset/html/cjwt.html", shadowOf(page).getLastLoadedUrl());
		// read returns -1 for an empty stream, so a positive first byte shows the page asset
		// exists and has content.
		assertTrue(app().getAssets().open("html/cjwt.html").read() > 0);

		more.findViewById(R.id.more_about).performClick();
		Intent about = shadowOf(more).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		assertEquals("版本：2.4", ((TextView) aboutActivity.findViewById(R.id.about_version)).getText().toString());

		// leaving the screen ends the banner auto-scroll
		screen.pause().stop().destroy();
		idle();
		// The page is read after destroy and must be unchanged after a 5.5 second wait.
		int banner = pager.getCurrentItem();
		Thread.sleep(5500);
		idle();
		assertEquals(banner, pager.getCurrentItem());
	}

	@Test
	public void versionCheckFromMoreDownloadsTheNewerApkAndInstallsIt() throws Exception {
		byte[] apk = apk();
		StubServers.addRelease(29, "2.5", 0, "新版本", apk);
		// a reply that reaches a screen already left shows nothing
		MoreActivity left = Robolectric.buildActivity(MoreActivity.class).setup().get();
		left.findViewById(R.id.more_version).performClick();
		left.finish();
		Thread.sleep(1500);
		idle();
		// The progress dialog from the first click is still the latest, so the finished screen
		// showed no answer dialog.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.more_version).performClick();
		// The wait is on the dialog's title, because a progress dialog comes first.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
				&& "软件更新".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString()));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The positive button only starts UpdateService, which the test then runs by hand to
		// download and install.
		Intent update = shadowOf(app()).getNextStartedService();
		assertEquals("com.lantalix.fd.service.UpdateService", update.getAction());
		Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
		waitForInstall(apk);
	}

	/** Opens the main screen, runs its background upgrade check and answers the forced upgrade with 立即升级. */
	private static ServiceController<TxNetworkService> upgradeFromTheMainScreen() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent check;
		// The main screen starts other services first, so they are skipped until the upgrade
		// check. Its model extra must be 1.
		do {
			check = shadowOf(main).getNextStartedService();
		} while (!"com.lantalix.fd.service_upgrade".equals(check.getAction()));
		assertEquals(1, check.getIntExtra("upgrade_model", 0));
		ServiceController<TxNetworkService> service = Robolectric.buildService(TxNetworkService.class, check).create().startCommand(0, 1);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpgradeDialog && ShadowDialog.getLatestDialog().isShowing());
		UpgradeDialog dialog = (UpgradeDialog) ShadowDialog.getLatestDialog();
		assertEquals("必须升级到新版本才能继续使用", shadowOf(dialog).getTitle().toString());
		// Back must leave the forced dialog showing.
		dialog.onBackPressed();
		idle();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Accepting finishes the main screen. The returned controller is kept so the download
		// intent can run on the same service.
		assertTrue(main.isFinishing());
		return service;
	}

	@Test
	public void backgroundCheckShowsTheForcedUpgradeOnTheMainScreenThenDownloads() throws Exception {
		byte[] apk = apk();
		StubServers.addRelease(29, "2.5", 1, "必须升级", apk);
		SharedUtil.setShowGuide(app());
		ServiceController<TxNetworkService> service = upgradeFromTheMainScreen();
		Intent download = shadowOf(app()).getNextStartedService();
		assertEquals("com.lantalix.fd.download_apk", download.getAction());
		// The download intent reuses the service instance with a new start id.
		service.withIntent(download).startCommand(0, 2);
		waitForInstall(apk);
	}

	@Test
	public void downloadCutPartWayResumesToTheWholeApkAfterANewCheck() throws Exception {
		byte[] apk = apk();
		StubServers.addRelease(29, "2.5", 1, "必须升级", apk);
		SharedUtil.setShowGuide(app());
		upgradeFromTheMainScreen();
		Software release = SharedUtil.getSoftUpdate(app());
		// The callback returns false once 6000 bytes are done. The download must then report
		// failure and leave a shorter partial file.
		assertFalse(HttpDownUtil.downloadApkFile(release.getUpdateUrl(), 1, app(), (total, done) -> done < 6000, release.getApkSize()));
		assertTrue(FileUtil.getApkFile(app()).length() < apk.length);

		// A second upgrade round must resume from that partial file and end with the whole APK.
		ServiceController<TxNetworkService> service = upgradeFromTheMainScreen();
		service.withIntent(shadowOf(app()).getNextStartedService()).startCommand(0, 2);
		waitForInstall(apk);
		int progress = 0;
		// Only the last progress broadcast is kept, and it must report 100.
		for (Intent sent : shadowOf(app()).getBroadcastIntents()) {
			if ("com.lantalix.fd.download_apking".equals(sent.getAction())) {
				progress = sent.getIntExtra("DOWNLOAD_APK_PROGESS", 0);
			}
		}
		assertEquals(100, progress);
	}

	@Test
	public void downloadResumesOnPartialContentAndNeverAppendsAWholeAnswer() throws Exception {
		byte[] apk = apk();
		StubServers.addRelease(29, "2.5", 0, "新版本", apk);
		// The partial file holds the first 7000 bytes, so a server honouring Range must supply
		// exactly the rest.
		File part = File.createTempFile("part", ".apk");
		FileOutputStream out = new FileOutputStream(part);
		out.write(apk, 0, 7000);
		out.close();
		assertTrue(HttpDownUtil.breakPointDownload(app(), part, "http://apk-server.example:8080/apk/LormedexAp_2.5_final_702205.apk",
				apk.length, null));
		assertArrayEquals(apk, Files.readAllBytes(part.toPath()));

		// /servlet/update ignores Range and answers 200 with the whole body
		assertFalse(HttpDownUtil.breakPointDownload(app(), part, HttpDownUtil.urlCheckVersion, apk.length, null));
		assertArrayEquals(apk, Files.readAllBytes(part.toPath()));

		// an error status downloads nothing and is no success
		File none = File.createTempFile("none", ".apk");
		assertFalse(HttpDownUtil.breakPointDownload(app(), none, "http://apk-server.example:8080/missing.apk", apk.length, null));
		assertEquals(0, none.length());
	}

	@Test
	public void versionAnswerThatIsNoNumberCountsAsAFailedCheck() throws Exception {
		StubServers.addRelease(29, "2.5", 0, "新版本", apk());
		// urlCheckVersion is static, so it is saved and restored in finally to keep later tests on
		// the usual endpoint.
		String check = HttpDownUtil.urlCheckVersion;
		// /updateclient answers the release as JSON
		HttpDownUtil.urlCheckVersion = ConstantPool.SERVER_URL + ConstantPool.UPDATECLIENT;
		try {
			// A JSON answer is not a version number, so the check must return 1.
			assertEquals(1, HttpDownUtil.getClientInfo(app()));
		} finally {
			HttpDownUtil.urlCheckVersion = check;
		}
	}

	@Test
	public void upgradeAnswerWithoutDownloadUrlOrNotJsonIsNoRelease() {
		// Empty text, JSON without a download URL, and non-JSON text must each parse to null.
		assertNull(UpgradeHandler.upgradeParse(""));
		assertNull(UpgradeHandler.upgradeParse("{\"versioncode\":29}"));
		assertNull(UpgradeHandler.upgradeParse("<html>busy</html>"));
	}
}
