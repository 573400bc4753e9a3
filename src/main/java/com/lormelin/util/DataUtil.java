/*
 * Each public get method builds an anonymous Loader from a feed URL and, for the microblog
 * answers, the name of the array to read. It also supplies two hooks: parse turns one JSON object
 * into a model, and deliver hands the finished list to the listener. Loader.run fetches the body
 * with get, walks the array through parse and then calls deliver once, whether the request worked
 * or not. The status and comment loaders share status and user, and status recurses into
 * retweeted_status. checkUpdate2 runs on its own thread outside Loader and writes preferences
 * instead of calling a listener.
 */
package com.lormelin.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lormelin.model.Advertise;
import com.lormelin.model.Comment;
import com.lormelin.model.MonthlyContentItem;
import com.lormelin.model.MonthlyItem;
import com.lormelin.model.NewsItem;
import com.lormelin.model.Status;
import com.lormelin.model.TopicItem;
import com.lormelin.model.User;
import com.lormelin.model.WeeklyContentItem;
import com.lormelin.model.WeeklyItem;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the feeds from the servers. Every request runs on a thread of its own and answers its
 * listener from that thread, so the callers post the result to their handlers. A failed request
 * or an answer that does not parse gives an empty list, except for StatusListener, which gets
 * null.
 */
public class DataUtil {

	public interface Listener {
		void onGetNews(ArrayList<NewsItem> data);
	}

	public interface AdvertiseListener {
		void onGetAdvertise(ArrayList<Advertise> data);
	}

	public interface WeeklyListener {
		void onGetNews(ArrayList<WeeklyItem> data);
	}

	public interface MonthlyListener {
		void onGetNews(ArrayList<MonthlyItem> data);
	}

	public interface WeeklyContentListener {
		void onGetNews(ArrayList<WeeklyContentItem> data);
	}

	public interface MonthlyContentListener {
		void onGetNews(ArrayList<MonthlyContentItem> data);
	}

	public interface MonthlyTopicListener {
		void onGetNews(ArrayList<TopicItem> data);
	}

	public interface StatusListener {
		void onGetStatus(ArrayList<Status> data);
	}

	public interface CommentsListener {
		void onGetComment(ArrayList<Comment> data);
	}

	/**
	 * Loads the default news feed; the two-argument form lets a caller point at another URL whose
	 * answer has the same JSON shape.
	 */
	public void getNewsList(Listener listener) {
		getNewsList(listener, Constants.NEWS_URL);
	}

	public void getNewsList(final Listener listener, String url) {
		new Loader<NewsItem>(url, null) {
			// optString gives "" and optInt gives 0 for a missing key, so an entry with missing
			// fields still becomes an item instead of failing the whole list.
			NewsItem parse(JSONObject o) {
				NewsItem item = new NewsItem();
				item.setTitle(o.optString("title"));
				item.setPicUrl(o.optString("pic"));
				item.setNewsUrl(o.optString("url"));
				item.setSummary(o.optString("summary"));
				item.setDate(o.optString("date"));
				item.setViewNum(o.optInt("view_num"));
				return item;
			}

			void deliver(ArrayList<NewsItem> data) {
				listener.onGetNews(data);
			}
		}.start();
	}

	public void getAdvertiseList(final AdvertiseListener listener) {
		new Loader<Advertise>(Constants.ADVERTISE_URL, null) {
			Advertise parse(JSONObject o) {
				Advertise item = new Advertise();
				item.setPicUrl(o.optString("pic"));
				return item;
			}

			void deliver(ArrayList<Advertise> data) {
				listener.onGetAdvertise(data);
			}
		}.start();
	}

	public void getWeeklyList(final WeeklyListener listener) {
		new Loader<WeeklyItem>(Constants.WEEKLY_URL, null) {
			WeeklyItem parse(JSONObject o) {
				WeeklyItem item = new WeeklyItem();
				item.setWid(o.optInt("wid"));
				item.setTitle(o.optString("title"));
				item.setPicUrl(o.optString("pic"));
				return item;
			}

			void deliver(ArrayList<WeeklyItem> data) {
				listener.onGetNews(data);
			}
		}.start();
	}

