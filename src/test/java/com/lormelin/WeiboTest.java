package com.lormelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lormelin.model.Comment;
import com.lormelin.model.Status;
import com.lormelin.util.Config;
import com.lormelin.util.DataUtil;
import com.lormelin.util.ImageManager;
import com.weibo.sdk.android.Oauth2AccessToken;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Timeline, status detail, comment and repost, sign-in and sign-out. */
public class WeiboTest extends AppTestBase {

	@Test
	public void timelineShowsStatusesWithAvatarsAndPagesOlderOnesFromTheFooter() throws Exception {
		MainActivity main = (MainActivity) Start.launch(new Intent(app, MainActivity.class).putExtra("tab_num", 3));
		final ListView list = (ListView) main.findViewById(android.R.id.list);
		waitUntil(() -> list.getCount() == 3 + 1);
		Status newest = (Status) list.getItemAtPosition(0);
		assertEquals("3000005", newest.getIdstr());
		assertEquals("2013-05-06 08:05", newest.getCreated_at());

		waitUntil(() -> ImageManager.getBitmap(newest.getUser().getAvatar_large()) != null);
		Start.run(main, 300);
		ImageView avatar = (ImageView) list.getChildAt(0).findViewById(R.id.user_avatar);
		assertEquals(ImageManager.getBitmap(newest.getUser().getAvatar_large()), ((BitmapDrawable) avatar.getDrawable()).getBitmap());

		main.findViewById(R.id.comment_more).performClick();
		waitUntil(() -> list.getCount() == 5 + 1);
		Status oldest = (Status) list.getItemAtPosition(4);
		assertEquals("3000001", oldest.getIdstr());
		Status repost = (Status) list.getItemAtPosition(1);
		assertEquals("创刊号上市了！", repost.getRetweeted_status().getText(app).toString());

		list.performItemClick(null, 1, 0);
		assertEquals(WeiboDetailActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		assertEquals("3000004", Config.getStatus().getIdstr());
	}

	@Test
	public void detailAsksForSignInUntilSignedInThenShowsCommentsAndOpensTheComposers() throws Exception {
		Config.setStatus(timeline().get(0));
		WeiboDetailActivity detail = (WeiboDetailActivity) Start.launch(new Intent(app, WeiboDetailActivity.class));
		final ListView list = (ListView) detail.findViewById(R.id.weibo_detail_list);
		Start.run(detail, 500);
		assertEquals(1, list.getFooterViewsCount());
		detail.findViewById(R.id.comment).performClick();
		assertEquals(AuthorizeActivity.class.getName(), nextStarted(detail).getComponent().getClassName());

		signIn();
		detail = (WeiboDetailActivity) Start.launch(new Intent(app, WeiboDetailActivity.class));
		final ListView signedIn = (ListView) detail.findViewById(R.id.weibo_detail_list);
		waitUntil(() -> signedIn.getAdapter().getCount() == 1 + 2);
		assertEquals(0, signedIn.getFooterViewsCount());
		detail.findViewById(R.id.comment).performClick();
		assertEquals(WeiboCommentActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
		detail.findViewById(R.id.repost).performClick();
		assertEquals(WeiboRepostActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
	}

	@Test
	public void aSentCommentIsCutTo140CharactersAndListedUnderItsStatus() throws Exception {
		signIn();
		Config.setStatus(timeline().get(0));
		WeiboCommentActivity composer = (WeiboCommentActivity) Start.launch(new Intent(app, WeiboCommentActivity.class));
		String text = "好".repeat(150);
		((EditText) composer.findViewById(R.id.input_text)).setText(text);
		composer.findViewById(R.id.praise_number).performClick();
		waitUntil(composer::isFinishing);

		List<Comment> comments = comments("3000005");
		assertEquals(3, comments.size());
		assertEquals(text.substring(0, 140), comments.get(0).getText(app).toString());
		assertEquals(1, timeline().get(0).getComments_count() - 2);
	}

	@Test
	public void aRepostWithTheTogetherBoxAlsoComments() throws Exception {
		signIn();
		Config.setStatus(timeline().get(1));
		WeiboRepostActivity composer = (WeiboRepostActivity) Start.launch(new Intent(app, WeiboRepostActivity.class));
		((EditText) composer.findViewById(R.id.input_text)).setText("转发看看");
		((CheckBox) composer.findViewById(R.id.together)).setChecked(true);
		composer.findViewById(R.id.praise_number).performClick();
		waitUntil(composer::isFinishing);

		Status reposted = timeline().get(1);
		assertEquals(1, reposted.getReposts_count());
		assertEquals("转发看看", comments(reposted.getIdstr()).get(0).getText(app).toString());
	}

	@Test
	public void aRefusedTokenClosesTheComposerAndPostsNothing() throws Exception {
		signIn();
		Config.setAccessToken(app, new Oauth2AccessToken("not-issued", "3600"));
		Config.setStatus(timeline().get(0));
		WeiboCommentActivity composer = (WeiboCommentActivity) Start.launch(new Intent(app, WeiboCommentActivity.class));
		((EditText) composer.findViewById(R.id.input_text)).setText("不会发出");
		composer.findViewById(R.id.praise_number).performClick();
		waitUntil(composer::isFinishing);
		assertEquals(2, timeline().get(0).getComments_count());
	}

	@Test
	public void signInStoresTheTokenAndTheMoreRowUnbindsIt() throws Exception {
		assertTrue(Config.isNeedAuthorize(app));
		AuthorizeActivity refused = (AuthorizeActivity) Start.launch(new Intent(app, AuthorizeActivity.class));
		WebView web = (WebView) refused.findViewById(R.id.authorize_web);
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://www.sample-auto.example/app.php?error_code=21330", null);
		assertTrue(refused.isFinishing());
		assertTrue(Config.isNeedAuthorize(app));

		signIn();
		assertFalse(Config.isNeedAuthorize(app));
		assertFalse(Config.getAccessToken(app).getToken().isEmpty());

		MoreActivity more = (MoreActivity) Start.launch(new Intent(app, MoreActivity.class));
		final ListView list = (ListView) more.findViewById(R.id.lv);
		Start.run(more, 100);
		assertEquals("微博解绑定", ((TextView) list.getChildAt(5).findViewById(R.id.newsTitle)).getText().toString());
		list.performItemClick(list.getChildAt(5), 5, 0);
		Start.run(more, 100);
		assertTrue(Config.isNeedAuthorize(app));
		assertEquals("微博绑定", ((TextView) list.getChildAt(5).findViewById(R.id.newsTitle)).getText().toString());
		list.performItemClick(list.getChildAt(5), 5, 0);
		assertEquals(AuthorizeActivity.class.getName(), nextStarted(more).getComponent().getClassName());
	}

	private ArrayList<Status> timeline() throws InterruptedException {
		final List<ArrayList<Status>> result = new ArrayList<ArrayList<Status>>();
		new DataUtil().getStatusList(result::add, "0");
		waitUntil(() -> !result.isEmpty());
		assertNotNull(result.get(0));
		return result.get(0);
	}

	private ArrayList<Comment> comments(String id) throws InterruptedException {
		final List<ArrayList<Comment>> result = new ArrayList<ArrayList<Comment>>();
		new DataUtil().getCommentsList(result::add, Config.getAccessToken(app).getToken(), id);
		waitUntil(() -> !result.isEmpty());
		return result.get(0);
	}
}
