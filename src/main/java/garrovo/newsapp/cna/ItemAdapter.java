/*
 * Builds the rows of a news list from parallel lists held in the shared `arrays` holder, where
 * each index in PodcastTitle, PodcastDate, PodcastURL and the others describes one item. getView
 * reuses row views through a ViewHolder stored as the view's tag. For each row it sets font sizes,
 * a date header, the favorite marker, the image, the text, a read-state overlay and click
 * handlers. Rows titled "advertisement" show a random ad image instead of the item. Tapping an
 * item copies the non-ad items into the Viewing lists, starts PagerActivity at that item's index
 * and records it in "history". Static state in MainActivity (context, base font size, image
 * loader, options) is read throughout.
 */
package garrovo.newsapp.cna;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Random;
import java.util.Vector;

public class ItemAdapter extends BaseAdapter{

	private static LayoutInflater inflater=null;
	
    /**
     * The row count comes from PodcastTitle alone, so every other parallel list needs at least as
     * many entries, or get(position) throws in getView.
     */
    public int getCount() {
        return arrays.PodcastTitle.size();
    }

    /**
     * Returns the position boxed as an Integer, not the item data.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    public View getView(final int position, View convertView, ViewGroup parent) {
    	        
        View vi=convertView;
        
        inflater = (LayoutInflater)MainActivity.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder;
        
		// A new view is inflated and its children are looked up once, then cached through setTag.
		// Recycled views skip findViewById and read the holder back.
		if (convertView == null){		
        	vi = inflater.inflate(R.layout.item, null);		
			holder = new ViewHolder();
			holder.headerlinear = (LinearLayout) vi.findViewById(R.id.headerlinear);
			holder.headerlinear2 = (LinearLayout) vi.findViewById(R.id.headerlinear2);
			holder.header = (TextView) vi.findViewById(R.id.header);				
			holder.header2 = (TextView) vi.findViewById(R.id.header2);
			holder.separator1 = (TextView) vi.findViewById(R.id.separator1);
			holder.dateframe = (TextView) vi.findViewById(R.id.dateframe);
			holder.favorite = (ImageView) vi.findViewById(R.id.favorite);
			
			holder.itemlinear = (LinearLayout) vi.findViewById(R.id.itemlinear);
			holder.the_ad = (ImageView) vi.findViewById(R.id.the_ad);
			holder.image = (ImageView) vi.findViewById(R.id.image);			
			holder.title = (EllipsizingTextView) vi.findViewById(R.id.title);
			holder.text = (EllipsizingTextView) vi.findViewById(R.id.text);
			holder.commentsnum = (TextView) vi.findViewById(R.id.commentsnum);
			
			holder.fader = (TextView) vi.findViewById(R.id.fader);
						
			vi.setTag(holder);
		}
		else{
			holder=(ViewHolder)vi.getTag();
		}      
                
        try{
        	holder.title.setMinLines(1);
        	holder.title.setMaxLines(3);
        	holder.text.setMaxLines(4);
        	// Sizes scale from baseFontSize. For example, a base of 16 gives 19.2 for the header
        	// and date and 14.4 for the body text. An exception here is swallowed, so a recycled
        	// view keeps its previous date text.
        	holder.header.setTextSize(MainActivity.baseFontSize*1.2f);
			holder.dateframe.setTextSize(MainActivity.baseFontSize*1.2f);
        	holder.title.setTextSize(MainActivity.baseFontSize);
        	holder.text.setTextSize(MainActivity.baseFontSize*0.90f);
			holder.dateframe.setText(" " + MainActivity.transmuteDate(arrays.PodcastDate.get(position)) + " ");
			holder.header2.setText(MainActivity.transmuteDateGreek(arrays.PodcastDate.get(position)));
		}catch(Exception e){}

        if( holder.dateframe.getText().toString().equalsIgnoreCase(" " + MainActivity.transmuteDate(arrays.PodcastDate.get(0))+" ")){
        }
        
        // The key is "title|URL", the same format the click handler adds to "history".
        if( MainActivity.SearchElements("favorites", arrays.PodcastTitle.get(position) + "|" + arrays.PodcastURL.get(position) ) ){
        	holder.favorite.setVisibility(View.VISIBLE);
        }
        else{
        	holder.favorite.setVisibility(View.INVISIBLE);
        }

        // show the date header only where the date changes from the previous row
        if( position == 0 ){
    		// The first row always gets a header because there is no previous row to compare with.
    		holder.headerlinear.setVisibility(View.VISIBLE);
    		holder.separator1.setVisibility(View.VISIBLE);
    		holder.header.setText(MainActivity.transmuteDate(arrays.PodcastDate.get(position)));
        }
		else{
    		try{
    			// Adjacent rows are compared by their formatted dates. If two items fall on the
    			// same day, the later row hides its header. If either date fails to format, the
    			// header is hidden.
    			if( MainActivity.transmuteDate(arrays.PodcastDate.get(position)).equalsIgnoreCase(MainActivity.transmuteDate(arrays.PodcastDate.get(position-1))) ){
    				holder.headerlinear.setVisibility(View.GONE);
    			}
    			else{
    				holder.headerlinear.setVisibility(View.VISIBLE);
    				holder.separator1.setVisibility(View.VISIBLE);
    				holder.header.setText(MainActivity.transmuteDate(arrays.PodcastDate.get(position)));
    			}
    		} catch (Exception e ){
    			holder.headerlinear.setVisibility(View.GONE);
    		}
        }        
        
        try{
        	// A null image URL, or one shorter than 5 characters, falls back to the thumbnail URL.
        	if( arrays.PodcastImage.get(position)!=null && arrays.PodcastImage.get(position).length()>=5 ){
	        	MainActivity.imageLoader.displayImage(arrays.PodcastImage.get(position), holder.image, MainActivity.options);
        	}
        	else{
        		MainActivity.imageLoader.displayImage(arrays.PodcastThumbnail.get(position), holder.image, MainActivity.options);
        	}
        }catch(Exception e){}                
        
        try{
        	holder.title.setEllipsize(TextUtils.TruncateAt.END);
        	holder.text.setEllipsize(TextUtils.TruncateAt.END);
        }catch(Exception e){}
        
        try{
            
            holder.title.setText(arrays.PodcastTitle.get(position)); 
            String tmp;
            try{
        		// The short text is preferred. If parsing it throws, the full content is used, and
        		// if that also throws, a single space is shown. Newlines are stripped so the
        		// preview runs as one block.
        		tmp = Html.fromHtml(arrays.PodcastShortText.get(position)).toString().replaceAll("\n", "");
        	} catch( Exception e ){
        		try{
        			tmp = Html.fromHtml(arrays.PodcastContent.get(position)).toString().replaceAll("\n", "");
        		} catch (Exception e2){tmp = " ";}
        	}
            holder.text.setText(tmp);
            
            boolean itemread = MainActivity.SearchElements("history", (arrays.PodcastTitle.get(position) + "|" + arrays.PodcastURL.get(position)) );
            
            // Read items get a white overlay with alpha 110 of 255, about 43% opaque. Unread items
            // get alpha 0. Both branches set the color because a recycled view may carry the other
            // state.
            if( itemread ){
            	holder.fader.setBackgroundColor(Color.argb(110, 255, 255, 255));
            }
            else{
            	holder.fader.setBackgroundColor(Color.argb(0, 255, 255, 255));
            }
            
            // The listener is replaced on each bind and captures position, so a recycled view opens
            // the row it now shows.
            holder.itemlinear.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					
					// The title is captured so the item can be located again after ad rows are
					// filtered out.
					String selectedtitle = arrays.PodcastTitle.get(position);
					// Fresh Vectors are created on each tap, so entries from earlier taps do not
					// accumulate.
					arrays.ViewingPodcastTitle= new Vector<String>();
					arrays.ViewingPodcastDate= new Vector<String>();
			        arrays.ViewingPodcastURL= new Vector<String>();
			        arrays.ViewingPodcastContent= new Vector<String>();
			        arrays.ViewingPodcastShortText = new Vector<String>();
			        arrays.ViewingPodcastThumbnail= new Vector<String>();
			        arrays.ViewingPodcastImage= new Vector<String>();
			        
			        // copy every item except the advertisement rows into the viewing lists
					for(int i=0;i<arrays.PodcastTitle.size();i++){
						// Skipping ad rows shifts indices, so an adapter position does not match
						// an index in the Viewing lists.
						if( !arrays.PodcastTitle.get(i).equalsIgnoreCase("advertisement") ){
							arrays.ViewingPodcastTitle.add(arrays.PodcastTitle.get(i));
							arrays.ViewingPodcastDate.add(arrays.PodcastDate.get(i));
							arrays.ViewingPodcastURL.add(arrays.PodcastURL.get(i));
							arrays.ViewingPodcastContent.add(arrays.PodcastContent.get(i));
							arrays.ViewingPodcastShortText.add(arrays.PodcastShortText.get(i));
							arrays.ViewingPodcastThumbnail.add(arrays.PodcastThumbnail.get(i));
							arrays.ViewingPodcastImage.add(arrays.PodcastImage.get(i));
						}
					}
			        
					int selectedpos = 0;
					// The loop keeps the last match. With duplicate titles, the later item is
					// opened, and if no title matches, index 0 is used.
					for(int i=0;i<arrays.ViewingPodcastTitle.size();i++){						
			        	if(arrays.ViewingPodcastTitle.get(i).equalsIgnoreCase(selectedtitle) ){
			        		selectedpos = i;
			        	}
					}
					Intent intent = new Intent( MainActivity.context, PagerActivity.class);
                	// The platform requires FLAG_ACTIVITY_NEW_TASK when the starting context is
                	// not an Activity.
                	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                	Bundle dataBundle = new Bundle();
					dataBundle.putInt("position", selectedpos);
					
                	
                	intent.putExtras(dataBundle);
                    MainActivity.context.startActivity(intent); //show the detail activity!!!!
                    // The history entry uses the same "title|URL" key, so the fader overlay
                    // appears the next time this row is bound.
                    MainActivity.addToElements("history", (arrays.ViewingPodcastTitle.get(selectedpos) + "|" + arrays.ViewingPodcastURL.get(selectedpos) ));
                                        
				}
			});
            
            holder.the_ad.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					
					// open the page in the Facebook app if installed, otherwise in the browser
				    Intent intent = new Intent(Intent.ACTION_VIEW);
					// The app URI is tried first. If queryIntentActivities finds no handler, the
					// data is switched to the web URL before starting.
					intent.setData(Uri.parse("fb://page/" + 123456789012345l));
					PackageManager pm = arg0.getContext().getPackageManager();
					List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
				    if (list.size() == 0) {
				    	intent.setData(Uri.parse("https://www.facebook.com/pages/" + 123456789012345l));
				    }
				    arg0.getContext().startActivity(intent);
				}
			});
            
            // Ad rows are detected by a case-insensitive title match.
            if( arrays.PodcastTitle.get(position).equalsIgnoreCase("advertisement") ){
            	holder.itemlinear.setVisibility(View.GONE);
            	holder.the_ad.setVisibility(View.VISIBLE);
                try{
	                // Return next random image
	                Random r = new Random();
	                // nextInt throws if imagesList is empty, and a null list throws too. The catch
	                // then shows the bundled wind drawable instead.
	                int i1 = r.nextInt(MainActivity.imagesList.size());
	                MainActivity.imageLoader.displayImage(MainActivity.imagesList.get(i1).get("src_big"), holder.the_ad, MainActivity.options_ads);
                } catch (Exception e){
                	holder.the_ad.setImageResource(R.drawable.wind);
                }
            } 
            else{
            	// Visibility is reset explicitly because a recycled view may previously have shown
            	// an ad row.
            	holder.itemlinear.setVisibility(View.VISIBLE);
            	holder.the_ad.setVisibility(View.GONE);
            }

        }catch(Exception e){
        	e.printStackTrace();
        }
        
        return vi;
    }
    
    /**
     * Caches the child views of one inflated row so rebinding does not repeat findViewById.
     */
    private class ViewHolder {
    	
    	public LinearLayout headerlinear;  
    	public LinearLayout headerlinear2;  
    	public TextView header,header2;
    	public TextView dateframe;
    	public ImageView favorite; 
    	public TextView separator1;    	
    	public LinearLayout itemlinear;    
    	public ImageView the_ad;
        public ImageView image;                     
        public EllipsizingTextView title;                   
        public EllipsizingTextView text; 
        public TextView commentsnum;
        public TextView fader;      

    }
}
