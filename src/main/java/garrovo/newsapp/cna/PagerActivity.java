/*
 * Shows a swipeable pager of articles drawn from the shared arrays.Viewing* vectors. It opens at
 * the launching intent's "position" extra, or at the page restored from saved state. The adapter
 * renders each page's title, image and HTML body into a WebView. On each pager update it records
 * the current article in "history" and sets the favorites icon through MainActivity's static list
 * helpers. Toolbar buttons share the article, toggle it as a favorite, open its comment form in a
 * browser, and show or hide an embedded Disqus comments panel, whose display goes through
 * mHandler. Back refreshes MainActivity's list adapters before finishing, and every handler
 * indexes the Viewing* vectors with pager.getCurrentItem(), so those vectors must be filled and
 * index-aligned before launch.
 */
package garrovo.newsapp.cna;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.StrictMode;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.Vector;

public class PagerActivity extends Activity {
	
	/**
	 * Bundle key that onSaveInstanceState writes and onCreate reads back, so a rotation reopens
	 * the same page.
	 */
	private static final String STATE_POSITION = "STATE_POSITION";
	/**
	 * Static, so it is shared by all instances; each dismiss() on it sits inside a try/catch that
	 * ignores any failure.
	 */
	static ProgressDialog progDialog;
	
	ImageView comment,comments;
	ViewPager pager;
	/**
	 * Overwritten by every instantiateItem call, so it holds the most recently built page's
	 * WebView, which may be a preloaded neighbour rather than the visible page.
	 */
	WebView webview;
	ImageView favorites;
	/**
	 * Starting page index: the intent extra, replaced by the saved value when one exists.
	 */
	int pos;
	LinearLayout commentsarrow;
	ListView commentslist;
	RelativeLayout commentswindow;
	
