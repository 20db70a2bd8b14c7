/*
 * Builds a comment-count ordering of the feed held in arrays. Sort gathers the parallel Podcast
 * vectors into Article objects, and sortByOrder puts them in order with the most comments first.
 * Sort then copies them back out into newly created Popular vectors, where index i of each one
 * describes the same article. Sort and sortByOrder share the static articles vector, so it must be
 * filled before sorting.
 */
package garrovo.newsapp.cna;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class SortByPopularity {
	
	/**
	 * Holds one feed entry gathered from a single index of the parallel vectors; commentsnum stays
	 * text and is parsed only during comparison.
	 */
	static class Article {
		public String title="";
		public String date="";
		public String url="";
		public String content="";
		public String shorttext="";
		public String media="";
		public String thumbnail="";
		public String image="";
		public String commentsnum="";
		public String id="";
	}

	static class OrderComparator implements Comparator<Article> {
		@Override
		public int compare(Article x, Article y) {
			// descending
			int one=Integer.parseInt(x.commentsnum);
			int two=Integer.parseInt(y.commentsnum);

			// Subtracting x from y gives descending order: counts "3" and "10" give 10-3=7, so the
			// 10-comment article comes first. Collections.sort is stable, so equal counts keep
			// feed order.
			return (two-one);
		}
	}

	public static Vector<Article> articles;
	public static void Sort(){
		try{ 

			// PodcastTitle sets the count; every other Podcast vector needs at least as many
			// entries, or get throws and the catch below stops the copy.
			int size=arrays.PodcastTitle.size();

			// These are replaced before anything can fail, so after a caught exception the Popular
			// vectors exist but may be empty or partial.
			arrays.PopularPodcastTitle=new Vector<String>();
			arrays.PopularPodcastDate=new Vector<String>();
			arrays.PopularPodcastURL=new Vector<String>();
			arrays.PopularPodcastContent=new Vector<String>();
			arrays.PopularPodcastShortText=new Vector<String>();
			arrays.PopularPodcastThumbnail=new Vector<String>();
			arrays.PopularPodcastImage=new Vector<String>();

			articles=new Vector<Article>(size);

			for (int x=0;x<size;x++){
				Article article = new Article();
				article.title=arrays.PodcastTitle.get(x);
				article.date=arrays.PodcastDate.get(x);
				article.url=arrays.PodcastURL.get(x);
				article.content=arrays.PodcastContent.get(x);
				article.shorttext=arrays.PodcastShortText.get(x);
				article.thumbnail=arrays.PodcastThumbnail.get(x);
				article.image=arrays.PodcastImage.get(x);
				article.commentsnum=arrays.PodcastCommentsNum.get(x);
				articles.add(article);
			}

			sortByOrder(); //sort the vector
			
			for (int x=0;x<size;x++){			
				arrays.PopularPodcastTitle.add(articles.get(x).title);
				arrays.PopularPodcastDate.add(articles.get(x).date);
				arrays.PopularPodcastURL.add(articles.get(x).url);
				arrays.PopularPodcastContent.add(articles.get(x).content);
				arrays.PopularPodcastShortText.add(articles.get(x).shorttext);				
				arrays.PopularPodcastThumbnail.add(articles.get(x).thumbnail);
				arrays.PopularPodcastImage.add(articles.get(x).image);	
				
			}


		}catch(Exception e){
			e.printStackTrace();
		}
	}



	/**
	 * Sorts the shared articles vector in place with OrderComparator.
	 */
	public static void sortByOrder() {
		Comparator<Article> orderComparator = new OrderComparator();
		
		for (int x=0;x<articles.size();x++)
			if (articles.size()>0)
				Collections.sort(articles, orderComparator);				

	}
}
