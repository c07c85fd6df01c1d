/*
 * Drives the search flow end to end in Robolectric: a tap on the main screen's navigation bar
 * opens the search tab, its search control starts the entrance screen, and a query there starts
 * the results screen, which can search again in place. The static helpers openEntrance, search,
 * history, rows and results read views and adapters so each test can assert on the names and
 * keywords a user would see. The history tests expect keywords saved by one entrance or results
 * screen to reappear in a newly opened entrance, and to be gone after a clear.
 */
package com.example.netease.wyxh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netease.wyxh.MarketTestCase;
import com.example.netease.wyxh.R;
import com.example.netease.wyxh.model.SimpleKeywordModel;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchTest extends MarketTestCase {

    @Test
    public void searchFromTheSearchTabListsOnlyMatchingApps() {
        // Clicking child 3 of naviBar switches main.current to the fragment whose view holds the
        // search grids read below; openEntrance repeats the same tap.
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ((LinearLayout) main.findViewById(R.id.naviBar)).getChildAt(3).performClick();
        View index = main.current.getView();
        AdapterView<?> hotApps = index.findViewById(R.id.search_hot_keyword_grid);
        AdapterView<?> keywordApps = index.findViewById(R.id.search_hot_grid);
        // Only the hotApps adapter is awaited, and keywordApps is read straight after, so both
        // grids are expected to be filled by the same load.
        waitFor(() -> hotApps.getAdapter() != null);
        assertEquals("微聊", names(hotApps.getAdapter()).get(0));
        assertEquals("天天音乐", names(keywordApps.getAdapter()).get(0));
        // performClick returns true only when a click listener ran; the null next-started-activity
        // check then shows that both more controls act without starting a screen.
        assertTrue(index.findViewById(R.id.more_search_hot_app).performClick());
        assertTrue(index.findViewById(R.id.more_search_keyword).performClick());
        assertNull(shadowOf(main).getNextStartedActivity());

        index.findViewById(R.id.search).performClick();
        SearchEntranceActivity_ entrance = next(main, SearchEntranceActivity_.class);
        AdapterView<?> recommended = entrance.findViewById(R.id.recommend_app_grid);
        ListView hints = entrance.findViewById(R.id.search_lv_tips);
        // The entrance screen fills two lists, so both are awaited before the counts 6 and 8 are
        // read; otherwise one list could still be loading.
        waitFor(() -> recommended.getAdapter() != null && hints.getCount() > 0);
        assertEquals(6, recommended.getCount());
        assertEquals("音乐", hints.getItemAtPosition(0));
        assertEquals(8, hints.getCount());

        search(entrance, "相机");
        // results waits for the loading bar to hide before reading names, so this compares the
        // complete answer for 相机.
        assertEquals(Arrays.asList("美颜相机", "全景相机"), results(next(entrance, SearchListActivity_.class)));
    }

    @Test
    public void historyHoldsEachKeywordOnceSurvivesReopeningAndIsCleared() {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        SearchEntranceActivity_ entrance = openEntrance(main);
        search(entrance, "相机");
        ListView hints = entrance.findViewById(R.id.search_lv_tips);
        waitFor(() -> hints.getCount() > 0);
        hints.performItemClick(null, 1, 1); // the hint 相机: the same keyword again
        AdapterView<?> recommended = entrance.findViewById(R.id.recommend_app_grid);
        waitFor(() -> recommended.getAdapter() != null);
        String app = names(recommended.getAdapter()).get(0);
        // Tapping the first recommended app also records it in history, so history reads [相机,
        // app]: repeating 相机 through the hint adds no second entry.
        recommended.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("相机", app), history(entrance));
        assertEquals(View.VISIBLE, entrance.findViewById(R.id.clear_search_histroy_layout).getVisibility());
        // The app tap started a results screen; searching 大师 from it must add a third keyword,
        // which the reopened entrance checks below.
        SearchListActivity_ list = next(entrance, SearchListActivity_.class);
        search(list, "大师");

        // A new entrance is built through the main screen, so its history is read fresh rather
        // than from the first entrance's adapter.
        SearchEntranceActivity_ reopened = openEntrance(main);
        assertEquals(Arrays.asList("相机", app, "大师"), history(reopened));
        reopened.findViewById(R.id.clear_search_histroy_layout).performClick();
        assertEquals(0, history(reopened).size());
        assertEquals(View.GONE, reopened.findViewById(R.id.clear_search_histroy_layout).getVisibility());
        // A third entrance checks that the clear emptied the saved history and not just the list
        // on screen.
        SearchEntranceActivity_ again = openEntrance(main);
        assertEquals(0, history(again).size());
        assertEquals(View.GONE, again.findViewById(R.id.clear_search_histroy_layout).getVisibility());
    }

    @Test
    public void resultsScreenSearchesAgainAndKeepsItsRowsPastTheLastPage() {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        SearchEntranceActivity_ entrance = openEntrance(main);
        search(entrance, "相机");
        SearchListActivity_ list = next(entrance, SearchListActivity_.class);
        results(list);
        // rows inflates each row and reads the text in soft_name, while results goes through names
        // on the adapter, so both the data and the shown text are checked.
        assertEquals(Arrays.asList("美颜相机", "全景相机"), rows(list));

        search(list, "大师");
        AdapterView<?> grid = list.findViewById(R.id.main_lv_search_results);
        // The second search reuses the same grid; waiting for a count of 3 keeps the two earlier
        // 相机 rows from being read.
        waitFor(() -> grid.getCount() == 3);
        assertEquals(Arrays.asList("极速清理大师", "邮箱大师", "台球大师"), rows(list));
        // Pulling up, with false, past the last page must leave the three rows unchanged, neither
        // cleared nor repeated.
        pull(list.findViewById(R.id.more_lv_search_results), false);
        assertEquals(Arrays.asList("极速清理大师", "邮箱大师", "台球大师"), rows(list));

        // A query with no matches empties the grid while the network error view stays hidden, so
        // an empty answer is not shown as a failure.
        search(list, "没有这个");
        waitFor(() -> grid.getCount() == 0);
        assertEquals(View.GONE, list.findViewById(R.id.netWorkError).getVisibility());
    }

    @Test
    public void clearingHistoryAlsoDropsKeywordsTheResultsScreenSaved() {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        SearchEntranceActivity_ entrance = openEntrance(main);
        search(entrance, "相机");
        search(next(entrance, SearchListActivity_.class), "大师");
        entrance.findViewById(R.id.clear_search_histroy_layout).performClick();
        assertEquals(0, history(openEntrance(main)).size());
    }

    @Test
    public void aSearchThatWorksAfterAFailedOneHidesTheError() {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        SearchEntranceActivity_ entrance = openEntrance(main);
        System.setProperty("http.proxyPort", "1"); // requests fail from here
        search(entrance, "相机");
        SearchListActivity_ list = next(entrance, SearchListActivity_.class);
        View error = list.findViewById(R.id.netWorkError);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        server.useAsProxy();
        search(list, "相机");
        assertEquals(Arrays.asList("美颜相机", "全景相机"), results(list));
        assertEquals(View.GONE, error.getVisibility());
    }

    /**
     * Each call builds a new SearchEntranceActivity_ from the same main screen, repeating the tab
     * tap and then the search tap.
     */
    static SearchEntranceActivity_ openEntrance(MainActivity_ main) {
        ((LinearLayout) main.findViewById(R.id.naviBar)).getChildAt(3).performClick();
        main.current.getView().findViewById(R.id.search).performClick();
        return next(main, SearchEntranceActivity_.class);
    }

    static List<String> history(SearchEntranceActivity_ entrance) {
        // The entrance shows its history in main_lv_search_results; every item is cast to
        // SimpleKeywordModel, so any other item type there throws ClassCastException.
        Adapter adapter = ((AdapterView<?>) entrance.findViewById(R.id.main_lv_search_results)).getAdapter();
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            list.add(((SimpleKeywordModel) adapter.getItem(i)).getKeyword());
        }
        return list;
    }

    /** The names the result rows show. */
    static List<String> rows(SearchListActivity_ list) {
        AdapterView<?> grid = list.findViewById(R.id.main_lv_search_results);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getCount(); i++) {
            // Passing a null convertView makes the adapter build a new row for every position, so
            // an earlier row is never reused for a later one.
            View row = grid.getAdapter().getView(i, null, grid);
            names.add(((TextView) row.findViewById(R.id.soft_name)).getText().toString());
        }
        return names;
    }

    /** Types the text in the screen's search box and presses its search button. */
    static void search(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.search_et_input)).setText(text);
        screen.findViewById(R.id.search_btn_enter).performClick();
    }

    static List<String> results(SearchListActivity_ list) {
        AdapterView<?> grid = list.findViewById(R.id.main_lv_search_results);
        // The adapter is read only once loadingBar is GONE, which marks the end of the request.
        waitFor(() -> list.findViewById(R.id.loadingBar).getVisibility() == View.GONE);
        return names(grid.getAdapter());
    }

}
