/*
 * Drives the article screen from the main list. open taps a row and builds the PagerActivity from
 * the intent the tap started. page finds, among the pager's loaded children, the WebView whose
 * HTML holds the current article's title. The tests cover the rendered article, the history file
 * and the read fade on rows, the pager position across a recreate, sharing, commenting, the
 * comments panel, and favorites, including one that is not in the feed.
 */
package garrovo.newsapp.cna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ArticleTest extends AppHarness {
	static final String PARK = "Νέο πάρκο ανοίγει στο κέντρο της πόλης";
	static final String TEAM = "Η τοπική ομάδα πέρασε στον τελικό";
	static final String TEAM_URL = "http://www.newsportal.example/2026/12/omada-telikos.html";

	private PagerActivity open(MainActivity main, int row) {
		row(main, row).findViewById(R.id.itemlinear).performClick();
		Intent intent = started();
		assertEquals(PagerActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(PagerActivity.class, intent).setup().get();
	}

	private static WebView page(PagerActivity pager) {
		ViewPager view = (ViewPager) pager.findViewById(R.id.pager);
		for (int i = 0; i < view.getChildCount(); i++) {
			WebView page = (WebView) view.getChildAt(i).findViewById(R.id.webview);
			// ViewPager keeps neighbouring pages loaded and its child order need not match item
			// order, so the page is found by the current title in its HTML.
			if (shadowOf(page).getLastLoadDataWithBaseURL().data.contains(arrays.ViewingPodcastTitle.get(view.getCurrentItem()))) return page;
		}
		throw new AssertionError("no page for the current article");
	}

	@Test
	public void anArticleOpensInThePagerAndIsRecordedAsRead() throws Exception {
		MainActivity main = startMain();
		PagerActivity pager = open(main, 3);

		assertEquals(4, arrays.ViewingPodcastTitle.size());
		// Four articles but five rows: the advertisement row is not a pager item, so row 3 becomes
		// pager item 2.
		assertEquals(2, ((ViewPager) pager.findViewById(R.id.pager)).getCurrentItem());
		String html = shadowOf(page(pager)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("<h3 align=\"center\">" + TEAM + "</h3>"));
		assertTrue(html.contains("src=\"http://www.newsportal.example/images/3.jpg\""));
		assertTrue(html.contains("Με δύο γκολ στο δεύτερο ημίχρονο"));

		assertTrue(Files.readString(new java.io.File(MainActivity.ROOT_FOLDER, "history").toPath()).contains(TEAM + "|" + TEAM_URL));
		View read = row(main, 3).findViewById(R.id.fader);
		// A read row gets a white overlay with alpha 110; an unread row stays at alpha 0.
		assertEquals(Color.argb(110, 255, 255, 255), ((ColorDrawable) read.getBackground()).getColor());
		assertEquals(Color.argb(0, 255, 255, 255), ((ColorDrawable) row(main, 0).findViewById(R.id.fader).getBackground()).getColor());

		// the article swiped to is kept when the screen is made anew, as on a rotation
		((ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(3);
		// The saved bundle is passed to the rebuilt activity, which has to restore item 3 from it
		// instead of the position in the intent.
		Bundle state = new Bundle();
		pager.onSaveInstanceState(state);
		PagerActivity again = Robolectric.buildActivity(PagerActivity.class, pager.getIntent()).setup(state).get();
		assertEquals(3, ((ViewPager) again.findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void theArticleIsSharedCommentedAndItsCommentsShown() throws Exception {
		MainActivity main = startMain();
		PagerActivity pager = open(main, 0);

		pager.findViewById(R.id.share).performClick();
		Intent chooser = started();
		// The share button starts a chooser, and the actual send intent is wrapped in its
		// EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(PARK + "\nhttp://www.newsportal.example/2026/12/neo-parko.html", share.getStringExtra(Intent.EXTRA_TEXT));

		pager.findViewById(R.id.comment).performClick();
		assertEquals("http://www.newsportal.example/2026/12/neo-parko.html#comment-form", started().getDataString());

		View panel = pager.findViewById(R.id.commentswindow);
		WebView comments = (WebView) pager.findViewById(R.id.commentswebview);
		pager.findViewById(R.id.comments).performClick();
		String page = shadowOf(comments).getLastLoadedUrl();
		// The comments page gets the article link, URL-encoded, as its t_u parameter.
		assertTrue(page.endsWith("t_u=http%3A%2F%2Fwww.newsportal.example%2F2026%2F12%2Fneo-parko.html"));
		// Polled with waitFor, which idles the main looper, so any work the click queued has run
		// before the panel is checked.
		waitFor("the comments panel", () -> panel.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, pager.findViewById(R.id.commentsarrow).getVisibility());

		// after a sign-in step the comments page is loaded again
		comments.loadUrl("https://disqus.com/next/login-success");
		// A finished sign-in success page makes the client load the comments URL again. One second
		// of looper time lets that reload run.
		shadowOf(comments).getWebViewClient().onPageFinished(comments, "https://disqus.com/next/login-success");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(page, shadowOf(comments).getLastLoadedUrl());
		// A finished load of any other page causes no reload: after two more seconds, the last URL
		// is still the one the test loaded.
		shadowOf(comments).getWebViewClient().onPageFinished(comments, "http://www.newsportal.example/");
		comments.loadUrl("http://www.newsportal.example/");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals("http://www.newsportal.example/", shadowOf(comments).getLastLoadedUrl());

		pager.findViewById(R.id.comments).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals("about:blank", shadowOf(comments).getLastLoadedUrl());

		setOnline(false);
		// While offline, the tap shows the warning dialog and leaves the panel closed.
		pager.findViewById(R.id.comments).performClick();
		assertEquals("Προσοχή", shadowOf(dialog()).getTitle().toString());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, panel.getVisibility());

		boolean[] refreshed = { false };
		// Counts a data-set change on the main adapter, to show that leaving the pager refreshes
		// the list so new read and favorite marks appear.
		MainActivity.itemadapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				refreshed[0] = true;
			}
		});
		pager.findViewById(R.id.back).performClick();
		assertTrue(refreshed[0]);
		assertTrue(pager.isFinishing());
	}

	@Test
	public void favoritesAreAddedListedOpenedAndRemoved() throws Exception {
		MainActivity main = startMain();
		PagerActivity pager = open(main, 3);
		View star = pager.findViewById(R.id.favorites);
		assertEquals(R.drawable.article_view_fav, drawable(star));
		star.performClick();
		assertEquals(R.drawable.article_view_fav_added, drawable(star));
		java.io.File favorites = new java.io.File(MainActivity.ROOT_FOLDER, "favorites");
		// Each favorites entry starts with a newline, so one entry reads as a newline followed by
		// title|url, and removing the last entry leaves an empty file.
		assertEquals("\n" + TEAM + "|" + TEAM_URL, Files.readString(favorites.toPath()));
		assertEquals(View.VISIBLE, row(main, 3).findViewById(R.id.favorite).getVisibility());
		assertEquals(View.INVISIBLE, row(main, 0).findViewById(R.id.favorite).getVisibility());
		star.performClick();
		assertEquals(R.drawable.article_view_fav, drawable(star));
		assertEquals("", Files.readString(favorites.toPath()));
		assertEquals(View.INVISIBLE, row(main, 3).findViewById(R.id.favorite).getVisibility());

		star.performClick();
		// An entry with no article in the feed, used to check that such a favorite opens in the
		// browser instead of the pager.
		MainActivity.addToElements("favorites", "Άρθρο εκτός ροής|http://www.newsportal.example/old.html");
		main.findViewById(R.id.favorites).performClick();
		assertEquals("favorites", MainActivity.viewMode);
		assertEquals(2, shown(main).getCount());
		// The entry added last is listed first.
		assertEquals("Άρθρο εκτός ροής", text(row(main, 0), R.id.title));
		assertEquals(TEAM, text(row(main, 1), R.id.title));

		row(main, 0).findViewById(R.id.textRelative).performClick();
		Intent browser = started();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.newsportal.example/old.html", browser.getDataString());
		row(main, 1).findViewById(R.id.textRelative).performClick();
		Intent opened = started();
		// The out-of-feed entry has no pager page, so the team article is pager item 0.
		assertEquals(0, opened.getIntExtra("position", -1));
		PagerActivity favorite = Robolectric.buildActivity(PagerActivity.class, opened).setup().get();
		assertEquals(TEAM, arrays.ViewingPodcastTitle.get(((ViewPager) favorite.findViewById(R.id.pager)).getCurrentItem()));
		assertEquals(R.drawable.article_view_fav_added, drawable(favorite.findViewById(R.id.favorites)));

		// Each removal asks for confirmation and shrinks the list by one, from two to one and then
		// to zero.
		for (int left = 1; left >= 0; left--) {
			row(main, 0).findViewById(R.id.removefromfavorites).performClick();
			assertEquals("Να αφαιρεθεί από τα αγαπημένα;", message(dialog()));
			press(dialog(), AlertDialog.BUTTON_POSITIVE);
			assertEquals(left, shown(main).getCount());
		}
		// Removing the last favorite shows the no-favorites message, and closing it returns to the
		// full feed.
		assertEquals("Δεν έχετε επισημάνει άρθρα ως αγαπημένα", message(dialog()));
		press(dialog(), AlertDialog.BUTTON_NEUTRAL);
		assertEquals("all", MainActivity.viewMode);
		assertFalse(MainActivity.SearchElements("favorites", TEAM + "|" + TEAM_URL));

		main.findViewById(R.id.favorites).performClick();
		assertEquals("Δεν έχετε επισημάνει άρθρα ως αγαπημένα", message(dialog()));
	}
}
