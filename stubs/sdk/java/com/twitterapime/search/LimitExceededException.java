// Stand-in for the Twitter library's rate-limit error: a checked exception, not an IOException.
package com.twitterapime.search;

public class LimitExceededException extends Exception {
	private static final long serialVersionUID = 1L;
}
