/*
 * Logs page events in a WebView and reloads the URL given to the constructor when a finished page
 * marks the end of a login, logout or sign-in provider step. Matching is by substring, and the
 * reload is posted to the view with a 1000 ms delay.
 */
package garrovo.newsapp.cna;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MyWebViewClient extends WebViewClient {
	/**
	 * The page to return to once an account step finishes.
	 */
	private String myUrl;
	
	public MyWebViewClient( String _myURL ){
		myUrl = _myURL;
	}
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

        Log.i("page started",url);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError (WebView view, int errorCode, String description, String failingUrl){
        // Errors are only logged, and no fallback page is loaded.
        Log.i("disqus error","failed: "+failingUrl+", error code: "+errorCode+" ["+description+"]");
    }

    // after a login/logout step finishes, reload the original page
    @Override
    public void onPageFinished(final WebView view, String url) {
        Log.i("page finished",url);

        // indexOf >= 0 is a substring test, so any URL containing "logout" triggers the reload.
        if( url.indexOf("logout")>=0 || url.indexOf("disqus.com/next/login-success")>=0 || url.indexOf("disqus.com/next/login/?forum=exampleforum#")>=0) {
            // The delayed Runnable is posted through the view, so loadUrl runs on the UI thread
            // one second after the page finished.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.loadUrl(myUrl);
                }
            }, 1000);
        } else if( url.indexOf("disqus.com/_ax/twitter/complete")>=0 || url.indexOf("disqus.com/_ax/facebook/complete")>=0 || url.indexOf("disqus.com/_ax/google/complete")>=0 ) { 
            // Provider completion pages get the same delayed reload of the original page.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                	view.loadUrl(myUrl);
                }
            }, 1000);
        }
    	 
    }
}
