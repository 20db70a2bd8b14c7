/*
 * Builds the rows of the favorites list from MainActivity.favoritesVector, whose entries have the
 * form title|url. Each row shows the title part on exactly three lines. A remove icon asks for
 * confirmation before dropping the entry and refreshing the list. Tapping the text looks for a
 * loaded podcast whose title the entry contains: a match is copied as the only item of the
 * ViewingPodcast vectors and shown in PagerActivity, and otherwise the url part is opened in a
 * browser.
 */
package garrovo.newsapp.cna;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Vector;

public class FavoritesItemAdapter extends BaseAdapter {

	private static LayoutInflater inflater=null;

	@Override
	public int getCount() {
		return MainActivity.favoritesVector.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		View vi = convertView;

		inflater = (LayoutInflater)MainActivity.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewHolder holder;
		if(convertView==null)
		{
			vi = inflater.inflate(R.layout.favoritesitem, null);

			holder = new ViewHolder();
			holder.textRelative=(RelativeLayout)vi.findViewById(R.id.textRelative);
			holder.image = (ImageView)vi.findViewById(R.id.removefromfavorites);
			holder.title = (EllipsizingTextView)vi.findViewById(R.id.title);

			vi.setTag(holder);
		}
		else
			holder=(ViewHolder)vi.getTag();

		
		// Equal min and max lines give every row the same height. Size and lines are set on each
		// bind, so a reused view picks them up too.
		holder.title.setMinLines(3);
		holder.title.setMaxLines(3);
		holder.title.setTextSize(MainActivity.baseFontSize*1.2f);
		


		try
		{
			// favorites are stored as "title|url"
			holder.title.setEllipsize(TextUtils.TruncateAt.END); 
			// An entry with no '|' makes substring throw. The empty catch at the end then leaves
			// the row with whatever text and listeners it had before.
			holder.title.setText(MainActivity.favoritesVector.get(position).substring(0,MainActivity.favoritesVector.get(position).indexOf("|")));


			// Listeners are set again on every call, so a reused view captures this row's position.
			holder.image.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					AlertDialog.Builder builder;
					// The Holo dialog theme is tried first; if building with it throws, a builder
					// on the plain context is used.
					try{builder = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.context, android.R.style.Theme_Holo_Dialog_NoActionBar));}
					catch (Exception e) {builder = new AlertDialog.Builder(MainActivity.context);}
					
					String button="Ναι";
					builder.setMessage("Να αφαιρεθεί από τα αγαπημένα;");
					builder.setPositiveButton(button, new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int id) 
						{
							// The entry is removed by its string value, read at click time from
							// the position captured when the row was bound.
							MainActivity.removeFromElements("favorites", MainActivity.favoritesVector.get(position));
							MainActivity.favoritesadapter.notifyDataSetChanged();

							// Removing the last favorite switches to the no-favorites message.
							if(MainActivity.favoritesVector.size()==0)
								MainActivity.noFavoritesMessage();
						}
					});

					builder.setNegativeButton("Όχι", new DialogInterface.OnClickListener() 
					{public void onClick(DialogInterface dialog, int id) 
					{
						
						
					}});
					builder.show();
				}
			});

			
			holder.textRelative.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{

					// Fresh vectors on each tap mean the viewer gets at most this one item.
					arrays.ViewingPodcastTitle=new Vector<String>();
					arrays.ViewingPodcastDate=new Vector<String>();
					arrays.ViewingPodcastURL=new Vector<String>();
					arrays.ViewingPodcastContent=new Vector<String>();
					arrays.ViewingPodcastShortText=new Vector<String>();
					arrays.ViewingPodcastThumbnail=new Vector<String>();
					arrays.ViewingPodcastImage=new Vector<String>();
					

					boolean foundInPodcast=false;
					for(int i=0;i<arrays.PodcastTitle.size();i++)
					{
						// Matching is by substring, and the loop breaks on the first hit. A short
						// title contained in a longer entry therefore wins if it comes earlier in
						// PodcastTitle.
						if(MainActivity.favoritesVector.get(position).contains(arrays.PodcastTitle.get(i)))
						{
							foundInPodcast=true;

							if(arrays.ViewingPodcastTitle.size()>0)
							{
								arrays.ViewingPodcastTitle.set(0,arrays.PodcastTitle.get(i));
								arrays.ViewingPodcastDate.set(0,arrays.PodcastDate.get(i));
								arrays.ViewingPodcastURL.set(0,arrays.PodcastURL.get(i));
								arrays.ViewingPodcastContent.set(0,arrays.PodcastContent.get(i));
								arrays.ViewingPodcastShortText.set(0,arrays.PodcastShortText.get(i));
								arrays.ViewingPodcastThumbnail.set(0,arrays.PodcastThumbnail.get(i));
								arrays.ViewingPodcastImage.set(0,arrays.PodcastImage.get(i));
							}
							else
							{
								arrays.ViewingPodcastTitle.add(arrays.PodcastTitle.get(i));
								arrays.ViewingPodcastDate.add(arrays.PodcastDate.get(i));
								arrays.ViewingPodcastURL.add(arrays.PodcastURL.get(i));
								arrays.ViewingPodcastContent.add(arrays.PodcastContent.get(i));
								arrays.ViewingPodcastShortText.add(arrays.PodcastShortText.get(i));
								arrays.ViewingPodcastThumbnail.add(arrays.PodcastThumbnail.get(i));
								arrays.ViewingPodcastImage.add(arrays.PodcastImage.get(i));
							}
							Intent intent = new Intent(MainActivity.context,PagerActivity.class);
							// NEW_TASK lets startActivity be called on a context that may not be
							// an Activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							Bundle dataBundle = new Bundle();
							// Position 0 points at the single item just placed in the
							// ViewingPodcast vectors.
							dataBundle.putInt("position", 0);
							intent.putExtras(dataBundle);
							MainActivity.context.startActivity(intent);
							break;
						}
					}

					// not a loaded item: open its link in the browser
					if(!foundInPodcast)
					{
						// The url is everything after the first '|': for A|B it is B. With no '|',
						// indexOf gives -1, so the whole entry is used.
						String url= MainActivity.favoritesVector.get(position).substring(MainActivity.favoritesVector.get(position).indexOf("|")+1);

						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setData(Uri.parse(url));
						MainActivity.context.startActivity(intent);

					}

				}
			});
		}
		
		
		catch(Exception e)
		{
		}

		return vi;
	}




	/**
	 * Holds the row's child views so findViewById runs only when a row is first inflated.
	 */
	private class ViewHolder 
	{
		public RelativeLayout textRelative; 
		public EllipsizingTextView title; 
		public ImageView image; 
	}
}
