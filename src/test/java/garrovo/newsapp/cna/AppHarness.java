/*
 * Base for the Robolectric tests. Before each test it copies stubs/data into a temporary web
 * folder, starts a PortalStub that serves that folder and writes to an outbox, and routes the
 * app's HTTP through it. It also resets MainActivity's statics, empties ROOT_FOLDER and reloads
 * favorites and history from it. Helpers then start the main screen, rewrite the served feed,
 * switch connectivity, read list rows and dialogs, and hand a gallery pick back to a screen.
 */
package garrovo.newsapp.cna;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import portal.PortalStub;

/**
 * What the tests share: the portal stub serving a copy of stubs/data (the app's http requests
 * proxied to it), a clean ROOT_FOLDER and reset statics, and ways to drive the screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	protected File web;
	protected File outbox;
	protected PortalStub portal;

	@Before
	public void resetApp() throws Exception {
		// A fresh folder for each test, so a test that rewrites the served feed leaves the next
		// one the original copy.
		web = tmp.newFolder("web");
		outbox = new File(tmp.getRoot(), "outbox");
		Path data = Paths.get("stubs/data");
		try (Stream<Path> files = Files.walk(data)) {
			// Files.walk lists a directory before its contents, so each folder exists before files
			// are copied into it.
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = web.toPath().resolve(data.relativize(p).toString());
				if (Files.isDirectory(p)) Files.createDirectories(to); else Files.copy(p, to);
			}
		}
		portal = new PortalStub(web, outbox);
		portal.start();
		portal.useAsHttpProxy();
		// Points the app's send address at the stub, so anything the app sends there goes to the
		// stub.
		MainActivity.SEND_EMAIL = portal.url("/newsapp/test_emailPage.php");
		// These statics outlive an activity in the same JVM, so each one is reset here. Otherwise
		// an adapter, mode or search text from an earlier test would carry over.
		MainActivity.firstTimeRun = false;
		Gallery.noPath = false;
		MainActivity.RSStextTochange = null;
		MainActivity.itemadapter = null;
		MainActivity.viewMode = "";
		File root = new File(MainActivity.ROOT_FOLDER);
		root.mkdirs();
		// The folder is emptied before favorites and history are read, so both lists come from the
		// emptied folder.
		for (File f : root.listFiles()) f.delete();
		MainActivity.favoritesVector = MainActivity.ElementsFromFile("favorites");
		MainActivity.historyVector = MainActivity.ElementsFromFile("history");
	}

	@After
	public void stopPortal() {
		portal.stop();
	}

	/** Runs the main looper until done holds, as the app's background threads post to it. */
	protected static void waitFor(String what, BooleanSupplier done) {
		// A 20 second limit; polling every 20 ms gives about a thousand rounds before the
		// assertion reports the timeout.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out waiting for " + what, done.getAsBoolean());
	}

	/** Starts the app on a first run and waits until the feed is listed and saved. */
	protected MainActivity startMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Compares the byte lengths of the cache file and the served feed, so the wait ends only
		// once the cached copy is as long as the source.
		waitFor("the feed listed and cached", () -> MainActivity.itemadapter != null
				&& cache().length() == new File(web, "article-feed/index.xml").length());
		return main;
	}

	protected static File cache() {
		return new File(MainActivity.ROOT_FOLDER, "cachedxml");
	}

	protected void serveFeed(String xml) throws Exception {
		Files.write(new File(web, "article-feed/index.xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
	}

	protected static String feed(String... entries) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:media=\"http://search.yahoo.com/mrss/\" xmlns:thr=\"http://purl.org/syndication/thread/1.0\">\n"
				+ String.join("\n", entries) + "\n</feed>\n";
	}

	protected static String entry(String title, String day, int comments, String html) {
		// Escapes & before < so the entities added for < are not escaped again. The link is built
		// from title.hashCode(), so entries with the same title share a link.
		return "<entry><published>" + day + "T10:00:00.000+02:00</published><title>" + title + "</title>"
				+ "<content type=\"html\">" + html.replace("&", "&amp;").replace("<", "&lt;") + "</content>"
				+ "<link rel=\"alternate\" href=\"http://www.newsportal.example/" + title.hashCode() + ".html\"/>"
				+ "<thr:total>" + comments + "</thr:total></entry>";
	}

	protected static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes ConnectionDetector report offline; going online restores the
		// Wi-Fi network info.
		if (!online) shadowOf(cm).setActiveNetworkInfo(null);
		else shadowOf(cm).setActiveNetworkInfo(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
	}

	protected static ListView list(Activity main) {
		return ((PullToRefreshListView) main.findViewById(R.id.list)).getRefreshableView();
	}

	/** The adapter the main list shows, unwrapped from the pull-to-refresh header. */
	protected static ListAdapter shown(Activity main) {
		ListAdapter adapter = list(main).getAdapter();
		// The pull-to-refresh view adds a header, so the list's adapter is a HeaderViewListAdapter
		// whose positions include that header. Unwrapping it gives positions that match the app's
		// own adapter.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	protected static View row(Activity main, int position) {
		// Builds a fresh row view instead of reading one on screen, so it reflects the adapter's
		// current data even if the list has not been laid out.
		return shown(main).getView(position, null, list(main));
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	protected static String message(AlertDialog dialog) {
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	protected static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idles so that work posted by the click handler runs before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static int drawable(View image) {
		// The resource id the drawable was created from, so tests compare icons by id.
		return shadowOf(((android.widget.ImageView) image).getDrawable()).getCreatedFromResId();
	}

	/** Picks a JPEG from the gallery, the media store answering with its file. */
	protected File pickPhoto(Activity screen) throws Exception {
		File photo = new File(tmp.getRoot(), "photo.jpg");
		Files.copy(Paths.get("stubs/data/images/1.jpg"), photo.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		Gallery.path = photo.getPath();
		// Registers Gallery under the media authority, so the app's query for the picked content
		// URI is answered by it.
		Robolectric.setupContentProvider(Gallery.class, "media");
		screen.findViewById(R.id.imageselect).performClick();
		// The image button opens a dialog; its neutral button starts the picker activity that is
		// read on the next line.
		press(dialog(), AlertDialog.BUTTON_NEUTRAL);
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		Uri picked = Uri.parse("content://media/external/images/media/1");
		// The resolver returns the photo's bytes for the picked URI whenever the app opens it as a
		// stream.
		shadowOf(screen.getContentResolver()).registerInputStream(picked, new FileInputStream(photo));
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		return photo;
	}

	/** The media store; with noPath its rows name no file, and the photo is read through it. */
	public static class Gallery extends ContentProvider {
		static String path;
		static boolean noPath;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			// One row whose DATA column holds the photo path, or null when noPath is set, so the
			// app gets no file path for the pick.
			cursor.addRow(new Object[] { noPath ? null : path });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
