/*
 * Holds app-wide static vectors of feed strings plus a blogger id, all null until some code
 * assigns them. SortByPopularity.Sort reads the Podcast vectors by index and replaces each Popular
 * vector with entries at matching indexes.
 */
package garrovo.newsapp.cna;

import java.util.Vector;

public class arrays {
	public static String bloggerID;
	public static Vector<String> CommentText,CommentDate,CommentAuthor,AllDates;

	public static Vector<String> PodcastTitle,PodcastDate,PodcastURL,PodcastContent,PodcastShortText,PodcastThumbnail,PodcastImage,PodcastCommentsNum;

	public static Vector<String> PopularPodcastTitle,PopularPodcastDate,PopularPodcastURL,PopularPodcastContent,PopularPodcastShortText,PopularPodcastThumbnail,PopularPodcastImage;
	public static Vector<String> SearchPodcastTitle,SearchPodcastDate,SearchPodcastURL,SearchPodcastContent,SearchPodcastShortText,SearchPodcastThumbnail,SearchPodcastImage;
	
	public static Vector<String> ViewingPodcastTitle,ViewingPodcastDate,ViewingPodcastURL,ViewingPodcastContent,ViewingPodcastShortText,ViewingPodcastThumbnail,ViewingPodcastImage;	
}
