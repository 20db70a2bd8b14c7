/*
 * Runs a keyword search over the loaded feed off the UI thread and publishes the matches into the
 * Search vectors in arrays. Each query word is matched against accent-stripped, lower-cased titles
 * and contents, and the titles of matching entries are gathered once each. The Search vectors are
 * rebuilt on the searchHandler's thread, and MainActivity.searchadapter is told of the change
 * there.
 */
package garrovo.newsapp.cna;

import java.util.Vector;

public class SearchThread extends Thread
{
	String searchterm;
	
	public SearchThread(String searchstring)
	{
		searchterm = searchstring;
	}
	
	@Override
	public void run()
	{
		int a;
		int b, c;
		String[] splited;
		String word;
		String title, content;
		Vector<String> searchResults = new Vector<String>();
		boolean foundInSearchResults = false;
		
		try
		{
			// Words are split on single spaces, and the length check skips empty pieces and
			// one-letter words, e.g. "new a  tax" searches only new and tax.
			splited = this.searchterm.split(" ");
			
			for (b = 0; b < splited.length; b++)
			{
				if (!splited[b].equals(" "))
				{
					splited[b].replaceAll(" ", "");
					if (splited[b].length() > 1)
					{
						splited[b] = splited[b].toLowerCase();
						
						for (a = 0; a < arrays.PodcastTitle.size(); a++)
						{
							word = removeMarks(splited[b]);
							title = removeMarks(arrays.PodcastTitle.get(a).toLowerCase());
							content = removeMarks(arrays.PodcastContent.get(a).toLowerCase());
							
							// Entries titled advertisement are never matched; a word found in
							// either title or content is enough, so results are the union over all
							// words.
							if (!title.equalsIgnoreCase("advertisement"))
							{
								if (title.contains(word) || content.contains(word))
								{
									// Titles already collected are not added again, and the flag
									// is reset after each duplicate.
									for (c = 0; c < searchResults.size(); c++)
									{
										if (arrays.PodcastTitle.get(a).equals(searchResults.get(c)))
										{
											foundInSearchResults = true;
											break;
										}
									}
									if (!foundInSearchResults)
									{
										searchResults.add(arrays.PodcastTitle.get(a));
									}
									else
									{
										foundInSearchResults = false;
									}
								}
							}
						}
					}
				}
				
				// The lists are replaced on the UI thread, where the list showing them is told.
				MainActivity.searchHandler.post(new Runnable() { public void run() { int x, y;
				// A runnable is posted once per query word, and each one rebuilds the vectors from
				// searchResults as it stands when the handler runs it.
				arrays.SearchPodcastTitle = new Vector<String>();
				arrays.SearchPodcastDate = new Vector<String>();
				arrays.SearchPodcastURL = new Vector<String>();
				arrays.SearchPodcastContent = new Vector<String>();
				arrays.SearchPodcastShortText = new Vector<String>();
				arrays.SearchPodcastThumbnail = new Vector<String>();
				arrays.SearchPodcastImage = new Vector<String>();
				
				// Each result title is matched back to every entry whose title equals it ignoring
				// case, so entries sharing a title are all copied, in result order.
				for (x = 0; x < searchResults.size(); x++)
				{
					for (y = 0; y < arrays.PodcastTitle.size(); y++)
					{
						if (searchResults.get(x).equalsIgnoreCase(arrays.PodcastTitle.get(y)))
						{
							arrays.SearchPodcastTitle.add(arrays.PodcastTitle.get(y));
							arrays.SearchPodcastDate.add(arrays.PodcastDate.get(y));
							arrays.SearchPodcastURL.add(arrays.PodcastURL.get(y));
							arrays.SearchPodcastContent.add(arrays.PodcastContent.get(y));
							arrays.SearchPodcastShortText.add(arrays.PodcastShortText.get(y));
							arrays.SearchPodcastThumbnail.add(arrays.PodcastThumbnail.get(y));
							arrays.SearchPodcastImage.add(arrays.PodcastImage.get(y));
						}
					}
				}
				if (MainActivity.searchadapter != null) MainActivity.searchadapter.notifyDataSetChanged();
				}});
			}
			
			// Message 0 is sent once, after every per-word runnable has been posted.
			MainActivity.searchHandler.sendEmptyMessage(0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps the accented Greek lower-case vowels to plain ones and deletes the final-form sigma;
	 * query words and entry text both pass through it before comparison.
	 */
	String removeMarks(String input)
	{
		String output = input;
		
		output = output.replaceAll("ά", "α");
		output = output.replaceAll("έ", "ε");
		output = output.replaceAll("ή", "η");
		output = output.replaceAll("ί", "ι");
		output = output.replaceAll("ό", "ο");
		output = output.replaceAll("ύ", "υ");
		output = output.replaceAll("ώ", "ω");
		output = output.replaceAll("ς", "");
		
		return output;
	}
}
