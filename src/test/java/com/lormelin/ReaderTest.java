package com.lormelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lormelin.db.FavoriteDao;
import com.lormelin.model.MonthlyContentItem;
import com.lormelin.model.NewsItem;
import com.lormelin.model.WeeklyItem;
import com.lormelin.util.Config;
import com.lormelin.util.Constants;
import com.lormelin.util.ImageLoader;
import com.lormelin.widget.ModeWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** News list, article reader, weekly, monthly, favourites. */
public class ReaderTest extends AppTestBase {

	@Test
	public void newsCategoriesLoadTheirFeedsAndARowOpensTheArticle() throws Exception {
		MainActivity main = (MainActivity) Start.launch(new Intent(app, MainActivity.class).putExtra("tab_num", 0));
		final ListView list = (ListView) main.findViewById(R.id.lv);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("巡航车型一览", ((NewsItem) list.getAdapter().getItem(0)).getTitle());

		main.findViewById(R.id.special_topic).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 2 && ((NewsItem) list.getAdapter().getItem(0)).getTitle().startsWith("专题"));
		assertTrue(main.findViewById(R.id.special_topic).isSelected());

		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent article = nextStarted(main);
		assertEquals(NewsFromMainViewActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("news/3202.html", article.getStringExtra("newsUrl"));
	}

