/*
 * Downloads the comment feed of one article and parses it as XML with doctype declarations
 * refused. It tries plain HTTP first and switches to HTTPS if that does not return 200. For each
 * entry it appends the published time, the content text and the first author name to three static
 * vectors in step, or it stores one placeholder row when the feed has no entries. The outcome goes
 * into the static status string PagerActivity.CommentsTextTochange: "OK" once the vectors are
 * filled, or "error" on a non-200 reply or any exception.
 */
package garrovo.newsapp.cna;

import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CommentsParser {

	public static void parse(String articleID) {


		try
		{
			URL url = new URL("http://www.blogger.com/feeds/2923965462194460779/"+articleID+"/comments/default");
			Log.e("url",url.toString());

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Any non-200 answer switches to the HTTPS address; only the second check decides
			// whether parsing happens.
			if (conn.getResponseCode()!= HttpURLConnection.HTTP_OK)
				{
				url = new URL("https://www.blogger.com/feeds/2923965462194460779/"+articleID+"/comments/default");
				conn = (HttpURLConnection) url.openConnection();
				}
			if (conn.getResponseCode()== HttpURLConnection.HTTP_OK)
			{
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// keep entity declarations in the remote feed from being resolved
				try
				{
					dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				}
				catch(ParserConfigurationException e)
				{
					dbf.setExpandEntityReferences(false);
				}
				DocumentBuilder db = dbf.newDocumentBuilder();
				// The body is read through a new stream on url, which by now is whichever address
				// passed the check.
				InputStream in = url.openStream();
				Document doc = db.parse(in);
				in.close();
				conn.disconnect();
				doc.getDocumentElement().normalize();
				
				NodeList itemLst = doc.getElementsByTagName("entry");

				// The vectors are replaced only after the feed has parsed, so an HTTP failure or a
				// malformed document leaves the previous comments in place.
				arrays.CommentDate= new Vector<String>();
				arrays.CommentText= new Vector<String>();
				arrays.CommentAuthor= new Vector<String>();

				Log.e("itemLst.getLength()", " "+itemLst.getLength());


				for(int i=0;i<itemLst.getLength();i++)
				{
					Node item = itemLst.item(i);
					if (item.getNodeType() == Node.ELEMENT_NODE)
					{
						Element ielem = (Element) item;
						// getElementsByTagName searches all descendants of the entry, and item(0)
						// below takes the first match in document order.
						NodeList commentdate = ielem.getElementsByTagName("published");
						NodeList commentcontent = ielem.getElementsByTagName("content");
						NodeList commentauthor = ielem.getElementsByTagName("name");

						// Each field has its own try. A missing field adds an empty entry, so the
						// vectors keep the same length.
						try
						{
							String tmp=commentdate.item(0).getChildNodes().item(0).getNodeValue(); 
							// Cutting at the first '+' drops the time-zone offset. A date with no
							// '+' makes substring throw an index error, which only the outer catch
							// takes, so the status becomes "error".
							tmp=tmp.substring(0,tmp.indexOf("+"));
							arrays.CommentDate.add(tmp);
						}
						catch(NullPointerException e)
						{
							e.printStackTrace();
							arrays.CommentDate.add("");
						}
						try{
							arrays.CommentText.add(commentcontent.item(0).getChildNodes().item(0).getNodeValue()); 
						}
						catch(NullPointerException e)
						{
							e.printStackTrace();
							arrays.CommentText.add("");
						}
						try
						{
							arrays.CommentAuthor.add(commentauthor.item(0).getChildNodes().item(0).getNodeValue()); 
						}
						catch(NullPointerException e)
						{
							e.printStackTrace();
							arrays.CommentAuthor.add("");
						}
					}
				}

				// With no entries the vectors get one row: an empty date, a fixed message as the
				// text and a single-space author, so the list shows that message.
				if(itemLst.getLength()==0)
				{
					arrays.CommentDate= new Vector<String>();
					arrays.CommentText= new Vector<String>();
					arrays.CommentAuthor= new Vector<String>();
					arrays.CommentDate.add("");
					arrays.CommentText.add("Δεν υπάρχουν ακόμη σχόλια στο συγκεκριμένο άρθρο");
					arrays.CommentAuthor.add(" ");


				}
				PagerActivity.CommentsTextTochange="OK";

			}//end if conn.getResponseCode() == HttpURLConnection.HTTP_OK

			else
			{
				PagerActivity.CommentsTextTochange="error";
				Log.e("conn.getResponseCode()", " NOT "+ "HttpURLConnection.HTTP_OK");
			}	

		} catch (Exception e) {
			PagerActivity.CommentsTextTochange="error";
			e.printStackTrace();
		}

	}



}
