/*
 * Tests the main screen's search and its info screen. Search is run from both the second bar and
 * the first. The checks are that blank input changes nothing, that no match keeps the feed list,
 * that words match titles and texts whatever their accents and case, and that a result opens in a
 * pager over the results only. The info tests check each link's intent and the return to the feed.
 */
package garrovo.newsapp.cna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainScreenTest extends AppHarness {

	@Test
	public void searchMatchesTitlesAndTextsWithoutAccentsAndOpensAResult() throws Exception {
		MainActivity main = startMain();
		assertEquals(View.VISIBLE, main.findViewById(R.id.centerrelative).getVisibility());
		// Cleared so the wait below can tell when the empty search has written its result list.
		arrays.SearchPodcastTitle = null;
		// spaces alone hold no word to search for
		new SearchThread("  ").run();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(MainActivity.itemadapter, shown(main));
		((EditText) main.findViewById(R.id.seatchterm2)).setText("ανύπαρκτο");
		main.findViewById(R.id.sendrelative2).performClick();
		waitFor("the empty search", () -> arrays.SearchPodcastTitle != null && arrays.SearchPodcastTitle.isEmpty());
		// Searching from the second bar copies the term into the first bar.
		assertEquals("ανύπαρκτο", ((EditText) main.findViewById(R.id.seatchterm)).getText().toString());
		assertSame(MainActivity.itemadapter, shown(main));

		main.findViewById(R.id.search).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.searchbar).getVisibility());
		// "παρκο" has no accent, "ποδηλατοδρομο" is in a text only, "διαφημιση" only in the advertisement
		String terms = "παρκο ποδηλατοδρομο ΒΡΟΧΕΣ διαφημιση x";
		((EditText) main.findViewById(R.id.seatchterm)).setText(terms);
		main.findViewById(R.id.sendrelative).performClick();
		// A match switches the list to a SearchItemAdapter; with no match it stayed on the feed
		// adapter.
		waitFor("the search", () -> shown(main) instanceof SearchItemAdapter);
		assertEquals(terms, ((EditText) main.findViewById(R.id.seatchterm2)).getText().toString());
		assertEquals("search", MainActivity.viewMode);
		// The advertisement is never a result, so its word adds nothing; only the park and weather
		// articles are listed.
		assertEquals(2, shown(main).getCount());
		assertEquals("Νέο πάρκο ανοίγει στο κέντρο της πόλης", text(row(main, 0), R.id.title));
		assertEquals("Καιρός: βροχές και πτώση της θερμοκρασίας", text(row(main, 1), R.id.title));
		assertEquals("14/12", text(row(main, 1), R.id.header));

		row(main, 1).findViewById(R.id.itemlinear).performClick();
		PagerActivity pager = Robolectric.buildActivity(PagerActivity.class, started()).setup().get();
		// The pager holds only the results, so the second result is item 1.
		assertEquals(1, ((ViewPager) pager.findViewById(R.id.pager)).getCurrentItem());
		assertEquals("Καιρός: βροχές και πτώση της θερμοκρασίας", arrays.ViewingPodcastTitle.get(1));

		// a new search changes the listed results on the UI thread only, and tells the list
		new SearchThread("ανύπαρκτο").run();
		// The count is unchanged until the looper runs the posted update.
		assertEquals(2, shown(main).getCount());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shown(main).getCount());
		// The ListView's own count matches its adapter, so the list was notified of the change.
		assertEquals(list(main).getAdapter().getCount(), list(main).getCount());

		main.findViewById(R.id.search).performClick();
		// Turning search off hides the bar and goes back to the feed adapter.
		assertEquals(View.GONE, main.findViewById(R.id.searchbar).getVisibility());
		assertEquals("all", MainActivity.viewMode);
		assertSame(MainActivity.itemadapter, shown(main));
	}

	@Test
	public void theInfoScreenLinksToMailTwitterFacebookAndTheSites() throws Exception {
		MainActivity main = startMain();
		main.findViewById(R.id.info).performClick();
		assertEquals("info", MainActivity.viewMode);
		assertEquals(View.VISIBLE, main.findViewById(R.id.infoview).getVisibility());
		// INVISIBLE keeps the list's layout space while the info view is shown.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.list).getVisibility());

		main.findViewById(R.id.contact).performClick();
		// The mail link is wrapped in a chooser, as sharing is.
		Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("info@newsportal.example", mail.getData().getSchemeSpecificPart());
		main.findViewById(R.id.twitter).performClick();
		assertEquals("https://twitter.com/intent/user?screen_name=newsportal", started().getDataString());
		main.findViewById(R.id.facebook).performClick();
		assertEquals("https://www.facebook.com/newsportal", started().getDataString());
		main.findViewById(R.id.singletonlogo).performClick();
		assertEquals("http://www.appmaker.example", started().getDataString());
		main.findViewById(R.id.logoimage).performClick();
		assertEquals("http://www.newsportal.example/", started().getDataString());

		main.findViewById(R.id.feed).performClick();
		assertEquals("all", MainActivity.viewMode);
		assertEquals(View.GONE, main.findViewById(R.id.infoview).getVisibility());
		assertTrue(shown(main).getCount() > 0);
	}
}
