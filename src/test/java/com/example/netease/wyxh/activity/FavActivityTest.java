package com.example.netease.wyxh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netease.wyxh.MarketTestCase;
import com.example.netease.wyxh.R;
import com.example.netease.wyxh.model.SimpleAppModel;
import com.iappv.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class FavActivityTest extends MarketTestCase {

    @Before
    public void freshSelection() {
        // delApps and mIsEditState are static and would keep an earlier test's selection and edit
        // mode.
        FavActivity.delApps = new ArrayList<SimpleAppModel>();
        FavActivity.mIsEditState = false;
    }

    /** Saves a favourite row the way the app's storage holds them. */
    private static void save(int id, String name, String pkg) throws Exception {
        SimpleAppModel app = new SimpleAppModel();
        app.setApp_id(id);
        app.setApp_name(name);
        app.setApp_bid(pkg);
        DbUtils.create(RuntimeEnvironment.getApplication()).saveBindingId(app);
    }

    /** Favourites, opened from the main screen's profile tab. */
    private static FavActivity_ openFav() {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        main.findViewById(R.id.fav_btn).performClick();
        return next(main, FavActivity_.class);
    }

    /** The look of the detail page's favourite control. */
    private static String look(AppDetailActivity_ detail) {
        ImageView control = detail.findViewById(R.id.soft_collect);
        // Tells the looks apart by the resource the drawable was created from.
        int id = shadowOf(control.getDrawable()).getCreatedFromResId();
        return id == R.drawable.detail_collect_selected ? "selected" : "unselected";
    }

    /** Taps the detail page's favourite control; answers the toast and the look it leaves. */
    private static String tapFav(AppDetailActivity_ detail) {
        detail.findViewById(R.id.soft_collect).performClick();
        // For example "收藏成功 selected".
        return ShadowToast.getTextOfLatestToast() + " " + look(detail);
    }

    private static ListView list(FavActivity fav) {
        return ((PullToRefreshListView) fav.findViewById(R.id.pull_list_view)).getRefreshableView();
    }

    private static List<String> names(FavActivity fav) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list(fav).getAdapter().getCount(); i++) {
            names.add(((SimpleAppModel) list(fav).getAdapter().getItem(i)).getApp_name());
        }
        return names;
    }

    /** Row i as the list shows it (the adapter keeps one view per row and rebinds it). */
    private static View row(FavActivity fav, int i) {
        return list(fav).getAdapter().getView(i, null, list(fav));
    }

    /** The drawable of a row's selection mark. */
    private static int mark(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.favEditImg)).getDrawable()).getCreatedFromResId();
    }

    private static String text(FavActivity fav, int id) {
        return ((TextView) fav.findViewById(id)).getText().toString();
    }

    @Test
    public void detailPagesSaveAndUndoFavourites() {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        main.findViewById(R.id.fav_btn).performClick();
        FavActivity_ empty = next(main, FavActivity_.class);
        assertEquals(0, list(empty).getAdapter().getCount());
        // With nothing saved, the loading bar is still hidden.
        assertEquals(View.GONE, empty.findViewById(R.id.loadingBar).getVisibility());

        for (int position = 0; position < 2; position++) {
            AppDetailActivity_ detail = AppDetailTest.openDetail(main, position);
            assertEquals("unselected", look(detail));
            assertEquals("收藏成功 selected", tapFav(detail));
            // going back ends the page, and with it its part in the event bus
            EventBus.getDefault().unregister(detail);
        }
        main.findViewById(R.id.fav_btn).performClick();
        ActivityController<FavActivity_> screen = Robolectric.buildActivity(FavActivity_.class,
                shadowOf(main).getNextStartedActivity()).setup();
        FavActivity_ fav = screen.get();
        List<String> both = names(fav);
        assertEquals(2, both.size());
        // A pull-up adds no rows, because the list already holds everything saved.
        pull((PullToRefreshListView) fav.findViewById(R.id.pull_list_view), false);
        assertEquals(both, names(fav));

        // opened from the list, the detail shows the app as a favourite and can undo it
        row(fav, 0).performClick();
        AppDetailActivity_ detail = next(fav, AppDetailActivity_.class);
        assertEquals("selected", look(detail));
        // The favourites screen is stopped while the detail is in front. Its restart reloads the
        // store and drops the undone favourite.
        screen.pause().stop();
        assertEquals("已取消收藏 unselected", tapFav(detail));
        screen.restart().start().resume();
        assertEquals(both.subList(1, 2), names(fav));
    }

    @Test
    public void editSelectAllAndDelete() throws Exception {
        // Rows are listed in saving order, so row 1 is 天天音乐.
        save(1, "极速清理大师", "com.example.cleaner");
        save(6, "天天音乐", "com.example.music");
        save(2, "安全手机管家", "com.example.guard");
        FavActivity_ fav = openFav();
        View bottom = fav.findViewById(R.id.bottom_area);

        // edit mode shows the selection marks and the bottom bar; back leaves it first
        fav.findViewById(R.id.edit_button).performClick();
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals("完成", text(fav, R.id.edit_button));
        assertEquals(View.VISIBLE, row(fav, 1).findViewById(R.id.favEditImg).getVisibility());
        // Back in edit mode only leaves edit mode and does not end the screen.
        fav.onBackPressed();
        assertFalse(fav.isFinishing());
        assertEquals(View.GONE, bottom.getVisibility());
        assertEquals(View.GONE, row(fav, 1).findViewById(R.id.favEditImg).getVisibility());

        // select all, then unselect all
        fav.findViewById(R.id.edit_button).performClick();
        fav.findViewById(R.id.btn_all_select).performClick();
        assertEquals(3, FavActivity.delApps.size());
        assertEquals("取消全选", text(fav, R.id.btn_all_select));
        fav.findViewById(R.id.btn_all_select).performClick();
        assertTrue(FavActivity.delApps.isEmpty());
        assertEquals("全选", text(fav, R.id.btn_all_select));

        // leaving edit mode after a select all: the next select all takes one tap
        fav.findViewById(R.id.btn_all_select).performClick();
        fav.findViewById(R.id.edit_button).performClick();
        // Leaving edit mode resets the button to 全选.
        assertEquals("全选", text(fav, R.id.btn_all_select));
        fav.findViewById(R.id.edit_button).performClick();
        fav.findViewById(R.id.btn_all_select).performClick();
        assertEquals(3, FavActivity.delApps.size());
        fav.findViewById(R.id.btn_all_select).performClick();

        // a tapped row, still marked when drawn again, is deleted from the list and the store,
        // and edit mode ends
        row(fav, 1).performClick();
        assertEquals(R.drawable.edit_selected, mark(row(fav, 1)));
        fav.findViewById(R.id.btn_del).performClick();
        assertEquals(List.of("极速清理大师", "安全手机管家"), names(fav));
        assertEquals(View.GONE, bottom.getVisibility());
        // A newly opened screen reads the same two rows back from the store.
        assertEquals(List.of("极速清理大师", "安全手机管家"), names(openFav()));

        // select all and delete empties the store
        fav.findViewById(R.id.edit_button).performClick();
        fav.findViewById(R.id.btn_all_select).performClick();
        fav.findViewById(R.id.btn_del).performClick();
        assertEquals(0, list(fav).getAdapter().getCount());
        assertEquals(0, DbUtils.create(fav).findAll(SimpleAppModel.class).size());
    }

    @Test
    public void savedRowsShowOfflineAndGoWhenRemovedElsewhere() throws Exception {
        save(1, "极速清理大师", "com.example.cleaner");
        // Offline, the saved rows still show and no network error appears.
        goOffline();
        ActivityController<FavActivity_> screen = Robolectric.buildActivity(FavActivity_.class).setup();
        FavActivity_ fav = screen.get();
        assertEquals(List.of("极速清理大师"), names(fav));
        assertEquals(View.GONE, fav.findViewById(R.id.netWorkError).getVisibility());

        // Rows deleted while the screen is paused are gone from the list once it resumes.
        screen.pause();
        DbUtils db = DbUtils.create(fav);
        db.deleteAll(db.findAll(SimpleAppModel.class));
        screen.resume();
        assertEquals(0, names(fav).size());
    }
}