	public void getMonthlyList(final MonthlyListener listener) {
		new Loader<MonthlyItem>(Constants.MONTHLY_URL, null) {
			MonthlyItem parse(JSONObject o) {
				MonthlyItem item = new MonthlyItem();
				item.setMid(o.optInt("mid"));
				item.setPicUrl(o.optString("pic"));
				item.setViewNum(o.optInt("view_num"));
				return item;
			}

			void deliver(ArrayList<MonthlyItem> data) {
				listener.onGetNews(data);
			}
		}.start();
	}

	public void getWeeklyContentList(final WeeklyContentListener listener, int wid) {
		// The wid is appended straight after WEEKLY_CONTENT_URL, so wid 7 requests that URL
		// followed by 7; the monthly loaders append mid and tid the same way.
		new Loader<WeeklyContentItem>(Constants.WEEKLY_CONTENT_URL + wid, null) {
			WeeklyContentItem parse(JSONObject o) {
				WeeklyContentItem item = new WeeklyContentItem();
				item.setId(o.optInt("id"));
				item.setPicUrl(o.optString("pic"));
				item.setContent(o.optString("content"));
				item.setEvalue(o.optInt("evalue"));
				return item;
			}

			void deliver(ArrayList<WeeklyContentItem> data) {
				listener.onGetNews(data);
			}
		}.start();
	}

	public void getMonthlyContentList(final MonthlyContentListener listener, int mid) {
		new Loader<MonthlyContentItem>(Constants.MONTHLY_CONTENT_URL + mid, null) {
			MonthlyContentItem parse(JSONObject o) {
				MonthlyContentItem item = new MonthlyContentItem();
				item.setId(o.optInt("id"));
				item.setTitle(o.optString("title"));
				item.setSubTitle(o.optString("subtitle"));
				item.setPicUrl(o.optString("pic"));
				return item;
			}

			void deliver(ArrayList<MonthlyContentItem> data) {
				listener.onGetNews(data);
			}
		}.start();
	}

	public void getMonthlyToicList(final MonthlyTopicListener listener, int tid) {
		new Loader<TopicItem>(Constants.MONTHLY_TOPIC_URL + tid, null) {
			TopicItem parse(JSONObject o) {
				TopicItem item = new TopicItem();
				item.setId(o.optInt("id"));
				item.setUrl(o.optString("url"));
				item.setEvalue(o.optInt("evalue"));
				return item;
			}

			void deliver(ArrayList<TopicItem> data) {
				listener.onGetNews(data);
			}
		}.start();
	}

	/**
	 * Asks for the statuses older than maxId; "0" asks for the newest page.
	 */
	public void getStatusList(final StatusListener listener, String maxId) {
		// max_id is joined with & as a further query parameter after WEIBO_URL, and the answer is
		// an object whose "statuses" array holds the list.
		new Loader<Status>(Constants.WEIBO_URL + "&max_id=" + maxId, "statuses") {
			Status parse(JSONObject o) {
				return status(o);
			}

			void deliver(ArrayList<Status> data) {
				// failed tells an error apart from an empty page: the listener gets null only when
				// the request or the parsing threw, and an empty list when the server sent no
				// statuses.
				listener.onGetStatus(failed ? null : data);
			}
		}.start();
	}

	public void getCommentsList(final CommentsListener listener, String token, String id) {
		// The token passes through URLEncoder.encode before it joins the query; the id is appended
		// as given.
		String url = Constants.COMMENT_URL + "?access_token=" + URLEncoder.encode(token) + "&id=" + id;
		new Loader<Comment>(url, "comments") {
			Comment parse(JSONObject o) {
				Comment comment = new Comment();
				comment.setText(o.optString("text"));
				comment.setCreated_at(o.optString("created_at"));
				// user always returns a User, so a comment's user is never null, even when the
				// JSON has no "user" object.
				comment.setUser(user(o.optJSONObject("user")));
				return comment;
			}

			void deliver(ArrayList<Comment> data) {
				listener.onGetComment(data);
			}
		}.start();
	}

