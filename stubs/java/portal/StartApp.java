package portal;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import garrovo.newsapp.cna.ItemAdapter;
import garrovo.newsapp.cna.MainActivity;
import garrovo.newsapp.cna.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part of a start, Robolectric standing in for Android: serves the sample feed from
 * PortalStub, creates the app's launcher activity, runs the main looper until the feed is
 * listed, then prints each row as the list lays it out. Run by the README's start command only.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		PortalStub portal = new PortalStub(new File("stubs/data"), new File("target/outbox"));
		portal.start();
		portal.useAsHttpProxy();
		MainActivity.SEND_EMAIL = portal.url("/newsapp/test_emailPage.php");
		try {
			MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
			long end = System.currentTimeMillis() + 30000;
			while (MainActivity.itemadapter == null && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			ItemAdapter rows = MainActivity.itemadapter;
			System.out.println();
			for (int i = 0; rows != null && i < rows.getCount(); i++) {
				View row = rows.getView(i, null, ((PullToRefreshListView) app.findViewById(R.id.list)).getRefreshableView());
				if (row.findViewById(R.id.headerlinear).getVisibility() == View.VISIBLE) {
					System.out.println("== " + text(row, R.id.header) + " ==");
				}
				if (row.findViewById(R.id.the_ad).getVisibility() == View.VISIBLE) {
					System.out.println("  [advertisement]");
					continue;
				}
				System.out.println("  " + text(row, R.id.title));
				System.out.println("    " + text(row, R.id.text));
			}
			System.out.println(rows == null ? "The feed was not listed." : "");
		} finally {
			portal.stop();
		}
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
