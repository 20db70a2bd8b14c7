/*
 * Fills the comments list from the three static comment vectors that CommentsParser fills, in
 * reverse order. Each row's date is rewritten from feed form into day/month/year form, and its
 * comment text is stripped of HTML markup.
 */
package garrovo.newsapp.cna;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class CommentsAdapter extends BaseAdapter {

	private static LayoutInflater inflater=null;

	@Override
	public int getCount() {
		// The row count follows CommentText alone, so the date and author vectors must be at least
		// as long.
		return arrays.CommentText.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		inflater = (LayoutInflater)MainActivity.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewHolder holder;
		if(convertView==null)
		{
			vi = inflater.inflate(R.layout.item_comments_list, null);

			holder = new ViewHolder();
			holder.date = (TextView)vi.findViewById(R.id.commentdate);
			holder.author = (TextView)vi.findViewById(R.id.commentauthor);
			holder.comment = (TextView)vi.findViewById(R.id.commenttext);

			vi.setTag(holder);
		}
		else
			holder=(ViewHolder)vi.getTag();

		// newest comments first
		try
		{
			// Index count-1-position reverses the order: with 5 comments, row 0 reads index 4 and
			// row 4 reads index 0.
			holder.date.setText(transmuteDate(arrays.CommentDate.get(getCount()-1-position)));
			holder.author.setText(arrays.CommentAuthor.get(getCount()-1-position));
			holder.comment.setText(Html.fromHtml(arrays.CommentText.get(getCount()-1-position)).toString());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return vi;

	}


	private class ViewHolder {
		public TextView date; 
		public TextView author; 
		public TextView comment; 
	}
	
	// turns "yyyy-MM-ddTHH:mm:ss.SSS" into "dd/MM/yyyy HH:mm:ss"
	String transmuteDate(String inputdate)
	{
		// Any exception, such as a null or empty input or one with no 'T' or '.', leaves this
		// single space as the result, so the parser's empty placeholder dates show as a blank.
		String s=" ";
		
		try
		{
		String date=inputdate.substring(0,inputdate.indexOf("T"));
		// The time keeps only the text between the 'T' and the last '.', which drops the fraction
		// of a second.
		String time=inputdate.substring(inputdate.indexOf("T")+1,inputdate.lastIndexOf("."));
		
		String year=date.substring(0,date.indexOf("-"));
		String month=date.substring(date.indexOf("-")+1,date.lastIndexOf("-"));
		String day=date.substring(date.lastIndexOf("-")+1);
		
		s=day+"/"+month+"/"+year+" "+time;
		}
		catch(Exception e){}
		return s;
	}
}
