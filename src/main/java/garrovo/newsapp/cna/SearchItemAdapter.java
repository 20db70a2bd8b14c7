/*
 * Binds search results to list rows, reading each row's data by position from the Search vectors
 * in arrays. getView reuses rows through a tag-stored holder and resets every varying property on
 * each bind, because a recycled row carries the previous item's state. Rows are grouped by day: a
 * date header shows on the first row and wherever the transmuted date differs from the row above.
 * Tapping a row points the Viewing vectors at the Search vectors, opens PagerActivity at that
 * position and records the item in history.
 */
package garrovo.newsapp.cna;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SearchItemAdapter extends BaseAdapter
{
	private static LayoutInflater inflater = null;
	
	public int getCount()
	{
		// Row count follows the title vector, and every other Search vector is read at the same
		// index.
		return arrays.SearchPodcastTitle.size();
	}

	public Object getItem(int position)
	{
		// Returns the position itself; data is looked up by index, not through this object.
		return position;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View vi = convertView;
		ViewHolder holder;
		
		inflater = (LayoutInflater) MainActivity.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// A row is inflated only when there is none to recycle; its views are looked up once and
		// kept in the holder via setTag.
		if (convertView == null)
		{
			vi = inflater.inflate(R.layout.item, null);
	
			holder = new ViewHolder();
			holder.headerlinear = (LinearLayout) vi.findViewById(R.id.headerlinear);
			holder.header = (TextView) vi.findViewById(R.id.header);
			holder.header2 = (TextView) vi.findViewById(R.id.header2);
			holder.separator1 = (TextView) vi.findViewById(R.id.separator1);
			holder.dateframe = (TextView) vi.findViewById(R.id.dateframe);
			holder.favorite = (ImageView) vi.findViewById(R.id.favorite);
			holder.itemlinear = (LinearLayout) vi.findViewById(R.id.itemlinear);
			holder.image = (ImageView) vi.findViewById(R.id.image);
			holder.title = (EllipsizingTextView) vi.findViewById(R.id.title);
			holder.text = (EllipsizingTextView) vi.findViewById(R.id.text);
			holder.fader = (TextView) vi.findViewById(R.id.fader);
			
			vi.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) vi.getTag();
		}
		
		// Limits and sizes are reapplied on every bind; text sizes scale from
		// MainActivity.baseFontSize, 1.2 times for header and date and 0.9 times for the snippet.
		holder.title.setMinLines(3);
		holder.title.setMaxLines(3);
		holder.text.setMaxLines(3);
		
		holder.header.setTextSize(MainActivity.baseFontSize * 1.2f);
		holder.dateframe.setTextSize(MainActivity.baseFontSize * 1.2f);
		holder.title.setTextSize(MainActivity.baseFontSize);
		holder.text.setTextSize(MainActivity.baseFontSize * 0.9f);
		
		holder.dateframe.setText(" " + MainActivity.transmuteDate(arrays.SearchPodcastDate.get(position)) + " ");
		holder.header2.setText(MainActivity.transmuteDateGreek(arrays.SearchPodcastDate.get(position)));
		
		holder.dateframe.getText().toString().equalsIgnoreCase(" " + MainActivity.transmuteDate(arrays.SearchPodcastDate.get(0)) + " ");
		
		// Favorites and history are keyed by title and URL joined with a pipe, the same key the
		// click handler adds to history.
		if (MainActivity.SearchElements("favorites", arrays.SearchPodcastTitle.get(position) + "|" + arrays.SearchPodcastURL.get(position)))
		{
			holder.favorite.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.favorite.setVisibility(View.INVISIBLE);
		}
		
		// Example: dates that transmute to A, A, B give a header on rows 0 and 2 and none on row
		// 1.
		if (position == 0)
		{
			holder.headerlinear.setVisibility(View.VISIBLE);
			holder.separator1.setVisibility(View.VISIBLE);
			holder.header.setText(MainActivity.transmuteDate(arrays.SearchPodcastDate.get(position)));
		}
		else
		{
			try
			{
				if (MainActivity.transmuteDate(arrays.SearchPodcastDate.get(position)).equalsIgnoreCase(MainActivity.transmuteDate(arrays.SearchPodcastDate.get(position - 1))))
				{
					holder.headerlinear.setVisibility(View.GONE);
				}
				else
				{
					holder.headerlinear.setVisibility(View.VISIBLE);
					holder.separator1.setVisibility(View.VISIBLE);
					holder.header.setText(MainActivity.transmuteDate(arrays.SearchPodcastDate.get(position)));
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// Any failure while comparing with the previous row hides the header.
				holder.headerlinear.setVisibility(View.GONE);
			}
		}
		
		try
		{
			MainActivity.imageLoader.displayImage(arrays.SearchPodcastImage.get(position), holder.image, MainActivity.options);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		holder.title.setEllipsize(TextUtils.TruncateAt.END);
		holder.text.setEllipsize(TextUtils.TruncateAt.END);
		
		holder.title.setText(arrays.SearchPodcastTitle.get(position));
		
		String tmp;
		// The snippet is the HTML-decoded short text with newlines removed. If that throws, the
		// full content is used, and a single space if both fail.
		try
		{
			tmp = Html.fromHtml(arrays.SearchPodcastShortText.get(position)).toString();
			tmp = tmp.replaceAll("\n", "");
		}
		catch (Exception e)
		{
			try
			{
				tmp = Html.fromHtml(arrays.SearchPodcastContent.get(position)).toString();
				tmp = tmp.replaceAll("\n", "");
			}
			catch (Exception e2)
			{
				e2.printStackTrace();
				tmp = " ";
			}
		}
		holder.text.setText(tmp);
		
		// Read items get a white overlay at alpha 110 of 255; unread rows get a fully transparent
		// one, which clears an overlay left on a recycled row.
		if (MainActivity.SearchElements("history", arrays.SearchPodcastTitle.get(position) + "|" + arrays.SearchPodcastURL.get(position)))
		{
			holder.fader.setBackgroundColor(Color.argb(110, 255, 255, 255));
		}
		else
		{
			holder.fader.setBackgroundColor(Color.argb(0, 255, 255, 255));
		}
		
		// A new listener is set on every bind, so the captured position matches the item now
		// shown.
		holder.itemlinear.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					Log.e("holder.itemlinear.setOnClickListener", "CLICKED");
					
					// The Viewing fields are pointed at the same Search vector objects, not
					// copies, and no comment counts are carried over.
					arrays.ViewingPodcastTitle = arrays.SearchPodcastTitle;
					arrays.ViewingPodcastDate = arrays.SearchPodcastDate;
					arrays.ViewingPodcastURL = arrays.SearchPodcastURL;
					arrays.ViewingPodcastContent = arrays.SearchPodcastContent;
					arrays.ViewingPodcastShortText = arrays.SearchPodcastShortText;
					arrays.ViewingPodcastThumbnail = arrays.SearchPodcastThumbnail;
					arrays.ViewingPodcastImage = arrays.SearchPodcastImage;
					
					Log.e("holder.itemlinear.setOnClickListener", "ARRAYS READY");
					
					Intent intent = new Intent(MainActivity.context, PagerActivity.class);
					
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
					Bundle dataBundle = new Bundle();
			        dataBundle.putInt("position", position);
			        
					intent.putExtras(dataBundle);
					MainActivity.context.startActivity(intent);
					
					// History is recorded after the activity is started, through the Viewing
					// vectors that now alias the Search ones.
					MainActivity.addToElements("history", arrays.ViewingPodcastTitle.get(position) + "|" + arrays.ViewingPodcastURL.get(position));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		
		return vi;
	}
	
	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	private class ViewHolder
	{
		public LinearLayout headerlinear;
		public TextView header;
		public TextView header2;
		public TextView separator1;
		public TextView dateframe;
		public ImageView favorite;
		public LinearLayout itemlinear;
		public ImageView image;
		public EllipsizingTextView title;
		public EllipsizingTextView text;
		public TextView fader;
	}
}
