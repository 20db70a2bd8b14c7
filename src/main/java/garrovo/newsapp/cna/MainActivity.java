/*
 * MainActivity runs the app's single screen: a news list, favorites, search, an info panel and a
 * form for sending a story with an optional photo. onCreate sizes the fonts, configures the shared
 * image loader and starts a thread that loads the favorites and history files, runs
 * RSSparser.parse and SortByPopularity.Sort, and posts RSStextTochange to mHandler2. mHandler2
 * installs the list adapter and starts a second parse whose result reaches mHandler, which in turn
 * starts DownloadFiles to refresh the cached feed XML. The bottom icons switch panels by changing
 * view visibility, swapping the list adapter and recording the choice in the static viewMode. Most
 * state is static so that static handlers and other classes can reach the views, the adapters and
 * the favorites and history vectors, which the add, remove and search methods keep in step with
 * their files under ROOT_FOLDER.
 */
package garrovo.newsapp.cna;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MainActivity extends Activity {
	/**
	 * Set to this activity in onCreate; the static handlers and noFavoritesMessage build their
	 * dialogs from it, so they work only after onCreate has run.
	 */
	public static Context context;
	/**
	 * Directory on external storage that holds the favorites and history files and the cachedxml
	 * and cachedxml2 feed copies; createDirs creates it in onCreate.
	 */
	public static final String ROOT_FOLDER = Environment
			.getExternalStorageDirectory() + File.separator + "newsportal";
	/**
	 * getFontSize times 1.2, computed once in onCreate; every text size set in this class is a
	 * multiple of it.
	 */
	public static float baseFontSize;
	public static int width;
	/**
	 * Kept newest first: ElementsFromFile reverses the file's line order, and addToElements puts
	 * new favorites at index 0.
	 */
	public static Vector<String> favoritesVector;
	public static Vector<String> historyVector;
	public static ItemAdapter itemadapter;
	public static PopularItemAdapter popularadapter;
	public static SearchItemAdapter searchadapter;
	public static FavoritesItemAdapter favoritesadapter;
	/**
	 * Holds "all", "search", "favorites", "info" or "sendstory"; the feed button compares it with
	 * "all" to decide whether the list must be rebound.
	 */
	public static String viewMode = "";
	/**
	 * Read right after RSSparser.parse and forwarded as msg.obj; mHandler and mHandler2 act only
	 * when it equals "OK", ignoring case.
	 */
	public static String RSStextTochange;
	public static String CommentsTextTochange;

	public static String url = "http://www.newsportal.example/article-feed/";
	public static String url_big = "http://www.newsportal.example/article-feed/";

	public static String url_s = "http://www.newsportal.example/article-feed/";
	/**
	 * DownloadFiles streams this address into the cachedxml file.
	 */
	public static String url_s_big = "http://www.newsportal.example/article-feed/";

	private static String REQUESTS_URL = "http://www.appmaker.example/newsapp/";
	/**
	 * Built once when the class loads; SendStoryThread appends the email, text and image query
	 * parameters to it.
	 */
	public static String SEND_EMAIL = REQUESTS_URL + "test_emailPage.php";
	public static String site_email = "info@newsportal.example";
	/**
	 * msg.what codes that sendmailhandler turns into its success or failure text; any other code
	 * gets the failure text.
	 */
	public static final int MESSAGE_MAIL_SENT_OK = 2000;
	public static final int MESSAGE_MAIL_SENT_FAILED = 2001;
	
	/**
	 * Set to true only in the catch block of mHandler2; when it is true, mHandler builds a fresh
	 * ItemAdapter instead of notifying the existing one.
	 */
	public static boolean firstTimeRun = false;
	static ImageView info;
	static ImageView favorites;
	static ImageView feed;
	static ImageView sendstory;
	static ImageView search;
	private Thread sendStoryThread;
	public static ImageLoaderConfiguration config;
	// options for showing main icons
	public static DisplayImageOptions options;
	// options for showing ads
	public static DisplayImageOptions options_ads;
	public static int AdsEveryNumberOfElements = 6;
	public static ImageLoader imageLoader;

	RelativeLayout topbar;
	RelativeLayout inforelative;
	RelativeLayout favoritesrelative;
	RelativeLayout feedrelative;
	RelativeLayout sendstoryrelative;
	static RelativeLayout centerrelative;
	static RelativeLayout infoview;
	RelativeLayout loadingPanel;

	static ImageView send;
	static ImageView send2;
	RelativeLayout contact;
	static PullToRefreshListView listView;

	static RelativeLayout searchbar;
	public EditText searchterm;
	public EditText searchterm2;
	RelativeLayout facebook;
	RelativeLayout twitter;
	TextView contacttext;
	TextView twittertext;
	TextView facebooktext;
	TextView createdby;

	/**
	 * The ImageSelect for choosing the image, the TextBox for the story as
	 * well as the image's Bitmap and URI
	 */
	Bitmap btmp;
	/**
	 * Content URI of the story photo, set in onActivityResult and read by nextStep to find the
	 * image file.
	 */
	public static Uri selectedImageUri;
	ImageView imageselect;
	EditText thetext;

	/**
	 * a file that will be used to store the story image if one was selected
	 */
	public static File imageFile = null;

	public static ArrayList<HashMap<String, String>> imagesList = new ArrayList<HashMap<String, String>>();

	/**
	 * progress dialog that shows on RSS parsing
	 */
	static ProgressDialog progDialog;

	/**
	 * Popup dialog that shows on sending story
	 */
	static ProgressDialog progressDialog;

	String event = "";

	/** Popup message that gets visible on Story sent */
	public static Handler sendhandler = new Handler() {
		// Shows the outcome of SendStoryThread: what 1 reports success and what 0 reports failure,
		// while other values only close the dialogs. Both progress dialogs are dismissed inside
		// try blocks because either may be null or not showing.
		public void handleMessage(Message msg) {
			try {
				progDialog.dismiss();
			} catch (Exception e) {
			}
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			AlertDialog.Builder builder;
			// Prefer the Holo dialog theme; if building the themed wrapper throws, fall back to
			// the default theme. The same pattern recurs for every dialog in this class.
			try {
				builder = new AlertDialog.Builder(new ContextThemeWrapper(
						context, android.R.style.Theme_Holo_Dialog_NoActionBar));
			} catch (Exception e) {

				builder = new AlertDialog.Builder(context);
			}
			switch (msg.what) {
			case 0:
				String text00 = "Παρουσιάστηκε σφάλμα κατά την αποστολή. Παρακαλώ δοκιμάστε ξανά.";
				builder.setMessage(text00);
				builder.setNeutralButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// When we press the OK Button do nothing
							}
						});
				builder.show();
				break;
			case 1:
				String text01 = "Έγινε επιτυχής αποστολή.";
				builder.setMessage(text01);
				builder.setNeutralButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// When we press the OK Button do nothing
							}
						});
				builder.show();
				break;
			}
		};
	};

	/** Shows the search results once the search has finished */
	static Handler searchHandler = new Handler() {
		// Posted once SearchThread finishes. The search view replaces the current one only when
		// arrays.SearchPodcastTitle has entries; an empty or null result just closes the progress
		// dialog and leaves the screen as it was.
		public void handleMessage(Message msg) {
			try {
				progDialog.dismiss();
			} catch (Exception e) {
			}
			if (arrays.SearchPodcastTitle != null && arrays.SearchPodcastTitle.size() > 0) {
				searchadapter = new SearchItemAdapter();
				listView.setAdapter(searchadapter);
				viewMode = "search";
				searchbar.setVisibility(View.VISIBLE);
				centerrelative.setVisibility(View.GONE);
				infoview.setVisibility(View.GONE);
			}
		};
	};

	Handler mHandler = new Handler() {

		// Receives the result of a refresh parse, either from the second thread of mHandler2 or
		// from pull-to-refresh. On "OK" it starts DownloadFiles on a new thread and updates the
		// list; on "error" or any other text it only hides the loading panel and the dialog.
		public void handleMessage(Message msg) {
			loadingPanel.setVisibility(View.GONE);
			try {
				progDialog.dismiss();
			} catch (Exception e) {
			}
			String text = (String) msg.obj;
			if ("OK".equalsIgnoreCase(text)) {

				new Thread(new Runnable() {
					public void run() {
						// call the function that will download the xml
						DownloadFiles();
					}
				}).start();
				// Normal refresh: the existing adapter redraws from the updated data. After the
				// retry path of mHandler2 has set firstTimeRun, a new adapter is created and bound
				// instead, and viewMode returns to "all".
				if (!firstTimeRun) {
					itemadapter.notifyDataSetChanged();
					// The popular adapter is rebuilt in both branches so that it picks up the
					// order produced by SortByPopularity.Sort.
					popularadapter = new PopularItemAdapter();
				} else {
					itemadapter = new ItemAdapter();
					listView.setAdapter(itemadapter);
					viewMode = "all";
					popularadapter = new PopularItemAdapter();
				}
			} else if ("error".equalsIgnoreCase(text)) {
			
			}
		};
	};

	Handler mHandler2 = new Handler() {

		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			try {
				progDialog.dismiss();
			} catch (Exception e) {
			}
			String text = (String) msg.obj;
			try {
				
				if (text.equalsIgnoreCase("OK")) {
					itemadapter = new ItemAdapter();
					listView.setAdapter(itemadapter);
					viewMode = "all";
					popularadapter = new PopularItemAdapter();
					centerrelative.setVisibility(View.GONE);
					infoview.setVisibility(View.GONE);
					try {
						new Thread(new Runnable() {
							public void run() {
								// History is reread from its file before parsing, in case it
								// changed since the first load.
								historyVector = ElementsFromFile("history");
								RSSparser.parse(false);
								SortByPopularity.Sort();
								Message msg = new Message();
								msg.obj = RSStextTochange;
								mHandler.sendMessage(msg);
							}
						}).start();
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (text.equalsIgnoreCase("error")) {
				
				}
			} catch (Exception e) {
				// Retry path: firstTimeRun is set so that mHandler creates and binds a new
				// adapter, and a progress dialog stays up until mHandler dismisses it.
				e.printStackTrace();
				try {
					firstTimeRun = true;
					progDialog = ProgressDialog.show(MainActivity.this,
							"Φόρτωση", "Παρακαλώ περιμένετε", true);
					// The user can cancel with the back key, but a touch outside the dialog does
					// not dismiss it.
					progDialog.setCancelable(true);
					progDialog.setCanceledOnTouchOutside(false);
			
					new Thread(new Runnable() {
						public void run() {
							historyVector = ElementsFromFile("history");
							RSSparser.parse(false);
							SortByPopularity.Sort();
							Message msg = new Message();
							msg.obj = RSStextTochange;
							mHandler.sendMessage(msg);
						}
					}).start();
				} catch (Exception e1) {
					e1.printStackTrace();
					progDialog.dismiss();
				}
			}

		};

	};

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		context = this;
		// Fonts scale from screen size and density through getFontSize; the extra 1.2 factor
		// enlarges every size that derives from baseFontSize.
		baseFontSize = getFontSize(MainActivity.this) * 1.2f;

		width = getResources().getDisplayMetrics().widthPixels;

		topbar = (RelativeLayout) findViewById(R.id.topbar);
		info = (ImageView) findViewById(R.id.info);
		favorites = (ImageView) findViewById(R.id.favorites);
		feed = (ImageView) findViewById(R.id.feed);
		sendstory = (ImageView) findViewById(R.id.sendstory);
		search = (ImageView) findViewById(R.id.search);
		inforelative = (RelativeLayout) findViewById(R.id.inforelative);
		favoritesrelative = (RelativeLayout) findViewById(R.id.favoritesrelative);
		feedrelative = (RelativeLayout) findViewById(R.id.feedrelative);
		sendstoryrelative = (RelativeLayout) findViewById(R.id.sendstoryrelative);
		loadingPanel = (RelativeLayout) findViewById(R.id.loadingPanel);
		// Hidden from the start; mHandler hides it again after each refresh.
		loadingPanel.setVisibility(View.GONE);
		searchbar = (RelativeLayout) findViewById(R.id.searchbar);
		// Raises the search bar above its sibling views in the RelativeLayout so the list cannot
		// cover it.
		searchbar.bringToFront();
		centerrelative = (RelativeLayout) findViewById(R.id.centerrelative);
		infoview = (RelativeLayout) findViewById(R.id.infoview);

		searchterm = (EditText) findViewById(R.id.seatchterm);
		searchterm.setTextSize(baseFontSize * 1.2f);
		searchterm2 = (EditText) findViewById(R.id.seatchterm2);
		searchterm2.setTextSize(baseFontSize * 1.2f);

		contact = (RelativeLayout) findViewById(R.id.contact);
		twitter = (RelativeLayout) findViewById(R.id.twitter);
		facebook = (RelativeLayout) findViewById(R.id.facebook);

		contacttext = (TextView) findViewById(R.id.contacttext);
		twittertext = (TextView) findViewById(R.id.twittertext);
		facebooktext = (TextView) findViewById(R.id.facebooktext);
		createdby = (TextView) findViewById(R.id.createdby);

		contacttext.setTextSize(baseFontSize * 1.6f);
		twittertext.setTextSize(baseFontSize * 1.6f);
		facebooktext.setTextSize(baseFontSize * 1.6f);
		createdby.setTextSize(baseFontSize * 1.6f);

		// Must run before the loading thread below reads the favorites and history files in
		// ROOT_FOLDER.
		createDirs();

		StorageUtils.getCacheDirectory(context);
		// One download thread, LIFO order so the most recently requested images load first, a
		// 1,048,576-byte (1 * 1024 * 1024) memory cache of bitmaps capped at 240x320, and a 2 MB
		// disc cache of at most 100 files.
		config = new ImageLoaderConfiguration.Builder(context)
				.memoryCacheExtraOptions(240, 320)
				.threadPoolSize(1)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.memoryCache(new LruMemoryCache(1 * 1024 * 1024))
				.discCacheSize(2 * 1024 * 1024).discCacheFileCount(100)
				.imageDownloader(new BaseImageDownloader(context))
				.imageDecoder(new BaseImageDecoder())
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.enableLogging().build();

		// List thumbnails use the launcher thumb as the placeholder while loading, for empty URIs
		// and on failure. RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving
		// memory per image.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_launcher_thumb)
				.showImageForEmptyUri(R.drawable.ic_launcher_thumb)
				.showImageOnFail(R.drawable.ic_launcher_thumb).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer()).build();
		// Same caching and bitmap format as options, with a different drawable as the placeholder.
		options_ads = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.wind).showImageForEmptyUri(R.drawable.wind)
				.showImageOnFail(R.drawable.wind).cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer()).build();

		imageLoader = ImageLoader.getInstance();
		// The singleton must be initialised before any adapter asks it to display an image.
		imageLoader.init(config);
		imageLoader.handleSlowNetwork(true);

		try {
			// On API levels above GINGERBREAD, StrictMode stops flagging disk and network work
			// done on the UI thread.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
						.permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}
		} catch (Exception e) {

		}

		listView = (PullToRefreshListView) findViewById(R.id.list);

		// Being offline only triggers the warning dialog; the loading thread below starts either
		// way.
		if (isOnline() == false) {
			AlertDialog.Builder builder;
			try {
				builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
						android.R.style.Theme_Holo_Dialog_NoActionBar));
			} catch (Exception e) {

				builder = new AlertDialog.Builder(this);
			}

			String text = "Δεν είστε συνδεμένοι στο Διαδίκτυο. Για να έχετε πρόσβαση στις νεότερες ειδήσεις και στα σχόλια των χρηστών χρειάζεται σύνδεση στο Διαδίκτυο.";
			String button = "OK";
			builder.setTitle("Προσοχή");

			builder.setMessage(text).setNeutralButton(button,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// When we press the OK Button do nothing.
						}
					});
			builder.show();
		}

		try {
			// First load: read both vectors, parse with parse(true), sort, then hand the parse
			// result to mHandler2 on the UI thread. The catch below covers only a failure to start
			// the thread, not exceptions raised inside run.
			new Thread(new Runnable() {
				public void run() {
					favoritesVector = ElementsFromFile("favorites");
					historyVector = ElementsFromFile("history");
					RSSparser.parse(true);
					SortByPopularity.Sort();
					Message msg = new Message();
					msg.obj = RSStextTochange;
					mHandler2.sendMessage(msg);
				}
			}).start();
		} catch (Exception e) {
			AlertDialog.Builder builder;
			try {
				builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
						android.R.style.Theme_Holo_Dialog_NoActionBar));
			} catch (Exception e1) {

				builder = new AlertDialog.Builder(this);
			}

			String text = "Πρόβλημα λήψης δεδομένων από το διαδίκτυο. Παρακαλώ ελέγξτε την σύνδεσή σας.";
			String button = "OK";
			builder.setMessage(text).setNeutralButton(button,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// When we press the OK Button do nothing.
						}
					});
			builder.show();
		}

		info.setOnClickListener(new View.OnClickListener() {

			// Info panel: highlights only the info icon, hides the other panels, unbinds the list
			// adapter and hides the top bar.
			public void onClick(View v) {
				favorites.setImageResource(R.drawable.favourite);
				info.setImageResource(R.drawable.info_pressed);
				feed.setImageResource(R.drawable.feed);
				search.setImageResource(R.drawable.search);

				sendstory.setImageResource(R.drawable.journalist);

				sendstoryrelative.setVisibility(View.GONE);
				searchbar.setVisibility(View.GONE);
				centerrelative.setVisibility(View.GONE);
				infoview.setVisibility(View.VISIBLE);

				listView.setAdapter(null);
				listView.setVisibility(View.INVISIBLE);

				topbar.setVisibility(View.INVISIBLE);
				viewMode = "info";
			}
		});
		feed.setOnClickListener(new View.OnClickListener() {

			// The list is rebound, the other panels hidden and the keyboard closed only when the
			// feed is not already shown; otherwise the click just resets icons and makes the top
			// bar and list visible.
			public void onClick(View v) {
				info.setImageResource(R.drawable.info);
				feed.setImageResource(R.drawable.feed_pressed);
				search.setImageResource(R.drawable.search);
				favorites.setImageResource(R.drawable.favourite);
				sendstory.setImageResource(R.drawable.journalist);
				topbar.setVisibility(View.VISIBLE);
				listView.setVisibility(View.VISIBLE);
				if (!viewMode.equalsIgnoreCase("all")) {
					sendstoryrelative.setVisibility(View.GONE);
					searchbar.setVisibility(View.GONE);
					centerrelative.setVisibility(View.GONE);
					infoview.setVisibility(View.GONE);

					try {
						listView.setAdapter(itemadapter);
						viewMode = "all";
						// Hide the keyboard opened by the search
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(searchterm.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					} catch (Exception e) {
					}
				}
			}
		});
		sendstory.setOnClickListener(new View.OnClickListener() {

			// Shows the story form in place of the list and top bar; the list keeps its adapter
			// and is only made invisible.
			public void onClick(View v) {
				info.setImageResource(R.drawable.info);
				sendstory.setImageResource(R.drawable.journalist_pressed);
				feed.setImageResource(R.drawable.feed);
				search.setImageResource(R.drawable.search);
				favorites.setImageResource(R.drawable.favourite);
				searchbar.setVisibility(View.GONE);
				centerrelative.setVisibility(View.GONE);
				infoview.setVisibility(View.GONE);
				sendstoryrelative.setVisibility(View.VISIBLE);

				listView.setVisibility(View.INVISIBLE);

				viewMode = "sendstory";
				topbar.setVisibility(View.GONE);
			}
		});
		favorites.setOnClickListener(new View.OnClickListener() {

			// A new FavoritesItemAdapter is built on every click so it reflects the current
			// favoritesVector. With no favorites, noFavoritesMessage offers an OK that switches
			// back to the feed.
			public void onClick(View v) {
				info.setImageResource(R.drawable.info);
				favorites.setImageResource(R.drawable.favourite_pressed);
				feed.setImageResource(R.drawable.feed);
				search.setImageResource(R.drawable.search);

				sendstory.setImageResource(R.drawable.journalist);
				sendstoryrelative.setVisibility(View.GONE);
				searchbar.setVisibility(View.GONE);
				centerrelative.setVisibility(View.GONE);
				infoview.setVisibility(View.GONE);

				favoritesadapter = new FavoritesItemAdapter();

				listView.setVisibility(View.VISIBLE);
				listView.setAdapter(favoritesadapter);

				viewMode = "favorites";
				topbar.setVisibility(View.VISIBLE);
				if (favoritesVector.size() == 0) {
					noFavoritesMessage();
				}
			}
		});
		search.setOnClickListener(new View.OnClickListener() {

			// Toggles the search bar. Opening it binds searchadapter, which stays null until a
			// search has produced results. Closing it binds the feed adapter and then calls
			// feed.performClick; because viewMode is already "all", the feed handler only resets
			// the icons and the visibility.
			public void onClick(View v) {
				search.setImageResource(R.drawable.search_pressed);
				info.setImageResource(R.drawable.info);
				favorites.setImageResource(R.drawable.favourite);
				feed.setImageResource(R.drawable.feed);
				sendstory.setImageResource(R.drawable.journalist);

				sendstoryrelative.setVisibility(View.GONE);

				infoview.setVisibility(View.GONE);
				topbar.setVisibility(View.VISIBLE);
				inforelative
						.setBackgroundResource(android.R.color.transparent);
				if (searchbar.getVisibility() == View.GONE) {
					searchbar.setVisibility(View.VISIBLE);
					listView.setAdapter(searchadapter);
					viewMode = "search";
				} else {
					searchbar.setVisibility(View.GONE);
					try {
						listView.setAdapter(itemadapter);
						viewMode = "all";
						feed.performClick();
						// Hide the keyboard opened by the search
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(searchterm.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					} catch (Exception e) {
					}
				}
			}
		});

		// Send button of the first search field
		send = (ImageView) findViewById(R.id.send);
		RelativeLayout sendrelative = (RelativeLayout) findViewById(R.id.sendrelative);
		sendrelative.setOnClickListener(new View.OnClickListener() {

			// Each search field copies its text into the other before the search starts, so both
			// show the same term whichever one was used.
			public void onClick(View v) {
				String searchString = searchterm.getText().toString();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchterm.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				Thread searchThread = new SearchThread(searchString);
				searchterm2.setText(searchString);
				searchThread.start();
			}
		});
		searchterm.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				String searchString = searchterm.getText().toString();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchterm.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				Thread searchThread = new SearchThread(searchString);
				searchterm2.setText(searchString);
				searchThread.start();
				// Returning false leaves the editor action unconsumed, so the default handling of
				// the key also runs.
				return false;
			}
		});

		// Send button of the second search field
		send2 = (ImageView) findViewById(R.id.send2);
		RelativeLayout sendrelative2 = (RelativeLayout) findViewById(R.id.sendrelative2);
		sendrelative2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String searchString = searchterm2.getText().toString();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// Both fields lie in the same window, so the token of searchterm also closes a
				// keyboard opened for searchterm2.
				imm.hideSoftInputFromWindow(searchterm.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				Thread searchThread = new SearchThread(searchString);
				searchterm.setText(searchString);
				searchThread.start();
			}
		});
		searchterm2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				String searchString = searchterm2.getText().toString();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchterm.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				Thread searchThread = new SearchThread(searchString);
				searchterm.setText(searchString);
				searchThread.start();
				return false;
			}
		});

		/** Click Listener for the contact button */
		contact.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				/* Create the Intent */
				final Intent emailIntent = new Intent(
						android.content.Intent.ACTION_SENDTO, Uri.fromParts(
								"mailto", "info@newsportal.example", null));
				/* Send it off to the Activity-Chooser */
				startActivity(Intent.createChooser(emailIntent,
						"Επικοινωνία..."));
			}
		});
		twitter.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				/* Create the Intent */
				Intent webintent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://twitter.com/intent/user?screen_name=newsportal"));
				startActivity(webintent);
			}
		});
		facebook.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				/* Create the Intent */
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri
						.parse("fb://page/100000000000000"));
				List<ResolveInfo> list = getPackageManager()
						.queryIntentActivities(intent,
								PackageManager.MATCH_DEFAULT_ONLY);
				// Fall back to the web page if no app handles the fb link
				if (list.size() == 0) {
					intent.setData(Uri
							.parse("https://www.facebook.com/newsportal"));
				}

				startActivity(intent);
			}
		});
		ImageView singletonlogo = (ImageView) findViewById(R.id.singletonlogo);
		singletonlogo.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent webintent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://www.appmaker.example"));
				startActivity(webintent);
			}
		});
		ImageView logoimage = (ImageView) findViewById(R.id.logoimage);
		logoimage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent webintent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://www.newsportal.example/"));
				startActivity(webintent);
			}
		});

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			
				// Pull-to-refresh reparses on a new thread and reports to mHandler. The refresh
				// indicator closes after a fixed 2000 ms whether or not parsing has finished.
				try {
					new Thread(new Runnable() {
						public void run() {

							historyVector = ElementsFromFile("history");
							RSSparser.parse(false);
							SortByPopularity.Sort();
							Message msg = new Message();
							msg.obj = RSStextTochange;
							mHandler.sendMessage(msg);
						}
					}).start();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// end refresh
				listView.postDelayed(new Runnable() {
					public void run() {
						listView.onRefreshComplete();
					}
				}, 2000);
			}
		});

		thetext = (EditText) findViewById(R.id.thetext);
		/** this runs when the SendMyStory Button is clicked */
		RelativeLayout sendmystory = (RelativeLayout) findViewById(R.id.sendmystory);
		sendmystory.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Validates the story and then sends it, either through SendStory when online or,
				// when offline, with a toast about the connection.
				boolean error = false;
				String errormessage = "";
				String text = thetext.getText().toString();

				/* Check if the text's length is at least 5 characters */
				if (thetext.getText().toString().length() < 5) {
					error = true;
					errormessage = "Το κείμενο που εισάγατε είναι πολύ σύντομο";
				}

				if (error == false) {
					String mailtext = "";
					mailtext += text;
					String mydate = DateFormat.getDateTimeInstance().format(
							Calendar.getInstance().getTime());
					ConnectionDetector cd = new ConnectionDetector(
							getApplicationContext());
					if (cd.isConnectingToInternet()) {
						progressDialog = null;
						progressDialog = ProgressDialog.show(MainActivity.this,
								"Γίνεται αποστολή", "Παρακαλώ περιμένετε", true,
								false);

						// If a photo was chosen, it is compressed to JPEG at quality 50,
						// Base64-encoded, decoded back and rebuilt as a bitmap, so SendStory gets
						// a recompressed copy. With no photo, btmp.compress throws, the catch
						// swallows it and btmp2 stays null.
						Bitmap btmp2 = btmp;
						try {
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							btmp.compress(Bitmap.CompressFormat.JPEG, 50, baos);
							String encodedImage = Base64.encodeToString(
									baos.toByteArray(), Base64.NO_WRAP);
							baos.close();

							byte[] imageAsBytes = Base64.decode(
									encodedImage.getBytes(), Base64.NO_WRAP);
							btmp2 = BitmapFactory.decodeByteArray(
									imageAsBytes, 0, imageAsBytes.length);
						} catch (Exception e) {

						}

						// The thread is stored in sendStoryThread and receives the formatted send
						// time, the story text, the destination address and the bitmap.
						sendStoryThread = new SendStory(MainActivity.this,
								mydate, mailtext, "info@newsportal.example", btmp2);
						sendStoryThread.start();
					} else {
						dismissCurrentProgressDialog();

						sendMessage("Παρουσιάστηκε πρόβλημα με την σύνδεσή σας στο διαδίκτυο");
					}
				} else {
					AlertDialog.Builder builder;
					try {
						builder = new AlertDialog.Builder(
								new ContextThemeWrapper(
										MainActivity.this,
										android.R.style.Theme_Holo_Dialog_NoActionBar));
					} catch (Exception e) {

						builder = new AlertDialog.Builder(MainActivity.this);
					}
					String text00 = errormessage;
					String button00 = "OK";
					builder.setMessage(text00).setNeutralButton(button00,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

								}
							});
					builder.show();
				}
			}
		});

		imageselect = (ImageView) findViewById(R.id.imageselect);
		imageselect.setOnClickListener(new View.OnClickListener() {

			// Photo chooser: the negative button opens the camera (request 0), the neutral one the
			// gallery (request 1), and the positive one only closes the dialog. imageselect stays
			// unclickable until onActivityResult re-enables it, so a second chooser cannot open
			// meanwhile.
			public void onClick(View v) {

				String text = "Διαλέξτε" + " φωτογραφία";
				AlertDialog.Builder builder;
				try {
					builder = new AlertDialog.Builder(new ContextThemeWrapper(
							MainActivity.this,
							android.R.style.Theme_Holo_Dialog_NoActionBar));
				} catch (Exception e) {

					builder = new AlertDialog.Builder(MainActivity.this);
				}
				String button = "Κάμερα";
				String button00 = "Συλλογή";
				String button01 = "Άκυρο";
				builder.setMessage(text);

				builder.setNegativeButton(button,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								imageselect.setClickable(false);
								Intent takePicture = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								startActivityForResult(takePicture, 0);

							}
						});

				builder.setNeutralButton(button00,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								imageselect.setClickable(false);
								Intent pickPhoto = new Intent(Intent.ACTION_PICK,
								       android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								startActivityForResult(pickPhoto, 1);

							}
						});
				builder.setPositiveButton(button01,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						});

				builder.show();
			}
		});

	}


	/**
	 * Sends the story as a GET request to SEND_EMAIL and reports to sendhandler: what 1 when the
	 * response contains "true", what 0 otherwise or on any exception. An empty base64image leaves
	 * out the image parameter.
	 */
	public static void SendStoryThread(final String text,
			final String base64image) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url;
					if ("".equals(base64image)) {
						// The text and image are URL-encoded, as UTF-8. The email value is appended
						// as it is.
						url = SEND_EMAIL + "?email=" + site_email + "&text="
								+ URLEncoder.encode(text, "UTF-8");
					} else {
						url = SEND_EMAIL + "?email=" + site_email + "&text="
								+ URLEncoder.encode(text, "UTF-8") + "&image="
								+ URLEncoder.encode(base64image, "UTF-8");
					}
					Log.e("url", url);
					// readService returns an empty string on a non-200 status or on an error,
					// which falls into the failure branch.
					String response = readService(url);
					Log.e("RESPONSE", " " + response);
					// The check is case-insensitive and matches anywhere in the body, so a reply
					// of "TRUE" or one holding true inside a longer text both count as success.
					if (response.toLowerCase().contains("true")) {
						String Msg = "1";

						Message msg = Message
								.obtain(sendhandler, 1, 0, 0, Msg);
						sendhandler.sendMessage(msg);

					} else {
						String errMsg = "0";
						Message msg = Message.obtain(sendhandler, 0, 0, 0,
								errMsg);
						sendhandler.sendMessage(msg);
					}
				} catch (Exception e) {

					String errMsg = "0";
					Message msg = Message.obtain(sendhandler, 0, 0, 0, errMsg);
					sendhandler.sendMessage(msg);
				}

			}
		}).start();

	}

	/**
	 * Performs a blocking GET and returns the body with its line breaks dropped, since each line
	 * is appended without a separator. A non-200 status gives an empty string, and an exception
	 * keeps whatever was read before it, so the result is never null.
	 */
	public static String readService(String service) {

		StringBuilder builder = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(service);
		try {
			HttpResponse response = client.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(content));
				String line;
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				reader.close();
			}
		} catch (Exception e) {
		}
		// Releases the client's connections whether or not the request succeeded.
		client.getConnectionManager().shutdown();

		return builder.toString();
	}

	/**
	 * Keeps one backup of the feed: an existing cachedxml becomes cachedxml2, replacing an older
	 * backup, and then url_s_big is streamed into a new cachedxml in 1024-byte chunks. Any
	 * exception is only printed.
	 */
	public void DownloadFiles() {
		try {
			File from = new File(ROOT_FOLDER + "/" + "cachedxml");
			File to = new File(ROOT_FOLDER + "/" + "cachedxml2");
			if (from.exists()) {
				if (to.exists()) {
					to.delete();
				}
				from.renameTo(to);
				from = new File(ROOT_FOLDER + "/" + "cachedxml");
				try {
					from.delete();
				} catch (Exception e1) {

					e1.printStackTrace();
				}
			}

			URL url = new URL(url_s_big);
			URLConnection conexion = url.openConnection();
			conexion.connect();
			// this will be useful so that you can show a tipical 0-100%
			// progress bar
			int lenghtOfFile = conexion.getContentLength();

			InputStream is = url.openStream();
			FileOutputStream fos = new FileOutputStream(ROOT_FOLDER
					+ "/cachedxml");
			byte data[] = new byte[1024];
			long total = 0;
			int count;
			int progress = 0;
			try {
				while ((count = is.read(data)) != -1) {
					total += count;
					int progress_temp = (int) total * 100 / lenghtOfFile;
					if (progress_temp % 10 == 0 && progress != progress_temp) {
						progress = progress_temp;
					}
					fos.write(data, 0, count);
				}
			} finally {
				// The finally block closes both streams even when a read or write fails part way.
				is.close();
				fos.close();
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Needs the static context from onCreate. The OK button calls feed.performClick, so closing
	 * the message returns to the news list.
	 */
	public static void noFavoritesMessage() {
		AlertDialog.Builder builder;
		try {
			builder = new AlertDialog.Builder(new ContextThemeWrapper(context,
					android.R.style.Theme_Holo_Dialog_NoActionBar));
		} catch (Exception e) {

			builder = new AlertDialog.Builder(context);
		}
		String text = "Δεν έχετε επισημάνει άρθρα ως αγαπημένα";
		String button = "OK";
		builder.setMessage(text).setNeutralButton(button,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						feed.performClick();
					}
				});
		builder.show();
	}
	
	/**
	 * Lets code off the UI thread post a message that shows the no-favorites dialog on this
	 * handler's thread.
	 */
	public static Handler noFavoritesMessageHandler = new Handler() {
		public void handleMessage(Message msg) {
			 noFavoritesMessage(); //run the above method to show the message
		};
	};
	
	/**
	 * Scales with the shorter side over 32, divided by scaledDensity, times a factor of 1 for a
	 * 9:16 screen that grows for longer ones; landscape swaps the sides, so rotating gives the
	 * same value. For example 1080x1920 at scaledDensity 3: ratio 0.5625, factor 0.5625/0.5625 + 0
	 * = 1, result 1080/32/3 = 11.25. For 720x1560 at 2: ratio 0.4615, factor 1.219 + 0.101 =
	 * 1.320, result 11.25 * 1.320 = 14.85.
	 */
	public static float getFontSize(Activity activity) {
		DisplayMetrics dMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
		float WIDE = activity.getResources().getDisplayMetrics().widthPixels;
		float HEIGHT = activity.getResources().getDisplayMetrics().heightPixels;
		float valueWide;
		if (WIDE < HEIGHT) {
			valueWide = WIDE / 32f / dMetrics.scaledDensity
					* (9f / 16 / (WIDE / HEIGHT) + (9f / 16 - WIDE / HEIGHT));
		} else {
			valueWide = HEIGHT / 32f / dMetrics.scaledDensity
					* (9f / 16 / (HEIGHT / WIDE) + (9f / 16 - HEIGHT / WIDE));
		}
		return valueWide;
	}

	/**
	 * Creates ROOT_FOLDER and any missing parents; nothing happens when it already exists.
	 */
	public void createDirs() {
		File f = new File(ROOT_FOLDER);
		if (!f.exists()) {
			f.mkdirs();
		}
	}

	/**
	 * Reads the named file from ROOT_FOLDER, skips lines of two or fewer characters, which drops
	 * the blank line left by the leading newline of each write, and inserts each line at index 0
	 * so the last line comes first. A missing or unreadable file gives an empty or partial vector,
	 * because the IOException is swallowed.
	 */
	public static Vector<String> ElementsFromFile(String favoritesORhistory) {

		Vector<String> elementsVector = new Vector<String>();
		File elementsFile = new File(ROOT_FOLDER + File.separator
				+ favoritesORhistory);
		// read text from file
		try {
			BufferedReader br = new BufferedReader(new FileReader(elementsFile));
			String line;
			while ((line = br.readLine()) != null) {
				if (line.length() > 2) {
					elementsVector.add(0, line);
				}
			}
			br.close();
		} catch (IOException e) {
		}
		return elementsVector;
	}

	/**
	 * Adds only when no entry matches ignoring case. In memory, favorites go to the front and
	 * history to the end; in the file each element is appended after a newline. For example, a
	 * favorites file "\nA\nB" loads as [B, A]; adding C gives [C, B, A] and the file "\nA\nB\nC",
	 * which reloads in the same order.
	 */
	public static void addToElements(String favoritesORhistory, String element) {
		boolean found = false;
		if (favoritesORhistory.equalsIgnoreCase("favorites")) {
			for (int i = 0; i < favoritesVector.size(); i++) {
				if (favoritesVector.get(i).equalsIgnoreCase(element)) {
					found = true;
					break;
				}
			}
		} else {
			for (int i = 0; i < historyVector.size(); i++) {
				if (historyVector.get(i).equalsIgnoreCase(element)) {
					found = true;
					break;
				}
			}
		}
		if (found == false) {
			// Add the item to the elements vector
			if (favoritesORhistory.equalsIgnoreCase("favorites")) {
				favoritesVector.add(0, element);
			} else {
				historyVector.add(element);
			}
			// Add the item to the elements text file
			File file = new File(ROOT_FOLDER + File.separator
					+ favoritesORhistory);
			try {
				FileWriter fw = new FileWriter(file, true);
				fw.write("\n" + element);
				fw.flush();
				fw.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Removes the element from the vector, or clears the vector when it holds one entry or none,
	 * then rewrites the file without the element. The vector removal uses removeElement and so is
	 * case-sensitive, while the file filter ignores case.
	 */
	public static void removeFromElements(String favoritesORhistory,
			String element) {
		// Remove the item from the elements vector
		if (favoritesORhistory.equalsIgnoreCase("favorites")) {
			if (favoritesVector.size() > 1) {
				favoritesVector.removeElement(element);
			} else {
				favoritesVector.clear();
			}
		} else {
			if (historyVector.size() > 1) {
				historyVector.removeElement(element);
			} else {
				historyVector.clear();
			}
		}
		// Create the 2 files
		File file = new File(ROOT_FOLDER + File.separator + favoritesORhistory);
		File file2 = new File(ROOT_FOLDER + File.separator + favoritesORhistory
				+ "2");
		// BufferedReader for read and FileWriter for write
		try {
			BufferedReader br = new BufferedReader(new FileReader(file));
			FileWriter fw = new FileWriter(file2, true);
			// Previous line, helps skip duplicate lines
			String previousline = "";
			// Read the file line by line
			String line;
			// Lines equal to the element or to the line before it are dropped, ignoring case. For
			// example, removing B from the lines "", A, A, B: "" matches the initial previousline
			// and is skipped, A is written, the second A is skipped as a repeat and B is skipped,
			// leaving "\nA".
			while ((line = br.readLine()) != null) {
				// If the line is different than the element we want to remove
				// add it to the file creation
				// and also check if the line is the same as the previous
				if (line.equalsIgnoreCase(element) == false
						&& line.equalsIgnoreCase(previousline) == false) {
					fw.write("\n" + line);
				}
				previousline = line;
			}
			// Flush the writer
			fw.flush();
			// Write is ended so close it
			fw.close();
			// Close the file reading aka BufferedReader
			br.close();
			// Delete the file that was read, which contains the item to remove
			file = new File(ROOT_FOLDER + File.separator + favoritesORhistory);
			// The original is deleted only after the copy is complete, and the copy then takes its
			// name; on an IOException both files stay as they are.
			file.delete();
			// Rename the 2nd file to take the place of the deleted one
			file2.renameTo(file);
		} catch (IOException e) {
		}

	}

	/**
	 * Case-insensitive linear search of the vector named by the first argument; any name other
	 * than "favorites" searches history. Both vectors are loaded by the thread started in onCreate
	 * and are null before then.
	 */
	public static boolean SearchElements(String favoritesORhistory,
			String element) {
		boolean found = false;
		if (favoritesORhistory.equalsIgnoreCase("favorites")) {
			for (int i = 0; i < favoritesVector.size(); i++) {
				if (favoritesVector.get(i).equalsIgnoreCase(element)) {
					found = true;
					break;
				}
			}
		} else {
			for (int i = 0; i < historyVector.size(); i++) {
				if (historyVector.get(i).equalsIgnoreCase(element)) {
					found = true;
					break;
				}
			}
		}
		return found;
	}

	/**
	 * Turns a hyphen-separated string into day/month using the first and last hyphens; for example
	 * "aaaa-bb-cc" becomes "cc/bb". Without a hyphen, lastIndexOf gives -1, the month substring
	 * has a negative end, and the call throws.
	 */
	public static String transmuteDate(String date) {
		String day = date.substring(date.lastIndexOf("-") + 1);
		String month = date.substring(date.indexOf("-") + 1,
				date.lastIndexOf("-"));
		return day + "/" + month;
	}

	/**
	 * Expects a text that starts with a three-letter weekday and a comma, so date.indexOf(" ") is
	 * 4. Then day is the 2 characters after ", " and month the 3 characters of the next word,
	 * which are mapped to a Greek month name; an unknown abbreviation stays as it is. Any
	 * exception yields an empty Spanned.
	 */
	public static Spanned transmuteDateGreek(String date) {
		Spanned d;
		String day;
		String month = null;
		try {
			day = date.substring(date.indexOf(", ") + 2);
			day = day.substring(0, date.indexOf(" ") - 2);
			month = date.substring(date.indexOf(", ") + 2);
			month = month.substring(month.indexOf(" ") + 1);
			month = month.substring(0, date.indexOf(" ") - 1);
			if (month.equalsIgnoreCase("jan")) {
				month = "Ιανουαρίου";
			} else if (month.equalsIgnoreCase("feb")) {
				month = "Φεβρουαρίου";
			} else if (month.equalsIgnoreCase("mar")) {
				month = "Μαρτίου";
			} else if (month.equalsIgnoreCase("apr")) {
				month = "Απριλίου";
			} else if (month.equalsIgnoreCase("may")) {
				month = "Μαΐου";
			} else if (month.equalsIgnoreCase("jun")) {
				month = "Ιουνίου";
			} else if (month.equalsIgnoreCase("jul")) {
				month = "Ιουλίου";
			} else if (month.equalsIgnoreCase("aug")) {
				month = "Αυγούστου";
			} else if (month.equalsIgnoreCase("sep")) {
				month = "Σεπτεμβρίου";
			} else if (month.equalsIgnoreCase("oct")) {
				month = "Οκτωβρίου";
			} else if (month.equalsIgnoreCase("nov")) {
				month = "Νοεμβρίου";
			} else if (month.equalsIgnoreCase("dec")) {
				month = "Δεκεμβρίου";
			}
			// The day is rendered in bold and the month in plain text.
			d = Html.fromHtml("<b>" + day + "</b> " + month);

		} catch (Exception e1) {
			d = Html.fromHtml("");
		}
		return d;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, which counts as
		// offline here.
		return (netInfo != null && netInfo.isConnectedOrConnecting());
	}

	/** Dismisses any currently shown progress dialog */
	public void dismissCurrentProgressDialog() {
		if (progressDialog != null) {
			progressDialog.hide();
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Shows a long toast built from the application context, so it does not depend on the
	 * activity's window.
	 */
	public final void sendMessage(String text) {
		Context context = getApplicationContext();
		CharSequence text2 = text;
		int duration = Toast.LENGTH_LONG;
		Toast toast = Toast.makeText(context, text2, duration);
		toast.show();
	}

	/**
	 * Turns MESSAGE_MAIL_SENT_OK or MESSAGE_MAIL_SENT_FAILED into the text of a dialog. Whatever
	 * the outcome, it closes the progress dialog and resets the form: the bitmap, the image file,
	 * the story text and the photo icon.
	 */
	public Handler sendmailhandler = new Handler() {
		public void handleMessage(Message msg) {
			AlertDialog.Builder builder;
			try {
				builder = new AlertDialog.Builder(new ContextThemeWrapper(
						MainActivity.this,
						android.R.style.Theme_Holo_Dialog_NoActionBar));
			} catch (Exception e) {
				e.printStackTrace();

				builder = new AlertDialog.Builder(MainActivity.this);
			}
			// text is the instance field declared after this handler, so the OK listener reads the
			// value set in this call.
			text = "";
			dismissCurrentProgressDialog();
			switch (msg.what) {
			case MESSAGE_MAIL_SENT_OK:
				text = "Επιτυχής αποστολή!";
				break;
			case MESSAGE_MAIL_SENT_FAILED:
				text = "Παρουσιάστηκε πρόβλημα. Παρακαλώ προσπαθήστε ξανά.";
				break;
			default:
				text = "Παρουσιάστηκε πρόβλημα. Παρακαλώ προσπαθήστε ξανά.";
				break;
			}
			btmp = null;
			imageFile = null;
			thetext.setText("");
			imageselect.setImageResource(R.drawable.add_photo);
			String button = "OK";
			builder.setMessage(text).setNeutralButton(button,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							if (text.equalsIgnoreCase("Επιτυχής αποστολή!")) {

							}
						}
					});
			builder.show();
		};
	};
	String text;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		imageselect.setClickable(true);
		switch (requestCode) {

		case 0:
			if (resultCode == RESULT_OK) {
				// When the result has no URI, the thumbnail bitmap in the "data" extra is stored
				// in MediaStore so that nextStep can query a content URI for it.
				if (data.getData() == null) {
					selectedImageUri = Uri.parse(MediaStore.Images.Media
							.insertImage(getContentResolver(),
									(Bitmap) data.getExtras().get("data"), "",
									""));
				} else if (data.getData() != null) {
					selectedImageUri = data.getData();
				}
				// Runs only when RESULT_OK arrives; a cancelled pick leaves btmp and imageFile
				// unchanged.
				nextStep();
			}
			break;

		case 1:
			if (resultCode == RESULT_OK) {
				if (data.getData() == null) {
					selectedImageUri = Uri.parse(MediaStore.Images.Media
							.insertImage(getContentResolver(),
									(Bitmap) data.getExtras().get("data"), "",
									""));
				} else if (data.getData() != null) {
					selectedImageUri = data.getData();
				}
				nextStep();
			}
			break;

		}
	}

	/*
	 * Loads the selected image into the story bitmap, marks the imageselect
	 * Image View as having a photo attached and confirms the attachment.
	 */
	void nextStep() {
		// The file path comes from the DATA column of selectedImageUri's row, or, where the row names
		// no file, from a copy of its content. The path feeds both the sampled decode and imageFile.
		String[] filePathColumn = { MediaStore.Images.Media.DATA };

		Cursor cursor = getContentResolver().query(selectedImageUri,
				filePathColumn, null, null, null);
		// The URI names a single image, so only the first row is read.
		cursor.moveToFirst();

		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		// A negative index means the provider returned no DATA column.
		String filePath = columnIndex < 0 ? null : cursor.getString(columnIndex);
		cursor.close();
		if (filePath == null) {
			filePath = SendStoryActivity.copyToCache(this, selectedImageUri);
		}
		// Decodes at roughly 1024x768 at most rather than at full size, to bound memory.
		btmp = getSampleBitmapFromFile(filePath, 1024, 768);

		imageselect.setImageResource(R.drawable.photo_added);

		String text;
		imageFile = new File(filePath);
		text = "Επιτυχής επισύναψη φωτογραφίας";

		AlertDialog.Builder builder;
		try {
			builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
					android.R.style.Theme_Holo_Dialog_NoActionBar));
		} catch (Exception e) {

			builder = new AlertDialog.Builder(this);
		}
		String button = "OK";
		builder.setMessage(text).setNeutralButton(button,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// When we press the OK Button do nothing
					}
				});
		builder.show();
	}

	/**
	 * Two passes over the file: the first decodes only the bounds to learn the size, the second
	 * decodes the pixels with the sample size from calculateInSampleSize. An unreadable file is
	 * only printed and yields null.
	 */
	public static Bitmap getSampleBitmapFromFile(String bitmapFilePath,
			int reqWidth, int reqHeight) {
		Bitmap bitmap = null;
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeStream fills outWidth and outHeight without
		// allocating pixels.
		options.inJustDecodeBounds = true;
		try {
			FileInputStream in = new FileInputStream(new File(bitmapFilePath));
			BitmapFactory.decodeStream(in, null, options);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		int inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		final BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = inSampleSize;

		try {
			FileInputStream in = new FileInputStream(new File(bitmapFilePath));
			bitmap = BitmapFactory.decodeStream(in, null, o2);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Divides by the smaller of the two rounded ratios, so neither side drops far below the
	 * requested size; images within the limits keep 1. For example 4000x3000 against 1024x768
	 * gives round(3.906) = 4 on both sides, hence 4 and about 1000x750. A 3000x1000 image gives a
	 * width ratio of 3 and a height ratio of round(1.302) = 1, hence 1.
	 */
	public static int calculateInSampleSize(
			BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			if (heightRatio < widthRatio) {
				inSampleSize = heightRatio;
			} else {
				inSampleSize = widthRatio;
			}
		}
		return inSampleSize;
	}
	
	/**
	 * JPEG at quality 70, Base64 with NO_WRAP so the result has no line breaks. The log tag
	 * carries the length, and the message is the text after the first 4000 characters; for a
	 * 5000-character string that is its last 1000 characters, and a string of 4000 or fewer logs
	 * an empty message.
	 */
	public String bitmapToBase64String(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
		String encodedImage = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);

		try {
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.e("LOOK " + encodedImage.length(),
				encodedImage.substring(Math.min(4000, encodedImage.length())));
		return encodedImage;
	}
}
