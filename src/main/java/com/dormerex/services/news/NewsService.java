package com.dormerex.services.news;

import com.dormerex.model.NewsItem;
import com.dormerex.model.NewsTrackItem;
import com.dormerex.model.TaplerOwner;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

import java.util.List;

/**
 * Interface of News Service.
 * <p>
 * News service comprises News server and News client. The News server provides
 * news information and a web service API. We can call the news from News
 * client.
 * <p>
 * This interface describes methods supported by News server.
 * 
 */
@SdkExportModules(SdkModule.News)
public interface NewsService {
	
	/**
	 * Path segment shared by getNews and markAsRead, so the read endpoint lives under it.
	 */
	public static final String API_PATH_NEWS = "news";
	public static final String SERVICE_VERSION_1 = "v1";
	/**
	 * Handed to the base client by NewsServiceClient; pointing it at another constant moves every
	 * call to that service version at once.
	 */
	public static final String SERVICE_VERSION = SERVICE_VERSION_1;

	/**
	 * Get news from News server.
	 * @param owner Current tapler
	 * @param deviceId Current device Id
	 * @param displayTypes The supported display types.
	 * @return List of news.
	 */
	public List<NewsItem> getNews(TaplerOwner owner, String deviceId, int displayTypes);
	
	/**
	 * Submit the list which contains track item of News.
	 * @param owner Current tapler
	 * @param deviceId Current device Id
	 * @param tracks List of tracks
	 */
	public void submitTracks(TaplerOwner owner, String deviceId, List<NewsTrackItem> tracks);
	
	/**
	 * Make a news as "already been read".
	 * @param owner Current tapler
	 * @param deviceId Current device Id
	 * @param newsId News Id
	 */
	public void markAsRead(TaplerOwner owner, String deviceId, String newsId);
}
