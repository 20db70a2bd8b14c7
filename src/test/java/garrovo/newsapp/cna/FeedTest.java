/*
 * Checks how the main list gets its feed. On a first start it comes from the network, grouped
 * under day headers with an advertisement row, and is cached to a file. While offline a large
 * cache is listed, and the network is used again once online. A pull-down also refreshes it.
 */
package garrovo.newsapp.cna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FeedTest extends AppHarness {

	@Test
	public void firstStartListsTheFeedUnderDateHeadersAndCachesIt() throws Exception {
		MainActivity main = startMain();

		// Five rows for four articles: row 2 carries the 15/12 header and the advertisement
		// instead of an article.
		assertEquals(5, shown(main).getCount());
		View first = row(main, 0);
		assertEquals(View.VISIBLE, first.findViewById(R.id.headerlinear).getVisibility());
		assertEquals("16/12", text(first, R.id.header));
		assertEquals("Νέο πάρκο ανοίγει στο κέντρο της πόλης", text(first, R.id.title));
		assertTrue(text(first, R.id.text).startsWith("Ο δήμος παρέδωσε σήμερα"));
		// A header shows only on the first row of each day.
		assertEquals(View.GONE, row(main, 1).findViewById(R.id.headerlinear).getVisibility());
		View ad = row(main, 2);
		assertEquals("15/12", text(ad, R.id.header));
		assertEquals(View.VISIBLE, ad.findViewById(R.id.the_ad).getVisibility());
		assertEquals(View.GONE, ad.findViewById(R.id.itemlinear).getVisibility());
		assertEquals(View.GONE, row(main, 3).findViewById(R.id.headerlinear).getVisibility());
		assertEquals("14/12", text(row(main, 4), R.id.header));
		assertEquals("all", MainActivity.viewMode);

		assertTrue(Files.readString(cache().toPath()).contains("Καιρός: βροχές"));
	}

	@Test
	public void aLargeCacheIsListedFirstThenRefreshedFromTheNetwork() throws Exception {
		StringBuilder padding = new StringBuilder("<!--");
		while (padding.length() < 110000) padding.append("..........");
		String[] entries = new String[6];
		for (int i = 0; i < 5; i++) entries[i] = entry("Παλιό άρθρο " + i, "2026-12-10", 0, "<p>Κείμενο</p>");
		entries[5] = padding + "-->";
		String cached = feed(entries);
		Files.write(cache().toPath(), cached.getBytes("UTF-8"));
		setOnline(false);
		// Removed from the stub so no network fetch can return it.
		new java.io.File(web, "article-feed/index.xml").delete();

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// An offline start shows the warning dialog, yet the cached entries are still listed.
		assertEquals("Προσοχή", org.robolectric.Shadows.shadowOf(dialog()).getTitle().toString());
		waitFor("the network refresh to fail", () -> "error".equals(MainActivity.RSStextTochange));
		assertEquals(5, shown(main).getCount());
		assertEquals("Παλιό άρθρο 0", text(row(main, 0), R.id.title));
		assertEquals(View.GONE, main.findViewById(R.id.centerrelative).getVisibility());

		setOnline(true);
		// Restores the large cache and clears the adapter, so startMain's wait needs both a new
		// list and a cache that matches the served feed.
		Files.write(cache().toPath(), cached.getBytes("UTF-8"));
		MainActivity.itemadapter = null;
		Files.copy(Paths.get("stubs/data/article-feed/index.xml"), new java.io.File(web, "article-feed/index.xml").toPath());
		main = startMain();
		assertEquals(5, shown(main).getCount());
		assertFalse(MainActivity.firstTimeRun);
		assertEquals("Νέο πάρκο ανοίγει στο κέντρο της πόλης", text(row(main, 0), R.id.title));
	}

	@Test
	public void pullingTheListDownShowsTheChangedFeed() throws Exception {
		MainActivity main = startMain();
		// as many entries as before: the app changes the lists off the UI thread before it notifies
		serveFeed(Files.readString(Paths.get("stubs/data/article-feed/index.xml"))
				.replace("Νέο πάρκο ανοίγει στο κέντρο της πόλης", "Έκτακτη είδηση της ημέρας").replace("2026-12-16T18", "2026-12-17T18"));

		PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.list);
		// A down event, moves 20 px apart down to y 900, then an up event: a long downward drag
		// from the top of the list.
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 20; y <= 900; y += 20) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 900, 0));

		// The refresh runs in the background, so the first row's title is polled until the changed
		// entry appears, dated 17/12 by its new timestamp.
		waitFor("the changed feed listed", () -> "Έκτακτη είδηση της ημέρας".equals(text(row(main, 0), R.id.title)));
		assertEquals("Έκτακτη είδηση της ημέρας", text(row(main, 0), R.id.title));
		assertEquals("17/12", text(row(main, 0), R.id.header));
	}
}
