package com.lormelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.lormelin.db.FavoriteDao;
import com.lormelin.model.Comment;
import com.lormelin.model.FavoriteItem;
import com.lormelin.model.MonthlyContentItem;
import com.lormelin.model.NewsItem;
import com.lormelin.model.WeeklyItem;
import com.lormelin.util.Config;
import com.lormelin.util.Constants;
import com.lormelin.util.DataUtil;
import com.lormelin.util.ImageLoader;
import com.lormelin.util.ImageSave;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import stubserver.StubServer;

/** The rules the screens rest on. */
public class RulesTest extends AppTestBase {

	@Test
	public void scaleValuesFollowTheScreenWidthAndIgnoreNonPositiveSizes() {
		Config.setWeekScaleWidth(720, 1280);
		Config.setWeekScaleHeight(720, 1280);
		Config.setMonthContentScaleHeight(1080, 1920);
		Config.setScaleHeight(320, 480);
		assertEquals(277, Config.getWeekScaleWidth());
		assertEquals(244, Config.getWeekScaleHeight());
		assertEquals(258, Config.getMonthContentScaleHeight());
		assertEquals(240, Config.getScaleHeight());

		Config.setWeekScaleWidth(0, 1280);
		Config.setScaleHeight(320, -1);
		assertEquals(277, Config.getWeekScaleWidth());
		assertEquals(240, Config.getScaleHeight());
	}

	@Test
	public void favouritesKeepOneRowPerNewsUrlAndListNewsThenWeeklyThenMonthly() throws Exception {
		FavoriteDao dao = FavoriteDao.getFavoriteDao(app);
		MonthlyContentItem month = new MonthlyContentItem();
		month.setTitle("月");
		dao.addMonthContentItem(month);
		WeeklyItem week = new WeeklyItem();
		week.setTitle("周");
		dao.addWeeklyItem(week);
		dao.addWeeklyItem(week);
		NewsItem news = new NewsItem();
		news.setTitle("新闻");
		news.setNewsUrl("news/1.html");
		dao.addNewsItem(news);
		dao.addNewsItem(news);
		NewsItem other = new NewsItem();
		other.setTitle("另一条");
		other.setNewsUrl("news/2.html");
		dao.addNewsItem(other);

		List<FavoriteItem> items = favourites();
		String[] titles = { "新闻", "另一条", "周", "周", "月" };
		int[] types = { 1, 1, 2, 2, 3 };
		assertEquals(titles.length, items.size());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], items.get(i).getTitle());
			assertEquals(types[i], items.get(i).getFavoriteType());
		}
	}

	@Test
	public void commentDatesShowTheirOwnClockTimeAndBadDatesShowNothing() {
		Comment comment = new Comment();
		comment.setCreated_at("Tue May 31 17:46:55 +0800 2011");
		assertEquals("2011-05-31 17:46", comment.getCreated_at());
		comment.setCreated_at("Sat Jan 5 7:08:09 +0000 2013");
		assertEquals("2013-01-05 07:08", comment.getCreated_at());
		comment.setCreated_at("Tue Foo 31 17:46:55 +0800 2011");
		assertEquals("", comment.getCreated_at());
		comment.setCreated_at(null);
		assertEquals("", comment.getCreated_at());
	}

	@Test
	public void atNamesAreHighlightedAndNothingElse() {
		Comment comment = new Comment();
		comment.setText("你好 @车友小王 和 @rider_2: 见");
		Spanned text = (Spanned) comment.getText(app);
		ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
		assertEquals(2, spans.length);
		assertEquals("@车友小王", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
		assertEquals("@rider_2", text.subSequence(text.getSpanStart(spans[1]), text.getSpanEnd(spans[1])).toString());
		assertEquals(app.getResources().getColor(R.color.at_text_color), spans[0].getForegroundColor());
	}

	@Test
	public void pictureUrlsEncodeOnlyTheirChineseRunsAndNameByTheLastPart() {
		assertEquals("pic/%E5%9B%BE%E7%89%87.jpg", ImageLoader.encodeUrl("pic/图片.jpg"));
		assertEquals("%E5%9B%BE/a", ImageLoader.encodeUrl("图/a"));
		assertEquals("%E5%9B%BE/a%E5%9B%BE", ImageLoader.encodeUrl("图/a图"));
		assertEquals("a/%E5%9B%BE/b?x=1", ImageLoader.encodeUrl("a/图/b?x=1"));
		assertEquals("pic/a.jpg", ImageLoader.encodeUrl("pic/a.jpg"));
		assertEquals("a/%E5%9B%BE/b?x=1", ImageSave.encodeUrl("a/图/b?x=1"));
		assertEquals("/a.jpg", ImageLoader.getNameFromUrl("http://host/pic/a.jpg"));
		assertEquals("/a.jpg", ImageLoader.getNameFromUrl("/a.jpg"));
		assertEquals("a.jpg", ImageLoader.getNameFromUrl("a.jpg"));
	}

	@Test
	public void everyListPictureRefreshesTheListEvenWhenItIsNoPictureAndNoThreadsStay() throws Exception {
		new FileOutputStream(Constants.LOCAL_CACHE_URL + "/image/broken.jpg").close();
		NewsItem broken = new NewsItem();
		broken.setPicUrl("pic/broken.jpg");
		NewsItem notPicture = new NewsItem();
		notPicture.setPicUrl("app/reader-1.2.apk");
		ArrayList<NewsItem> items = new ArrayList<NewsItem>(Arrays.asList(broken, notPicture));
		final int[] refreshes = { 0 };
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				refreshes[0]++;
			}
		};
		ImageSave save = new ImageSave();
		ImageLoader loader = new ImageLoader();
		save.startGettingImages(items, handler);
		loader.startGettingImages(items, handler);
		waitUntil(() -> refreshes[0] == 4);
		for (Object images : new Object[] { save, loader }) {
			Field pool = images.getClass().getDeclaredField("threadPool");
			pool.setAccessible(true);
			assertTrue(((ExecutorService) pool.get(images)).awaitTermination(5, TimeUnit.SECONDS));
		}
	}

	@Test
	public void aFailedRequestGivesAnEmptyListAndTheTimelineNull() throws Exception {
		StubServer.stop();
		try {
			final List<Object> answers = new ArrayList<Object>();
			DataUtil util = new DataUtil();
			util.getNewsList(answers::add);
			util.getCommentsList(answers::add, "", "1");
			util.getStatusList(answers::add, "0");
			waitUntil(() -> answers.size() == 3);
			int empty = 0;
			int none = 0;
			for (Object answer : answers) {
				if (answer == null) {
					none++;
				} else if (((List<?>) answer).isEmpty()) {
					empty++;
				}
			}
			assertEquals(2, empty);
			assertEquals(1, none);
		} finally {
			StubServer.start();
		}
	}

	@Test
	public void aRefusedCommentRequestGivesAnEmptyList() throws Exception {
		final List<List<Comment>> answers = new ArrayList<List<Comment>>();
		new DataUtil().getCommentsList(answers::add, "", "3000005");
		waitUntil(() -> answers.size() == 1);
		assertTrue(answers.get(0).isEmpty());
		assertNull(Config.getStatus());
	}
}