	@Test
	public void articleReaderSharesSavesTogglesModeAndOpensMore() throws Exception {
		Intent intent = new Intent(app, NewsViewActivity.class).putExtra("title", "头盔选购指南").putExtra("newsUrl", "news/2403.html");
		NewsViewActivity reader = (NewsViewActivity) Start.launch(intent);
		ModeWebView web = (ModeWebView) reader.findViewById(R.id.wv);
		assertEquals("http://www.carnews.example/news/2403.html", shadowOf(web).getLastLoadedUrl());

		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		Start.run(reader, 200);
		assertEquals("javascript: day_mode()", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.isCanShow());

		reader.findViewById(R.id.radio_month).performClick();
		Start.run(reader, 100);
		assertEquals(Constants.NIGHT_MODE, Config.getReadMode(app));
		assertEquals("javascript: night_mode()", shadowOf(web).getLastLoadedUrl());

		reader.findViewById(R.id.radio_news).performClick();
		Intent share = nextStarted(reader);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals("http://www.carnews.example/news/2403.html",
				((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		reader.findViewById(R.id.radio_week).performClick();
		assertEquals("头盔选购指南", favourites().get(0).getTitle());

		reader.findViewById(R.id.radio_weibo).performClick();
		assertEquals(MoreActivity.class.getName(), nextStarted(reader).getComponent().getClassName());
	}

	@Test
	public void aLongPressedPictureIsSavedOnceToTheDownloadFolder() throws Exception {
		final List<Integer> results = new ArrayList<Integer>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				results.add(msg.what);
			}
		};
		new ImageLoader().startDownloadImage("http://www.image-host.example/pic/s1.jpg", handler);
		waitUntil(() -> results.size() == 1);
		assertEquals(1002, (int) results.get(0));
		assertTrue(new File(Constants.LOCAL_CACHE_URL + "/download/s1.jpg").length() > 0);

		new ImageLoader().startDownloadImage("http://www.image-host.example/pic/s1.jpg", handler);
		waitUntil(() -> results.size() == 2);
		assertEquals(1003, (int) results.get(1));

		new ImageLoader().startDownloadImage("http://www.image-host.example:81/pic/refused.jpg", handler);
		waitUntil(() -> results.size() == 3);
		assertEquals(1001, (int) results.get(2));
	}

	@Test
	public void weeklyReaderPagesPraisesExpandsSavesAndGoesBack() throws Exception {
		MainActivity main = (MainActivity) Start.launch(new Intent(app, MainActivity.class).putExtra("tab_num", 1));
		final GridView grid = (GridView) main.findViewById(R.id.gv);
		waitUntil(() -> grid.getAdapter().getCount() == 2);
		grid.performItemClick(null, 0, 0);
		final WeeklyContentActivity weekly = (WeeklyContentActivity) Start.launch(nextStarted(main));

		final TextView counter = (TextView) weekly.findViewById(R.id.picture_number);
		final TextView praise = (TextView) weekly.findViewById(R.id.praise_number);
		waitUntil(() -> "1/3".equals(counter.getText().toString()));
		assertEquals("赞 5", praise.getText().toString());
		((ViewPager) weekly.findViewById(R.id.view_pager)).setCurrentItem(1, false);
		assertEquals("2/3", counter.getText().toString());
		assertEquals("赞 2", praise.getText().toString());

		weekly.findViewById(R.id.praise).performClick();
		waitUntil(() -> "赞 3".equals(praise.getText().toString()));

		View page = ((ViewPager) weekly.findViewById(R.id.view_pager)).getChildAt(1);
		page.findViewById(R.id.extend_on_off).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.content_full).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.content).getVisibility());

		weekly.findViewById(R.id.radio_week).performClick();
		assertEquals(1, favourites().get(0).getWid());

		// The long press copies the cached picture once it has arrived.
		waitUntil(() -> new File(Constants.LOCAL_CACHE_URL + "/image/w1-2.jpg").exists());
		Start.run(weekly, 1000);
		page.findViewById(R.id.image).performLongClick();
		waitUntil(() -> new File(Constants.LOCAL_CACHE_URL + "/download/w1-2.jpg.jpg").exists());

		weekly.findViewById(R.id.back).performClick();
		assertTrue(weekly.isFinishing());
		assertEquals(1, nextStarted(weekly).getIntExtra("tab_num", -1));
	}

	@Test
	public void monthlyIssueOpensItsArticlePager() throws Exception {
		MainActivity main = (MainActivity) Start.launch(new Intent(app, MainActivity.class).putExtra("tab_num", 2));
		final GridView issues = (GridView) main.findViewById(R.id.gv);
		waitUntil(() -> issues.getAdapter().getCount() == 2);
		issues.performItemClick(null, 0, 0);
		MonthlyContentActivity contents = (MonthlyContentActivity) Start.launch(nextStarted(main));
		final GridView grid = (GridView) contents.findViewById(R.id.gv);
		waitUntil(() -> grid.getAdapter().getCount() == 2);
		assertEquals("浏览 1200", ((TextView) contents.findViewById(R.id.praise_number)).getText().toString());

		grid.performItemClick(null, 0, 0);
		Intent articleIntent = nextStarted(contents);
		assertEquals(101, articleIntent.getIntExtra("tid", -1));
		MonthlyArticleActivity article = (MonthlyArticleActivity) Start.launch(articleIntent);
		final ViewPager pager = (ViewPager) article.findViewById(R.id.gv);
		final TextView praise = (TextView) article.findViewById(R.id.praise_number);
		waitUntil(() -> pager.getAdapter().getCount() == 2);
		assertEquals("赞 7", praise.getText().toString());
		ModeWebView page = (ModeWebView) pager.getChildAt(0);
		assertEquals("http://www.magazine-app.example/topic/1011.html", shadowOf(page).getLastLoadedUrl());
		ModeWebView second = (ModeWebView) pager.getChildAt(1);
		assertEquals("http://www.magazine-app.example/topic/1012.html", shadowOf(second).getLastLoadedUrl());
		for (ModeWebView web : new ModeWebView[] { page, second }) {
			shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		}
		Start.run(article, 200);
		assertTrue(second.isCanShow());
		assertEquals("javascript: day_mode()", shadowOf(second).getLastLoadedUrl());

		article.findViewById(R.id.radio_news).performClick();
		Intent share = nextStarted(article);
		assertEquals("http://www.magazine-app.example/topic/1011.html",
				((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		article.findViewById(R.id.praise_article).performClick();
		waitUntil(() -> "赞 8".equals(praise.getText().toString()));
		article.findViewById(R.id.radio_week).performClick();
		assertEquals("封面故事", favourites().get(0).getTitle());

		contents.findViewById(R.id.radio_weibo).performClick();
		assertTrue(contents.isFinishing());
		assertEquals(3, nextStarted(contents).getIntExtra("tab_num", -1));
	}

	@Test
	public void favouritesListEverySavedItemAndOpenTheMatchingReader() throws Exception {
		NewsItem news = new NewsItem();
		news.setTitle("新闻");
		news.setNewsUrl("news/1.html");
		WeeklyItem week = new WeeklyItem();
		week.setWid(2);
		week.setTitle("第2期周刊");
		MonthlyContentItem month = new MonthlyContentItem();
		month.setId(201);
		month.setTitle("旅行");
		FavoriteDao dao = FavoriteDao.getFavoriteDao(app);
		dao.addMonthContentItem(month);
		dao.addWeeklyItem(week);
		dao.addNewsItem(news);
		dao.addNewsItem(news);

		FavoriteActivity favourites = (FavoriteActivity) Start.launch(new Intent(app, FavoriteActivity.class));
		final ListView list = (ListView) favourites.findViewById(R.id.lv);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

		String[] readers = { NewsFromFavoriteActivity.class.getName(), WeeklyContentActivity.class.getName(), MonthlyArticleActivity.class.getName() };
		for (int i = 0; i < 3; i++) {
			list.performItemClick(null, i, 0);
			assertEquals(readers[i], nextStarted(favourites).getComponent().getClassName());
		}

		// Each kind can also be read back on its own, with its fields.
		final List<NewsItem> newsList = new ArrayList<NewsItem>();
		final List<WeeklyItem> weekList = new ArrayList<WeeklyItem>();
		final List<MonthlyContentItem> monthList = new ArrayList<MonthlyContentItem>();
		final int[] done = { 0 };
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				done[0]++;
			}
		};
		dao.getFavoriteNewsItemList(newsList, handler);
		dao.getFavoriteWeeklyItemList(weekList, handler);
		dao.getFavoriteMonthContentItemList(monthList, handler);
		waitUntil(() -> done[0] == 3);
		assertEquals("新闻", newsList.get(0).getTitle());
		assertEquals("news/1.html", newsList.get(0).getNewsUrl());
		assertEquals("第2期周刊", weekList.get(0).getTitle());
		assertEquals(2, weekList.get(0).getWid());
		assertEquals("旅行", monthList.get(0).getTitle());
		assertEquals(201, monthList.get(0).getId());
	}
}
