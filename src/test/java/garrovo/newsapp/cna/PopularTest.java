/*
 * Checks that the popular list orders a served feed by comment count, highest first, and that each
 * entry's URL and short text stay with their title. Tapping a popular row opens the pager at that
 * row's position, with the viewing lists in popular order.
 */
package garrovo.newsapp.cna;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PopularTest extends AppHarness {

	@Test
	public void popularRowsGoByCommentCountHighestFirstAndOpenThere() throws Exception {
		// In feed order the counts are 1, 5, 3, so sorting by count gives 5, 3, 1 and every entry
		// changes place.
		serveFeed(feed(entry("Ένα σχόλιο", "2026-12-16", 1, "<p>Πρώτο.</p>"),
				entry("Πέντε σχόλια", "2026-12-15", 5, "<p>Δεύτερο.</p>"),
				entry("Τρία σχόλια", "2026-12-14", 3, "<p>Τρίτο.</p>")));
		MainActivity main = startMain();

		assertEquals(Arrays.asList("Πέντε σχόλια", "Τρία σχόλια", "Ένα σχόλιο"), arrays.PopularPodcastTitle);
		// The five-comment entry is at index 1 in feed order and at index 0 in popular order, so
		// its URL must move with it.
		assertEquals(arrays.PodcastURL.get(1), arrays.PopularPodcastURL.get(0));
		assertEquals("Δεύτερο.", arrays.PopularPodcastShortText.get(0));

		ListView parent = list(main);
		assertEquals(3, MainActivity.popularadapter.getCount());
		assertEquals("Πέντε σχόλια", text(MainActivity.popularadapter.getView(0, null, parent), R.id.title));
		MainActivity.popularadapter.getView(1, null, parent).findViewById(R.id.itemlinear).performClick();
		Intent intent = started();
		PagerActivity pager = Robolectric.buildActivity(PagerActivity.class, intent).setup().get();
		assertEquals(1, ((ViewPager) pager.findViewById(R.id.pager)).getCurrentItem());
		// Position 1 shows the tapped three-comment story, not the feed's second entry, so the
		// pager was given the popular order.
		assertEquals("Τρία σχόλια", arrays.ViewingPodcastTitle.get(1));
	}
}
