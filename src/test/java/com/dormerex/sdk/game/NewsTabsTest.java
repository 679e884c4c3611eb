/*
 * Opens NewsTabsActivity after a device sign-in, switches its TabController to the news tab (index
 * 0) or the more-games tab (index 1), and waits for that tab's list to get an adapter. News rows
 * start a VIEW activity for their link. More-games rows start UrlSpanHandleService, and the
 * market() helper runs that service, checks that it stopped itself, and returns the data of the
 * VIEW intent it started.
 */
package com.dormerex.sdk.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.dormerex.SdkTestCase;
import com.dormerex.view.TabController;
import com.melsarix.studio.kaka.valentine.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The news list and more games in the News tabs, and the market links the service opens. */
public class NewsTabsTest extends SdkTestCase {

	@Test
	public void newsRowOpensItsLink() throws Exception {
		ListView news = list(0, R.id.news_list);
		assertEquals(1, news.getCount());
		TextView title = (TextView) news.getAdapter().getView(0, null, news).findViewById(R.id.news_title);
		assertEquals("Valentine Mode is here", title.getText());
		news.performItemClick(null, 0, 0);
		Intent view = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://news.example/valentine-mode", view.getDataString());
	}

	@Test
	public void moreGamesRowGoesThroughUrlSpanHandleServiceToTheMarket() throws Exception {
		ListView games = list(1, R.id.more_games_list);
		// Footer views count as adapter items, so they are subtracted to leave the three game
		// rows.
		assertEquals(3, games.getAdapter().getCount() - games.getFooterViewsCount());
		// Position 1 counts from 0, so this clicks the second game.
		games.performItemClick(null, 1, 1);
		List<Intent> started = shadowOf(app()).getAllStartedServices();
		// The most recently started service is taken to be the one this click started.
		Intent link = started.get(started.size() - 1);
		assertEquals(UrlSpanHandleService.class.getName(), link.getComponent().getClassName());
		assertEquals("market://details?id=com.example.games.fruitstorm", link.getDataString());
		assertEquals("market://details?id=com.example.games.fruitstorm", market(link));
	}

	@Test
	public void urlSpanHandleServiceTurnsMarketLinksIntoTheMarketsOwn() {
		// A market link by name becomes a market search on that name, while an apppack link passes
		// through unchanged.
		assertEquals("market://search?q=Heart%20Pop",
				market(new Intent().setData(Uri.parse("mobotap://market/details?name=Heart%20Pop"))));
		assertEquals("mobotap://apppack/details?id=7",
				market(new Intent().setData(Uri.parse("mobotap://apppack/details?id=7"))));
	}

	/** Signs in, opens News from the dashboard's target and picks the tab; its list once loaded. */
	private static ListView list(int tab, int listId) throws Exception {
		signInDevice();
		NewsTabsActivity tabs = Robolectric.setupActivity(NewsTabsActivity.class);
		((TabController) tabs.findViewById(R.id.tab_controller)).getTabItemAtIndex(tab).performClick();
		// The list is read from the tab's own activity, which the LocalActivityManager hosts, not
		// from the tabs screen.
		final ListView list = (ListView) tabs.getLocalActivityManager().getCurrentActivity().findViewById(listId);
		// A non-null adapter is taken as the sign that the tab's list has loaded.
		idleUntil(() -> list.getAdapter() != null);
		return list;
	}

	/** Runs UrlSpanHandleService on the link: the market intent it sends; it stops itself. */
	private static String market(Intent link) {
		// startCommand(0, 1) hands the link intent to the service with flags 0 and start id 1.
		ServiceController<UrlSpanHandleService> service = Robolectric.buildService(UrlSpanHandleService.class, link)
				.create().startCommand(0, 1);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		Intent market = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		return market.getDataString();
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
