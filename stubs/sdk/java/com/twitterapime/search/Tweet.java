// Stand-in for the Twitter library's tweet: the text of one status.
package com.twitterapime.search;

public class Tweet {
	private final String content;

	public Tweet(String content) {
		this.content = content;
	}
}
