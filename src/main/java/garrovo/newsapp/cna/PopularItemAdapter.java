/*
 * Lists the popular articles from the arrays.Popular* vectors, one row per title, recycling row
 * views through a ViewHolder kept in each row's tag. Each row shows the date, title, plain-text
 * summary and image. It stars the row when its "title|url" key is in favorites and lays a
 * translucent white overlay over it when the key is in history. Tapping a row points every
 * arrays.Viewing* vector at the matching Popular* vector, starts PagerActivity at that position
 * and records the article in history. MainActivity's static context, imageLoader, options and
 * baseFontSize must be set before rows are drawn.
 */
package garrovo.newsapp.cna;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class PopularItemAdapter extends BaseAdapter {
  @Override
	public int getCount() {
		// The row count comes from the titles; every other Popular* vector must be at least this
		// long.
		return arrays.PopularPodcastTitle.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself; rows are identified only by index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    private static LayoutInflater inflater=null;
    

	
	private class ViewHolder {
		public LinearLayout headerlinear;
        public TextView header;
        public TextView separator1;
        public TextView dateframe;
        public ImageView favorite;
        public LinearLayout itemlinear;
        public ImageView image;
        public EllipsizingTextView title;
        public EllipsizingTextView text;
        public TextView commentsnum;
        public TextView fader;
    }
	
	
	public View getView(int position, View convertView, ViewGroup parent) 
    {
	   View vi=convertView;
	   
	   // Fetched again from MainActivity.context on every call into a static field that all
	   // instances share.
	   inflater = (LayoutInflater)MainActivity.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       
	   ViewHolder holder;
	   
	   // Inflates and caches the child lookups only for a new row; a recycled row keeps its old
	   // state, so every field is reset below on each call.
	   if (convertView == null)
	   {
	        vi = inflater.inflate(R.layout.item, null);
            
            holder = new ViewHolder();
           
            holder.headerlinear= (LinearLayout) vi.findViewById(R.id.headerlinear);
            holder.header = (TextView) vi.findViewById(R.id.header);
            holder.separator1 = (TextView) vi.findViewById(R.id.separator1);
            holder.dateframe = (TextView) vi.findViewById(R.id.dateframe);
            holder.favorite = (ImageView) vi.findViewById(R.id.favorite);
            holder.itemlinear= (LinearLayout) vi.findViewById(R.id.itemlinear);
            holder.image = (ImageView) vi.findViewById(R.id.image);
            holder.title = (EllipsizingTextView) vi.findViewById(R.id.title);
            holder.text = (EllipsizingTextView) vi.findViewById(R.id.text);
            holder.commentsnum = (TextView) vi.findViewById(R.id.commentsnum);
            holder.fader = (TextView) vi.findViewById(R.id.fader);
            vi.setTag(holder);
            
        }
        else {
            	holder=(ViewHolder)vi.getTag();
        }
		
	    // Min and max of 3 keep every title at exactly three lines, so rows have an even height.
	    holder.title.setMinLines(3);
	    holder.title.setMaxLines(3);
	    holder.text.setMaxLines(3);
	    
        // Sizes scale from baseFontSize, e.g. 16 gives 19.2 for the header and date, 16 for the
        // title and 14.4 for the summary.
        holder.header.setTextSize(MainActivity.baseFontSize*1.2f);
        holder.dateframe.setTextSize(MainActivity.baseFontSize*1.2f);
        holder.title.setTextSize(MainActivity.baseFontSize);
        holder.text.setTextSize(MainActivity.baseFontSize*0.9f);         
        
		holder.dateframe.setText(" "+MainActivity.transmuteDate(arrays.PopularPodcastDate.get(position))+" ");
	 	holder.dateframe.setVisibility(View.VISIBLE);		 	
	 	if (MainActivity.SearchElements("favorites", arrays.PopularPodcastTitle.get(position)+"|"+arrays.PopularPodcastURL.get(position)))
		{
	 		holder.favorite.setVisibility(View.VISIBLE);	
		}
		else {               	
			holder.favorite.setVisibility(View.INVISIBLE);
		}
	    
		// The section header is hidden for every row in this list.
		holder.headerlinear.setVisibility(View.GONE);
       
	    // Image loading, text, the history overlay and the click listener share one try block; an
	    // exception skips whatever remains without any message.
	    try{
	    	
	    	File cacheDir = StorageUtils.getCacheDirectory(MainActivity.context);
	       
	       ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(MainActivity.context)
	       .tasksProcessingOrder(QueueProcessingType.FIFO)
	       .denyCacheImageMultipleSizesInMemory()
	       .memoryCache(new LruMemoryCache(2*1024*1024))
	       .memoryCacheSize(2*1024*1024)
	       .discCache(new UnlimitedDiscCache(cacheDir))
	       .discCacheSize(20*1024*1024)
	       .discCacheFileCount(200)
	       .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
	       .imageDownloader(new BaseImageDownloader(MainActivity.context)) 
	       .imageDecoder(new BaseImageDecoder())
	       .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
	       .enableLogging()
	       .build();
	       
		   // The image loads asynchronously through the shared MainActivity.imageLoader with
		   // MainActivity.options.
		   MainActivity.imageLoader.displayImage(arrays.PopularPodcastImage.get(position), holder.image, MainActivity.options);
		   
		   
		   holder.title.setEllipsize(TextUtils.TruncateAt.END);
		   holder.text.setEllipsize(TextUtils.TruncateAt.END);
		   
		   holder.title.setText(arrays.PopularPodcastTitle.get(position));
 		   // Html.fromHtml drops tags and decodes entities, e.g. "<b>A</b> &amp; B" becomes "A &
 		   // B".
 		   String tmp = Html.fromHtml(arrays.PopularPodcastShortText.get(position)).toString();
		   holder.text.setText(tmp);

		   if (MainActivity.SearchElements("history", arrays.PopularPodcastTitle.get(position)+"|"+arrays.PopularPodcastURL.get(position)))
		   {
				 // An alpha of 110 out of 255 (about 43%) white dims rows already in history;
				 // alpha 0 leaves unread rows untouched.
				 holder.fader.setBackgroundColor(Color.argb(110, 255, 255, 255));
		   }
		   else
		   {
			    holder.fader.setBackgroundColor(Color.argb(0, 255, 255, 255));
		   }
		   
		   
		  // A new listener is set on every bind so it captures this row's position rather than a
		  // recycled row's.
		  holder.itemlinear.setOnClickListener(new OnClickListener() {
			
				public void onClick(View arg0) {
					
					// Reference assignments: PagerActivity then reads these very Popular* vectors,
					// so later changes to them are visible there too.
					arrays.ViewingPodcastTitle=arrays.PopularPodcastTitle;
					arrays.ViewingPodcastDate=arrays.PopularPodcastDate;
					arrays.ViewingPodcastURL=arrays.PopularPodcastURL;
					arrays.ViewingPodcastContent=arrays.PopularPodcastContent;
					arrays.ViewingPodcastShortText=arrays.PopularPodcastShortText;
					arrays.ViewingPodcastThumbnail=arrays.PopularPodcastThumbnail;
					arrays.ViewingPodcastImage=arrays.PopularPodcastImage;
					
                    Intent intent = new Intent(MainActivity.context,PagerActivity.class);			
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Bundle dataBundle = new Bundle();
					// PagerActivity.onCreate reads "position" to choose its first page.
					dataBundle.putInt("position", position);
					intent.putExtras(dataBundle); 			
					MainActivity.context.startActivity(intent);
				
					// Since the Viewing* vectors now are the Popular* ones, this records the
					// tapped article.
					MainActivity.addToElements("history", arrays.ViewingPodcastTitle.get(position)+"|"+arrays.ViewingPodcastURL.get(position));
								
				}
						
		    	});
			 
		  
		 		}catch(Exception e){
		 			
                }
	 
	      
		return vi;
    }
}
