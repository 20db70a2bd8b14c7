/*
 * Exercises static helpers without starting an activity: the RSS parser, which rewrites article
 * HTML and cuts a list text, the two date formats, the favorites and history files with their
 * vectors, and the photo sample-size rule. Each test checks the static lists or files those
 * helpers leave behind.
 */
package garrovo.newsapp.cna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void feedContentIsRewrittenForTheArticlePageAndCutForTheList() throws Exception {
		// Packs every rewrite into one entry: a styled separator with an anchored first image, a
		// paragraph holding a non-breaking space and "(...)", a second image with a width, and a
		// YouTube iframe.
		String first = "<div class=\"separator\" style=\"clear: both; text-align: center;\"><a href=\"http://x/big.jpg\" imageanchor=\"1\" style=\"margin-left: 1em;\">"
				+ "<img border=\"0\" height=\"240\" src=\"http://x/first.jpg\" width=\"320\" /></a></div><p>Κείμενο&nbsp;εδώ (...)</p>"
				+ "<img src=\"http://x/second.jpg\" width=\"50\"/><iframe width=\"560\" height=\"315\" src=\"http://www.youtube.com/embed/abc123?feature=oembed\" frameborder=\"0\" allowfullscreen></iframe>";
		StringBuilder words = new StringBuilder("<p>");
		// Forty words of 6 or 7 characters run far past 150 characters, so the short text has to
		// be cut.
		for (int i = 0; i < 40; i++) words.append("λέξη").append(i).append(' ');
		String xml = AppHarness.feed(AppHarness.entry("Α", "2026-12-16", 2, first), AppHarness.entry("Β", "2026-12-15", 0, words + "</p>"),
				AppHarness.entry("Γ", "2026-12-14", 1, "<p>x</p>").replace(" rel=\"alternate\"", ""));
		MainActivity.width = 640;
		// The parser fills the static arrays lists in feed order, so index 0 is entry "Α".
		RSSparser.parser(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));

		String content = arrays.PodcastContent.get(0);
		assertTrue(content.startsWith("<div align=\"left\" class=\"separator\" >"));
		// The first image leaves the content and becomes the entry's PodcastImage, as asserted
		// below.
		assertFalse(content.contains("first.jpg\""));
		assertTrue(content.contains("<img width=\"100%\" src=\"http://x/second.jpg\""));
		// The iframe becomes a watch link around the video's thumbnail, both built from the id
		// abc123 and with the query dropped.
		assertTrue(content.contains("<a href=\"http://www.youtube.com/watch?v=abc123\"><img width=\"100%\" height=\"140\" src=\"http://img.youtube.com/vi/abc123/0.jpg\"/></a>"));
		for (String gone : new String[] { "<iframe", "style=", "height=\"240\"", "width=\"320\"", "imageanchor" }) {
			assertFalse(gone, content.contains(gone));
		}
		assertEquals("http://x/first.jpg", arrays.PodcastImage.get(0));
		// The non-breaking space and the trailing " (...)" are both dropped, so the two words run
		// together.
		assertEquals("Κείμενοεδώ", arrays.PodcastShortText.get(0));
		assertEquals(Arrays.asList("2026-12-16", "2026-12-15", "2026-12-14"), arrays.PodcastDate);
		assertEquals(Arrays.asList("2", "0", "1"), arrays.PodcastCommentsNum);
		// a link without rel is the alternate one
		assertEquals("http://www.newsportal.example/" + "Γ".hashCode() + ".html", arrays.PodcastURL.get(2));

		String cut = arrays.PodcastShortText.get(1);
		assertTrue(cut.length() <= 150);
		// words.substring(3) skips "<p>"; the cut must be a prefix followed by a space, so it ends
		// on a whole word.
		assertTrue(words.substring(3).startsWith(cut + " "));

		// Single-quoted src values are found too, and text without an img gives null.
		assertEquals("a.jpg", RSSparser.getFirstImageFromDescription("<p>x</p><img src='a.jpg' />"));
		assertNull(RSSparser.getFirstImageFromDescription("<p>χωρίς εικόνα</p>"));
	}

	@Test
	public void datesAreShownAsDayMonthAndInGreek() {
		// An ISO date becomes day/month with leading zeros kept.
		assertEquals("05/12", MainActivity.transmuteDate("2026-12-05"));
		assertEquals("05 Ιανουαρίου", MainActivity.transmuteDateGreek("Mon, 05 Jan 2015 10:00:00 +0000").toString());
		assertEquals("21 Μαΐου", MainActivity.transmuteDateGreek("Thu, 21 May 2015 10:00:00 +0000").toString());
		// Only the RFC-822 style input is understood by the Greek form; an ISO date yields empty
		// text.
		assertEquals("", MainActivity.transmuteDateGreek("2026-12-05").toString());
	}

	@Test
	public void favoritesAndHistoryKeepOneLineAnEntryNewestFirst() throws Exception {
		File root = new File(MainActivity.ROOT_FOLDER);
		root.mkdirs();
		File favorites = new File(root, "favorites");
		// Old files and the static vectors are cleared so earlier runs do not change the expected
		// contents.
		favorites.delete();
		new File(root, "history").delete();
		MainActivity.favoritesVector = new Vector<String>();
		MainActivity.historyVector = new Vector<String>();

		MainActivity.addToElements("favorites", "Α|http://a");
		MainActivity.addToElements("favorites", "Β|http://b");
		MainActivity.addToElements("favorites", "α|HTTP://A");
		// Each entry is written as a line that starts with "\n", and the third add is refused
		// because the match ignores case.
		assertEquals("\nΑ|http://a\nΒ|http://b", Files.readString(favorites.toPath()));
		// The favorites vector keeps the newest entry first.
		assertEquals(Arrays.asList("Β|http://b", "Α|http://a"), MainActivity.favoritesVector);
		assertEquals(MainActivity.favoritesVector, MainActivity.ElementsFromFile("favorites"));
		assertTrue(MainActivity.SearchElements("favorites", "β|HTTP://B"));

		MainActivity.addToElements("history", "Α|http://a");
		MainActivity.addToElements("history", "Β|http://b");
		// The history vector keeps the order of adding, oldest first.
		assertEquals(Arrays.asList("Α|http://a", "Β|http://b"), MainActivity.historyVector);
		assertFalse(MainActivity.SearchElements("history", "Γ|http://c"));

		// The file is written directly, with a line lacking "|" and a duplicate, to test loading.
		Files.writeString(favorites.toPath(), "\nΑ|http://a\nab\nΒ|http://b\nΒ|http://b\nΓ|http://c");
		MainActivity.favoritesVector = MainActivity.ElementsFromFile("favorites");
		// Loading reverses the file, drops the blank first line and "ab", and keeps both copies of
		// "Β".
		assertEquals(Arrays.asList("Γ|http://c", "Β|http://b", "Β|http://b", "Α|http://a"), MainActivity.favoritesVector);
		MainActivity.removeFromElements("favorites", "Α|http://a");
		// Rewriting the file after a removal keeps "ab" and leaves a single "Β" line, while the
		// vector below still holds both.
		assertEquals("\nab\nΒ|http://b\nΓ|http://c", Files.readString(favorites.toPath()));
		assertEquals(Arrays.asList("Γ|http://c", "Β|http://b", "Β|http://b"), MainActivity.favoritesVector);
	}

	@Test
	public void photosAreSampledDownByTheSmallerRatio() {
		// Both ratios are about 3.9 (4000/1024, 3000/768), and the result is rounded to 4 rather
		// than floored.
		assertEquals(4, MainActivity.calculateInSampleSize(size(4000, 3000), 1024, 768));
		// The smaller ratio, 1000/768 ≈ 1.3, decides, so the width ratio of 2 is ignored.
		assertEquals(1, MainActivity.calculateInSampleSize(size(2048, 1000), 1024, 768));
		assertEquals(2, MainActivity.calculateInSampleSize(size(2048, 2000), 1024, 768));
		// An image already smaller than the target is not sampled down.
		assertEquals(1, MainActivity.calculateInSampleSize(size(800, 600), 1024, 768));
	}

	/**
	 * Only the out dimensions are set, which is all calculateInSampleSize reads here.
	 */
	private static BitmapFactory.Options size(int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = width;
		options.outHeight = height;
		return options;
	}
}
