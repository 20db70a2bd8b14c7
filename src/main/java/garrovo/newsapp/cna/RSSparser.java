/*
 * Downloads or reads a cached Atom-style feed and flattens its entry elements into the parallel
 * string vectors held in arrays, one slot per entry in each vector. parse picks the source, builds
 * a DOM, hands it to parser, and reports the outcome through MainActivity.RSStextTochange as "OK"
 * or "error". parser first fills each slot with a default. It then overwrites the slot field by
 * field, each field inside its own try, so one broken field leaves only that slot at its default.
 * The two helpers scan raw HTML content: one for the first src value, one for video ids inside
 * iframe tags.
 */
package garrovo.newsapp.cna;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RSSparser
{
	public static void parse(boolean fromlocalfile)
	{
		URL url = null;
		
		if (!fromlocalfile)
		{
			try
			{
				// firstTimeRun selects the plain feed address; otherwise the _big variant is
				// requested.
				if (MainActivity.firstTimeRun)
				{
					url = new URL(MainActivity.url);
				}
				else
				{
					url = new URL(MainActivity.url_big);
				}
				
	     	    HttpURLConnection conn = (HttpURLConnection)url.openConnection();
	      	    
	      	    // On any non-200 reply the matching _s address is tried once, and its status alone
	      	    // decides between parsing and "error".
	      	    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
	    	    {
	    	    	if (MainActivity.firstTimeRun)
	    	    	{
	    	    		url = new URL(MainActivity.url_s);
	    	    	}
	    	    	else
	    	    	{
	    	    		url = new URL(MainActivity.url_s_big);
	    	    	}
					conn = (HttpURLConnection)url.openConnection();
	    	    }
	      	    
	    	    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
	    	    {
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					DocumentBuilder db = dbf.newDocumentBuilder();
					
					// url.openStream opens its own request to whichever address answered 200; conn
					// is only used for the status check.
					InputStream is = url.openStream();
					Document doc = db.parse(is);
					is.close();
					doc.getDocumentElement().normalize();
	
					parser(doc);
					
					MainActivity.RSStextTochange = "OK";
	  	    	}
	    	    else
	    	    {
	    	    	MainActivity.RSStextTochange = "error";
	    	    }
			}
			catch (Exception e)
			{
				// Malformed addresses, I/O failures and XML parse errors all end here as "error".
				MainActivity.RSStextTochange = "error";
				e.printStackTrace();
			}
		}
		else
		{
			File file = new File(MainActivity.ROOT_FOLDER + "/" + "cachedxml");
			
			// The cache is parsed only when it is larger than 102400 bytes (100 KiB). A smaller or
			// absent file, whose length reads as 0, leaves the vectors and RSStextTochange
			// untouched.
			if (file.length() > 102400)
			{
				try
				{
					FileInputStream fis = new FileInputStream(file);
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					DocumentBuilder db = dbf.newDocumentBuilder();
					Document doc = db.parse(fis);
					fis.close();

					parser(doc);
					
					MainActivity.RSStextTochange = "OK";
				}
				catch (Exception e)
				{
					e.printStackTrace();
					MainActivity.RSStextTochange = "error";
				}
			}
		}
	}
	
	/**
	 * Replaces every vector with a new one, so anything still holding the old vector objects keeps
	 * the old data; AllDates is reset here but not filled.
	 */
	public static void parser(Document doc)
	{
		NodeList itemLst = doc.getElementsByTagName("entry");

		arrays.PodcastTitle = new Vector<String>();
		arrays.PodcastDate = new Vector<String>();
		arrays.PodcastURL = new Vector<String>();
		arrays.PodcastContent = new Vector<String>();
		arrays.PodcastShortText = new Vector<String>();
		arrays.PodcastThumbnail = new Vector<String>();
		arrays.PodcastImage = new Vector<String>();
		arrays.PodcastCommentsNum = new Vector<String>();
		arrays.AllDates = new Vector<String>();
		
		int b, x;
		
		for (b = 0; b < itemLst.getLength(); b++)
		{
			// Placeholders keep all vectors the same length as the entry list, so index b names
			// the same entry in each one; comment counts default to "0".
			arrays.PodcastTitle.add("");
			arrays.PodcastDate.add("");
			arrays.PodcastURL.add("");
			arrays.PodcastContent.add("");
			arrays.PodcastShortText.add("");
			arrays.PodcastThumbnail.add("");
			arrays.PodcastImage.add("");
			arrays.PodcastCommentsNum.add("0");
			
			Node item = itemLst.item(b);
			if (item.getNodeType() == Node.ELEMENT_NODE)
			{
				Element ielem = (Element) item;

				NodeList title = ielem.getElementsByTagName("title");
				NodeList date = ielem.getElementsByTagName("published");
				NodeList link = ielem.getElementsByTagName("link");
				NodeList content = ielem.getElementsByTagName("content");
				NodeList thumbnail = ielem.getElementsByTagName("media:thumbnail");
				// thr:total and media:thumbnail are matched by their prefixed tag names as written
				// in the feed.
				NodeList commentsnum = ielem.getElementsByTagName("thr:total");
				
				try
				{
					// The title is the first child text node of the first title element; any
					// failure leaves "".
					arrays.PodcastTitle.set(b, title.item(0).getChildNodes().item(0).getNodeValue());
				}
				catch (Exception e)
				{
				}
				
				try
				{
					// Only the text before the first T is kept, so an ISO timestamp keeps just its
					// date part; only a NullPointerException is caught here.
					String tmp = date.item(0).getChildNodes().item(0).getNodeValue();
					tmp = tmp.substring(0, tmp.indexOf("T"));
					arrays.PodcastDate.set(b, tmp);
				}
				catch (NullPointerException e)
				{
				}
				
				for (x = 0; x < link.getLength(); x++)
				{
					// a link without rel is an alternate one
					Node rel = link.item(x).getAttributes().getNamedItem("rel");
					if (rel == null || rel.getNodeValue().equalsIgnoreCase("alternate"))
					{
						try
						{
							// The first qualifying link with a readable href wins; one without
							// href throws, is skipped, and the search goes on.
							arrays.PodcastURL.set(b, link.item(x).getAttributes().getNamedItem("href").getNodeValue());
							break;
						}
						catch (Exception e)
						{
						}
					}
				}

				try
				{					
					int width = (int) (MainActivity.width / 3.2f);
					
					String html = content.item(0).getChildNodes().item(0).getNodeValue();
					
					Pattern p;
					Matcher m;
					StringBuffer sb;
					
					// Every width and then every height attribute is stripped from the raw HTML.
					p = Pattern.compile("width=\"(.*?)\"");
					m = p.matcher(html);
					sb = new StringBuffer();
					while (m.find()) m.appendReplacement(sb, "");
					m.appendTail(sb);
					String modifiedhtml = sb.toString();
					
					p = Pattern.compile("height=\"(.*?)\"");
					m = p.matcher(modifiedhtml);
					sb = new StringBuffer();
					while (m.find()) m.appendReplacement(sb, "");
					m.appendTail(sb);
					modifiedhtml = sb.toString();
					
					int height = (int) (width * 0.7);
					
					Vector<String> youtubeids = getYoutubeIDs(modifiedhtml);
					
					// The a-th iframe is swapped for a linked video thumbnail built from the a-th
					// id, so getYoutubeIDs must find the same iframes in the same order; a count
					// mismatch throws and the content stays "".
					p = Pattern.compile("<iframe(.*?)></iframe>");
					m = p.matcher(modifiedhtml);
					sb = new StringBuffer();
					int a = 0;
					while (m.find())
					{
						String id = youtubeids.get(a);
						// Example: an id read as ABC?feature=oembed" frameborder="0"
						// allowfullscreen becomes ABC.
						id = id.replace("?feature=oembed\" frameborder=\"0\" allowfullscreen", "");
						m.appendReplacement(sb, "<div class=\"separator\" style=\"text-align: center;\"><a href=\"http://www.youtube.com/watch?v=" + id + "\"><img height=\"" + height + "\" src=\"http://img.youtube.com/vi/" + id + "/0.jpg\"/></a></div>");
						a++;
					}
					m.appendTail(sb);
					modifiedhtml = sb.toString();
					
					// Every img, including the thumbnails just inserted, is forced to full width;
					// then only the first "center" becomes "left" and only the first div gets a
					// left alignment.
					modifiedhtml = modifiedhtml.replaceAll("<img", "<img width=\"100%\"");
					modifiedhtml = modifiedhtml.replaceFirst("center", "left");
					modifiedhtml = modifiedhtml.replaceFirst("<div", "<div align=\"left\"");
					modifiedhtml = modifiedhtml.replaceAll("clear: both; ", "");
					modifiedhtml = modifiedhtml.replaceAll("imageanchor=\"1\" ", "");
					
					// Stripping all style attributes also removes the centering style from the
					// inserted thumbnail wrappers.
					p = Pattern.compile("style=\"(.*?)\"");
					m = p.matcher(modifiedhtml);
					sb = new StringBuffer();
					while (m.find()) m.appendReplacement(sb, "");
					m.appendTail(sb);
					modifiedhtml = sb.toString();
					
					// Only the first img tag is removed from the body, whichever image that is.
					p = Pattern.compile("<img(.*?)>");
					m = p.matcher(modifiedhtml);
					sb = new StringBuffer();
					if (m.find()) m.appendReplacement(sb, "");
					m.appendTail(sb);
					modifiedhtml = sb.toString();
					
					arrays.PodcastContent.set(b, modifiedhtml);
				}
				catch (Exception e)
				{
				}
				
				try
				{
					// The short text is derived from the cleaned content, so it is "" whenever the
					// content step failed.
					String tmp = arrays.PodcastContent.get(b);
					
					while (tmp.contains("&nbsp;"))
					{
						tmp = tmp.replace("&nbsp;", "");
					}
					
					Pattern p;
					Matcher m;
					StringBuffer sb;
					
					// Every tag is dropped, leaving plain text.
					p = Pattern.compile("<(.*?)>");
					m = p.matcher(tmp);
					sb = new StringBuffer();
					while (m.find()) m.appendReplacement(sb, "");
					m.appendTail(sb);
					tmp = sb.toString();
					
					tmp = tmp.replace("(...)", "").trim();
					
					// Example: a 200-character text is cut to 150, trimmed, then cut back to its
					// last space so no word is split. With no space in those 150, lastIndexOf
					// gives -1, substring throws and the short text stays "".
					if (tmp.length() > 150)
					{
						tmp = tmp.substring(0, 150).trim();
						tmp = tmp.substring(0, tmp.lastIndexOf(" "));
					}
					
					arrays.PodcastShortText.set(b, tmp);
				}
				catch (Exception e)
				{
				}
				
				try
				{
					arrays.PodcastCommentsNum.set(b, commentsnum.item(0).getChildNodes().item(0).getNodeValue().trim());
				}
				catch (Exception e)
				{
				}
				
				try
				{
					arrays.PodcastThumbnail.set(b, thumbnail.item(0).getAttributes().getNamedItem("url").getNodeValue());
				}
				catch (Exception e)
				{
				}
					
				try
				{
					// The image is taken from the raw content, not the cleaned one, so it may be
					// the image removed above or an iframe's src; a null return is stored as null.
					arrays.PodcastImage.set(b, getFirstImageFromDescription(content.item(0).getChildNodes().item(0).getNodeValue()));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Turns single quotes into double ones, then returns the text from 5 characters after the
	 * first "src=" up to the next double quote, e.g. <img src='a.jpg'> gives a.jpg. Returns null
	 * with no src= and throws when no closing quote follows.
	 */
	public static String getFirstImageFromDescription(String description)
	{
		String s = null;
		String subdescription;
		int start;
		int end;
		String _description = description.replace("'", "\"");
		
		if (_description.contains("src="))
		{
			start = _description.indexOf("src=");
			
			subdescription = _description.substring(start + 5);
			end = subdescription.indexOf("\"");
			
			s = subdescription.substring(0, end);
			
			if (s.endsWith("\" "))
			{
				s = s.substring(0, s.length() - 2);
			}
			else if (s.endsWith("\""))
			{
				s = s.substring(0, s.length() - 1);
			}
		}
		
		return s;
	}
	
	/**
	 * Collects one id per iframe tag in document order, walking the string from each closing
	 * ></iframe> to the next opening tag.
	 */
	public static Vector<String> getYoutubeIDs(String description)
	{
		String subdescription;
		int start;
		int end;
		String content = description;
		
		Vector<String> youtubelinks = new Vector<String>();
		
		while (content.contains("<iframe"))
		{
			start = content.indexOf("<iframe");
			
			// start + 8 skips "<iframe" and the character after it; the text up to "></iframe>" is
			// the tag's attributes, and a missing closing tag makes substring throw.
			subdescription = content.substring(start + 8);
			end = subdescription.indexOf("></iframe>");
			
			String url = subdescription.substring(0, end);
			
			if (url.endsWith("\" "))
			{
				url = url.substring(0, url.length() - 2);
			}
			else if (url.endsWith("\""))
			{
				url = url.substring(0, url.length() - 1);
			}
			
			// The id is what follows the last slash: src=".../embed/ABC?rel=0" loses its closing
			// quote above, becomes ABC?rel=0 here and ABC below.
			url = url.substring(url.lastIndexOf("/") + 1);
			
			if (url.endsWith("?rel=0"))
			{
				url = url.substring(0, url.indexOf("?rel=0"));
			}
			
			Log.e("YOUTUBE", "[" + url + "]");
			youtubelinks.add(url);
			// Scanning resumes at the closing tag, which holds no "<iframe", so each pass moves
			// forward.
			content = subdescription.substring(end);
		}
		
		return youtubelinks;
	}
}
