/*
 * Tests the feedback and share screens through their views. Feedback text is checked locally and
 * then posted to the stub server. The share screen counts characters and hands the text to outside
 * apps addressed by package. Answers from one such app come back to the share screen as new
 * intents and end in notifications.
 */
package com.lantalix.fd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lantalix.fd.ui.activity.FeedbackActivity;
import com.lantalix.fd.ui.activity.MoreActivity;
import com.lantalix.fd.ui.activity.ShareActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.StubServers;

public class FeedbackShareTest extends AppTest {

	private static String repeat(String s, int times) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < times; i++) {
			sb.append(s);
		}
		return sb.toString();
	}

	private static FeedbackActivity feedback(String content, String contact) {
		// Each call builds a fresh activity, so every case starts from empty fields and the latest
		// toast comes from this click.
		FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.feedback_content)).setText(content);
		((EditText) activity.findViewById(R.id.feedback_contact)).setText(contact);
		activity.findViewById(R.id.feedback_btn).performClick();
		return activity;
	}

	@Test
	public void feedbackIsPostedAndThanked() throws Exception {
		// The stored content lacks the space typed here, so whitespace is removed before posting.
		final FeedbackActivity activity = feedback("热点 很好用", "13800000000");
		waitFor(() -> activity.isFinishing());
		assertEquals("反馈成功，谢谢您的建议", ShadowToast.getTextOfLatestToast());
		assertEquals("热点很好用", StubServers.feedbacks.get(0).get("content"));
		assertEquals("13800000000", StubServers.feedbacks.get(0).get("contact"));
	}

	@Test
	public void feedbackChecksNetworkTextAndContactBeforeSending() throws Exception {
		feedback("", "");
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		// 141 characters is one past the 140 content limit, and 31 digits is one past the 30
		// contact limit. Both must be rejected before the network check.
		feedback(repeat("好", 141), "");
		assertEquals("反馈内容不能超过140字", ShadowToast.getTextOfLatestToast());
		feedback("好", repeat("1", 31));
		assertEquals("联系方式不能超过30字", ShadowToast.getTextOfLatestToast());
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, valid feedback must stop at the network check. The pause gives
		// any wrongly started upload time to reach the stub, whose list must stay empty.
		shadowOf(cm).setActiveNetworkInfo(null);
		feedback("好", "");
		assertEquals("网络未连接，请检查网络", ShadowToast.getTextOfLatestToast());
		Thread.sleep(300);
		assertTrue(StubServers.feedbacks.isEmpty());
	}

	@Test
	public void shareCountsTheTextAndHandsItToTheChosenApp() {
		ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class).setup();
		ShareActivity share = controller.get();
		TextView count = (TextView) share.findViewById(R.id.share_count_txt);
		EditText text = (EditText) share.findViewById(R.id.share_content_txt);
		// 138 wide characters plus one ASCII letter leave 1 of 140, and 141 plus one exceed by 2.
		// So every character counts as one, whatever its width.
		text.setText(repeat("中", 138) + "a");
		assertEquals("还可以输入1字", count.getText().toString());
		text.setText(repeat("中", 141) + "a");
		assertEquals("已超出2字", count.getText().toString());
		assertEquals(Color.RED, count.getCurrentTextColor());

		text.setText("一起来蹭网");
		share.findViewById(R.id.share_qq_img).performClick();
		// Idle lets queued main-thread work run before the notification list is read. With the
		// target app not installed, the first share ends in a failure notification.
		idle();
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("分享失败", shadowOf(nm).getAllNotifications().get(0).tickerText.toString());

		share.findViewById(R.id.share_wechat_img).performClick();
		idle();
		assertEquals("微信未安装或版本太低", ShadowToast.getTextOfLatestToast());
		// Registering a bare PackageInfo with the shadow package manager is enough for the next
		// share to go out as an intent addressed to that package, with the text as EXTRA_TEXT.
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(app().getPackageManager()).installPackage(wechat);
		share.findViewById(R.id.share_wechat_img).performClick();
		Intent sent = shadowOf(app()).getNextStartedActivity();
		assertEquals("com.tencent.mm", sent.getPackage());
		assertEquals("一起来蹭网", sent.getStringExtra(Intent.EXTRA_TEXT));

		// After a refused sign-in, the sharing field must be false again, so later shares are not
		// blocked.
		controller.pause().resume();
		share.findViewById(R.id.share_sina_img).performClick();
		assertEquals("Auth exception : sign-in refused", ShadowToast.getTextOfLatestToast());
		assertFalse(share.sharing);
	}

	@Test
	public void weiboAnswersReachTheOpenShareScreen() {
		PackageInfo weibo = new PackageInfo();
		weibo.packageName = "com.sina.weibo";
		shadowOf(app().getPackageManager()).installPackage(weibo);
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.more_share).performClick();
		// The share screen is built from the intent the more screen started, so it gets the same
		// extras as in the app.
		ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class,
				shadowOf(more).getNextStartedActivity()).setup();
		controller.get().findViewById(R.id.share_sina_img).performClick();
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		String[] shown = { "分享成功", "分享已取消" };
		// Each answer code arrives in a new intent: 0 must yield the success notification and 1
		// the cancelled one.
		for (int errCode = 0; errCode < 2; errCode++) {
			controller.newIntent(new Intent(app(), ShareActivity.class).putExtra("_weibo_resp_errcode", errCode));
			idle();
			assertEquals(shown[errCode], shadowOf(nm).getAllNotifications().get(0).tickerText.toString());
		}
		int handedToWeibo = 0;
		// Draining every started activity and counting those addressed to the installed app shows
		// the text went out once, not again for either answer.
		for (Intent sent; (sent = shadowOf(app()).getNextStartedActivity()) != null;) {
			handedToWeibo += "com.sina.weibo".equals(sent.getPackage()) ? 1 : 0;
		}
		assertEquals(1, handedToWeibo);
	}
}