	/**
	 * Asks the update server with this package's versionName. An answer starting with "path=" names
	 * a newer package; whether there is one, and its path, go to the "settings" preferences that
	 * SettingFragment and UpdateService read. A failed request leaves them as they were.
	 */
	public void checkUpdate2(final Context context) {
		new Thread() {
			public void run() {
				try {
					String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
					// trim removes surrounding whitespace and line breaks, so a trailing newline
					// in the answer does not end up in the stored path.
					String answer = get(Constants.UPDATE_URL + "?" + Constants.UPDATE_PRE + URLEncoder.encode(version)).trim();
					boolean hasUpdate = answer.startsWith(Constants.UPDATE_PATH_PRE);
					SharedPreferences.Editor editor = context.getSharedPreferences(Constants.UPDATE_TITLE, Context.MODE_PRIVATE).edit();
					editor.putBoolean(Constants.UPDATE_PREF, hasUpdate);
					// For example, the answer "path=X" stores true and X; any other answer stores
					// false and an empty path, so a path stored earlier is cleared.
					editor.putString(Constants.UPDATE_PATH_PREF, hasUpdate ? answer.substring(Constants.UPDATE_PATH_PRE.length()) : "");
					// commit writes synchronously on this background thread, and both keys go out
					// in the same edit.
					editor.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Returns null for a missing object, so a status without retweeted_status gets a null retweet;
	 * the recursion goes one level per nested object and stops where the JSON stops nesting.
	 */
	static Status status(JSONObject o) {
		if (o == null) {
			return null;
		}
		Status status = new Status();
		status.setIdstr(o.optString("idstr"));
		status.setText(o.optString("text"));
		status.setCreated_at(o.optString("created_at"));
		status.setSource(o.optString("source"));
		status.setThumbnail_pic(o.optString("thumbnail_pic"));
		status.setReposts_count(o.optInt("reposts_count"));
		status.setComments_count(o.optInt("comments_count"));
		status.setUser(user(o.optJSONObject("user")));
		status.setRetweeted_status(status(o.optJSONObject("retweeted_status")));
		return status;
	}

	/**
	 * Unlike status, this never returns null: a missing object gives a User whose name and avatar
	 * stay null.
	 */
	static User user(JSONObject o) {
		User user = new User();
		if (o != null) {
			user.setScreen_name(o.optString("screen_name"));
			user.setAvatar_large(o.optString("avatar_large"));
		}
		return user;
	}

	/**
	 * The whole body is read as UTF-8 before the status is checked, so a non-200 answer's body
	 * goes into the IOException message, and both callers handle it like any other failure.
	 */
	static String get(String url) throws IOException {
		HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
		String body = EntityUtils.toString(response.getEntity(), "utf-8");
		if (response.getStatusLine().getStatusCode() != 200) {
			throw new IOException(response.getStatusLine() + " " + body);
		}
		return body;
	}

	/**
	 * Reads a JSON array, either the whole answer or the one under arrayName, into a list, one item
	 * for each object.
	 */
	abstract static class Loader<T> extends Thread {
		private final String url;
		private final String arrayName;
		/**
		 * Set only by run, on the loader thread, before it calls deliver; it is read only inside
		 * deliver, on that same thread.
		 */
		boolean failed;

		Loader(String url, String arrayName) {
			this.url = url;
			this.arrayName = arrayName;
		}

		abstract T parse(JSONObject o);

		abstract void deliver(ArrayList<T> data);

		public void run() {
			ArrayList<T> data = new ArrayList<T>();
			try {
				String answer = get(url);
				// With no arrayName the whole answer must be a JSON array; otherwise it must be an
				// object holding the named array, and any other shape throws into the catch.
				JSONArray array = arrayName == null ? new JSONArray(answer) : new JSONObject(answer).getJSONArray(arrayName);
				for (int i = 0; i < array.length(); i++) {
					// getJSONObject throws for an element that is not an object, which fails the
					// whole list, so parse is never handed null from here.
					data.add(parse(array.getJSONObject(i)));
				}
			} catch (Exception e) {
				e.printStackTrace();
				failed = true;
				// Items parsed before the failure are dropped, so a listener never sees a partial
				// list: a bad third element leaves an empty list, not two items.
				data.clear();
			}
			// Placed after the try so it runs in both cases, which means every Loader calls
			// deliver exactly once.
			deliver(data);
		}
	}
}
