/*
 * Calls CommentsParser directly against the stub and reads the result through CommentsAdapter,
 * which shows what the parser put in arrays. The test checks newest-first order and the date
 * format. It also checks that a failed fetch sets the error status but keeps the previous
 * comments, and that a post with no comments yields one placeholder row.
 */
package garrovo.newsapp.cna;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CommentsTest extends AppHarness {

	@Test
	public void aPostsCommentsAreListedNewestFirstAndKeptWhenAFetchFails() throws Exception {
		// Set by hand because no MainActivity is started in this test.
		MainActivity.context = RuntimeEnvironment.getApplication();
		ListView parent = new ListView(MainActivity.context);
		CommentsAdapter adapter = new CommentsAdapter();

		CommentsParser.parse("1000000000000000001");
		assertEquals("OK", PagerActivity.CommentsTextTochange);
		assertEquals(3, arrays.CommentDate.size());
		assertEquals(3, arrays.CommentAuthor.size());
		assertEquals(3, adapter.getCount());
		View newest = adapter.getView(0, null, parent);
		assertEquals("16/12/2026 21:10:05", text(newest, R.id.commentdate));
		assertEquals("Ελένη", text(newest, R.id.commentauthor));
		assertEquals("Θα το επισκεφθούμε την Κυριακή με τα παιδιά.", text(newest, R.id.commenttext));
		assertEquals("Μαρία", text(adapter.getView(2, null, parent), R.id.commentauthor));

		CommentsParser.parse("404");
		// The stub has no comments for this post, so the status becomes error and the three
		// earlier comments stay listed.
		assertEquals("error", PagerActivity.CommentsTextTochange);
		assertEquals(3, adapter.getCount());
		assertEquals("Ελένη", text(adapter.getView(0, newest, parent), R.id.commentauthor));

		File none = new File(web, "feeds/2923965462194460779/7/comments/default");
		none.getParentFile().mkdirs();
		// A feed with a title but no entries, served for post 7.
		Files.writeString(none.toPath(), "<?xml version=\"1.0\"?><feed xmlns=\"http://www.w3.org/2005/Atom\"><title>Σχόλια</title></feed>");
		CommentsParser.parse("7");
		assertEquals("OK", PagerActivity.CommentsTextTochange);
		assertEquals(1, adapter.getCount());
		View placeholder = adapter.getView(0, null, parent);
		assertEquals("Δεν υπάρχουν ακόμη σχόλια στο συγκεκριμένο άρθρο", text(placeholder, R.id.commenttext));
		assertEquals(" ", text(placeholder, R.id.commentdate));
	}
}