	public static String RSStextTochange;
    public static String CommentsTextTochange;
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.articlepager);
		
		commentsarrow=(LinearLayout) findViewById(R.id.commentsarrow);
		commentslist=(ListView) findViewById(R.id.commentslist);
		commentswindow=(RelativeLayout) findViewById(R.id.commentswindow);
		
		// The comments panel starts hidden; the comments button later uses commentsarrow's
		// visibility as its open/closed flag.
		commentsarrow.setVisibility(View.GONE);
		commentswindow.setVisibility(View.GONE);
		
		// Lifts StrictMode thread checks on versions newer than Gingerbread so work done on the UI
		// thread is not penalized; any exception raised here is ignored.
		try{
       	 if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
	             StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	             StrictMode.setThreadPolicy(policy);
	         }
       	}catch(Exception e){
       		;
       	}
			
		// The launching intent must carry extras; if the "position" key is absent, getInt yields
		// 0.
		pos=getIntent().getExtras().getInt("position");
		// The saved position overrides the extra: launched at 2, swiped to 5, then rotated, the
		// pager reopens at 5.
		if (savedInstanceState!=null) pos=savedInstanceState.getInt(STATE_POSITION, pos);
		 
		pager = (ViewPager) findViewById(R.id.pager);
		
		// The page count follows ViewingPodcastContent; when it is null no adapter is set, the
		// pager stays empty and only a log line is written.
		if (arrays.ViewingPodcastContent!=null) {
			pager.setAdapter(new ArticlePagerAdapter(arrays.ViewingPodcastContent));
			pager.setCurrentItem(pos);
		}
		else{
			Log.e("NULL", "arrays.ViewingPodcastContent");
		}
		
	   
		ImageView share=(ImageView) findViewById(R.id.share);
		
		share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
					Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
	                sharingIntent.setType("text/plain");
	                
	                String shareText =arrays.ViewingPodcastTitle.get(pager.getCurrentItem())
	                +"\n"+ arrays.ViewingPodcastURL.get(pager.getCurrentItem());
	                
	                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
	                startActivity(Intent.createChooser(sharingIntent, "Μοιραστείτε το:"));
	                
	            }
			
		});
		
		favorites=(ImageView) findViewById(R.id.favorites);
		
		favorites.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Favorites are keyed as "title|url"; an absent key is added with the filled icon,
				// a present one is removed with the empty icon.
				if (!MainActivity.SearchElements("favorites", arrays.ViewingPodcastTitle.get(pager.getCurrentItem())+"|"+arrays.ViewingPodcastURL.get(pager.getCurrentItem())))
				{
					MainActivity.addToElements("favorites", arrays.ViewingPodcastTitle.get(pager.getCurrentItem())+"|"+arrays.ViewingPodcastURL.get(pager.getCurrentItem()));
					favorites.setImageResource(R.drawable.article_view_fav_added);
				}
				else
				{
					MainActivity.removeFromElements("favorites",arrays.ViewingPodcastTitle.get(pager.getCurrentItem())+"|"+arrays.ViewingPodcastURL.get(pager.getCurrentItem()));
		            favorites.setImageResource(R.drawable.article_view_fav);
					// Reloads favoritesVector from storage after a removal so onBackPressed's
					// empty-list check sees the current count.
					MainActivity.favoritesVector=MainActivity.ElementsFromFile("favorites");
				}
			}
			
		});
		
		comment=(ImageView) findViewById(R.id.comment);
		
		comment.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				 Log.e("current LINK:", arrays.ViewingPodcastURL.get(pager.getCurrentItem()));
				 // The "#comment-form" fragment makes the browser jump to the form on the article
				 // page.
				 Intent webintent =new Intent(Intent.ACTION_VIEW,Uri.parse(arrays.ViewingPodcastURL.get(pager.getCurrentItem())+"#comment-form"));
		         startActivity(webintent);
				
			}
			
		});
		
		
		ImageView back=(ImageView) findViewById(R.id.back);


		
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
					onBackPressed();
			}
			
		});
		
		comments=(ImageView) findViewById(R.id.comments);
		
		comments.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// The article URL is percent-encoded into the t_u parameter so its own '?' and '&'
				// do not split the Disqus query.
				final String mURL1 = "http://disqus.com/embed/comments/?base=default&disqus_version=596b3679&f=DISQUS_FORUM_SHORTNAME&t_u="+Uri.encode(arrays.ViewingPodcastURL.get(pager.getCurrentItem()));
				
				// The comments page is loaded on every click, before the show/hide decision; on
				// the hide path it is replaced by about:blank right after.
				final WebView commentswebview =(WebView) findViewById(R.id.commentswebview);
				
				commentswebview.getSettings().setJavaScriptEnabled(true);
				commentswebview.getSettings().setBuiltInZoomControls(true);
				commentswebview.requestFocusFromTouch();
				commentswebview.setWebViewClient(new MyWebViewClient(mURL1));
				commentswebview.loadUrl(mURL1);
				
				 try{
		        	 
	 	        		
	            
		            // A visible arrow means the panel is open, so this click closes it and blanks
		            // the WebView.
		            if(commentsarrow.getVisibility()==View.VISIBLE)
		            {
		           
		            	commentsarrow.setVisibility(View.GONE);
                        commentswindow.setVisibility(View.GONE);
                        commentswebview.loadUrl("about:blank"); 
                        	
		            }
		            else
		            {

		            	// The thread only posts "OK" to mHandler; the panel's visibility is
		            	// changed there, on the main thread.
		            	if(isOnline()){	
	            			try{	
	            				new Thread(new Runnable() {
	            					public void run() {
		            						Message msg = new Message();
				            				msg.obj="OK";
				            				mHandler.sendMessage(msg);
	            					}
	            				}).start();
	            			}catch(Exception e){
	            			 e.printStackTrace();
	            			}	
		            	}else{
		            	
		            		  // Offline path: a notice dialog is shown and the panel stays hidden.
		            		  AlertDialog.Builder builder;
		  				
		            		  // Tries a Holo dialog theme first and falls back to the
		            		  // default-themed builder if that construction throws.
		            		  try{
		            			  builder = new AlertDialog.Builder(new ContextThemeWrapper(PagerActivity.this, android.R.style.Theme_Holo_Dialog_NoActionBar));
		            		  }catch(Exception e){  	
		            			  builder=new AlertDialog.Builder(PagerActivity.this);
		            		  }
		            		  
		            		    
		              		    String button1String="OK";
		              		    String title="Προσοχή";
		              		    String body="Δεν είστε συνδεμένοι στο Διαδίκτυο. Για να έχετε πρόσβαση στα σχόλια των χρηστών χρειάζεται σύνδεση στο Διαδίκτυο.";
		              		    builder.setTitle(title);
		              		    builder.setMessage(body);
		              		    // The single button only dismisses the dialog.
		              		    builder.setNeutralButton(button1String, new DialogInterface.OnClickListener() {
		                            public void onClick(DialogInterface dialog, int id) {
		                                ;
		                            }
		                        });
		              		 
		              		    builder.show();
		              	  
		            	}           	
		              	              	           		
		            }
		            
                 }catch(Exception e){
                 	
                	// Any exception while toggling hides the panel again so it is not left
                	// half-shown.
                	try{
                		progDialog.dismiss();
                	}catch(Exception e1){
                		;
                	}
                	 
                	commentsarrow.setVisibility(View.GONE);
                    commentswindow.setVisibility(View.GONE);
                    
                }  
				
				
				 
			}
			
		});
	    
	}
	
    /**
     * getCount uses the vector passed in, but pages read titles, images and content from
     * arrays.Viewing* by position, so all these vectors must be the same length.
     */
    private class ArticlePagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;
		private Vector<String> articles;
        ArticlePagerAdapter(Vector<String> articles) {
        	
        	this.articles=articles;
            inflater = getLayoutInflater();
		}
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem returned for this page.
            container.removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return articles.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // Inflated with attachToRoot false because the view is added to the container
            // explicitly, at index 0, below.
            View imageLayout = inflater.inflate(R.layout.item_pager_element, view, false);
            webview=(WebView) imageLayout.findViewById(R.id.webview);	
            webview.getSettings().setLoadWithOverviewMode(true);
 				webview.getSettings().setJavaScriptEnabled(true);
	    		webview.setWebChromeClient(new WebChromeClient());
					
	    		// Title and image URL are HTML-escaped before embedding (e.g. "A & B" becomes "A
	    		// &amp; B"), while the article content is inserted as raw HTML.
	    		String textTitle="<h3 align=\"center\">"+htmlEncode(arrays.ViewingPodcastTitle.get(position))+"</h3>";
			    String imageAddress="<p align=\"center\"><img width=\"75%\" border=\"0\" src=\""+htmlEncode(arrays.ViewingPodcastImage.get(position))+"\"/></p>";
	    		webview.loadDataWithBaseURL("http:",textTitle+imageAddress+arrays.ViewingPodcastContent.get(position), "text/html", "utf-8",null);
	    		// Records the pager's current article, not the page at position, so preloading a
	    		// neighbour adds the visible article instead.
	    		MainActivity.addToElements("history", arrays.ViewingPodcastTitle.get(pager.getCurrentItem())+"|"+arrays.ViewingPodcastURL.get(pager.getCurrentItem()));
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page matches its object because instantiateItem returns the page view itself.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // The adapter saves no state; the page index is kept through onSaveInstanceState
            // instead.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        	// Runs at the start of each pager update, such as after a swipe, so history and the
        	// favorites icon follow the current page.
        	MainActivity.addToElements("history", arrays.ViewingPodcastTitle.get(pager.getCurrentItem())+"|"+arrays.ViewingPodcastURL.get(pager.getCurrentItem()));
        	if (MainActivity.SearchElements("favorites", arrays.ViewingPodcastTitle.get(pager.getCurrentItem())+"|"+arrays.ViewingPodcastURL.get(pager.getCurrentItem())))
			{
				favorites.setImageResource(R.drawable.article_view_fav_added);
			}
			else
			{
            	favorites.setImageResource(R.drawable.article_view_fav);
			}	
        }
    }
	
	
	@Override
	public void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
		 //persist current position of the list
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}
	
	
	@Override
	public void onBackPressed() {
		// Each adapter refresh has its own try block, so a missing or failing adapter does not
		// stop the others or the final back navigation.
		try{
			MainActivity.itemadapter.notifyDataSetChanged();
		}catch(Exception e){
			;		
		}
		try{
			MainActivity.searchadapter.notifyDataSetChanged();
		}catch(Exception e){
			;		
		}
		try{
			MainActivity.favoritesadapter.notifyDataSetChanged();	
		}catch(Exception e){
			e.printStackTrace();		
		}
		try{
			MainActivity.popularadapter.notifyDataSetChanged();
		}catch(Exception e){
			;		
		}
		try{
			// When the favorites list is being viewed and its last entry was removed here, the
			// empty-list message is shown.
			if ((MainActivity.favoritesVector.size()==0)&&(MainActivity.viewMode.equalsIgnoreCase("favorites"))) MainActivity.noFavoritesMessage();
		}catch(Exception e){
			;		
		}
		super.onBackPressed();
	}
	
    private static String htmlEncode(String s){
        // Null passes through unchanged instead of being encoded.
        return s == null ? null : TextUtils.htmlEncode(s);
    }

    /**
     * Returns true only when there is an active network that is connected or connecting; a null
     * NetworkInfo means none, giving false.
     */
    public boolean isOnline(){    
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
         
       if (netInfo != null && netInfo.isConnectedOrConnecting()) {
           return true;
       }
       return false;
   }
   
	/**
	 * Created in a field initializer of the Activity, so it is bound to the main thread and
	 * handleMessage can touch views.
	 */
	Handler mHandler=new Handler(){
	    public void handleMessage(Message msg){
	    	try{
	    		progDialog.dismiss();
	    	}catch(Exception e){
	    		;
	    	}
	    	
	    	String message=(String)msg.obj;
	    	// "OK" shows the comments panel, "error" only logs, and any other string does nothing;
	    	// msg.obj must be a String.
	    	if (message.equalsIgnoreCase("OK")){
	    		commentsarrow.setVisibility(View.VISIBLE);
        		commentswindow.setVisibility(View.VISIBLE);
	    	}
	    	else if (message.equalsIgnoreCase("error")){
	    		Log.e("Message msg",message);
	    	}

	    }
	};
	
}
