/*
 * Tests of the comment screen against the MarketServer, reaching it through AppDetailTest's static
 * openDetail, signIn and openComments helpers. They cover posting a comment with a like choice,
 * the 140-character limit and its counter, asking again for a page after a failed pull-up, and
 * switching the screen to another app through onNewIntent.
 */
package com.example.netease.wyxh.activity;

import static com.example.netease.wyxh.activity.AppDetailTest.openComments;
import static com.example.netease.wyxh.activity.AppDetailTest.openDetail;
import static com.example.netease.wyxh.activity.AppDetailTest.signIn;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.example.netease.wyxh.MarketTestCase;
import com.example.netease.wyxh.R;
import com.example.netease.wyxh.model.CommentModel;
import com.example.netease.wyxh.model.SimpleAppModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CommentTest extends MarketTestCase {

    @Test
    public void commentWithDislikeFromCommentScreenComesBackFromServer() {
        AppDetailActivity_ detail = openDetail(2);
        signIn(detail);
        CommentActivity_ screen = openComments(detail);
        // Like then dislike: the last choice wins, so the stored comment has is_like -1.
        screen.findViewById(R.id.like_layout).performClick();
        screen.findViewById(R.id.dislike_layout).performClick();
        screen.edit.setText("不太好用");
        screen.findViewById(R.id.btn_comment).performClick();
        assertEquals("", screen.edit.getText().toString());
        // Going back and reopening the list from the detail page loads it afresh, so the top row
        // is what the server stored.
        screen.findViewById(R.id.back).performClick();

        CommentModel top = (CommentModel) openComments(detail).commentAdapter.getItem(0);
        assertEquals("不太好用", top.getContent());
        assertEquals("QQ用户", top.getUser().getNickname());
        assertEquals(-1, top.getIs_like());
    }

    @Test
    public void commentScreenRefusesEmptyAndOver140Characters() {
        AppDetailActivity_ detail = openDetail(2);
        signIn(detail);
        CommentActivity_ screen = openComments(detail);
        int shown = screen.commentAdapter.getCount();
        // The counter shows 140 minus the length: 139 characters give 1, 141 give -1 and exactly
        // 140 give 0. It is gray while above zero and red at zero or below.
        String s139 = new String(new char[139]).replace('\0', '好');

        screen.edit.setText(s139);
        assertEquals("1", screen.text_length.getText().toString());
        assertEquals(0xff888888, screen.text_length.getCurrentTextColor());

        screen.edit.setText(s139 + "好好");
        assertEquals("-1", screen.text_length.getText().toString());
        assertEquals(0xffff0000, screen.text_length.getCurrentTextColor());
        screen.findViewById(R.id.btn_comment).performClick();
        assertEquals("评论不能超过140个字", ShadowToast.getTextOfLatestToast());
        // A rejected comment stays in the box, all 141 characters of it.
        assertEquals(141, screen.edit.length());

        screen.edit.setText("");
        screen.findViewById(R.id.btn_comment).performClick();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        // Neither rejected send added a row.
        assertEquals(shown, screen.commentAdapter.getCount());

        screen.edit.setText(s139 + "好");
        assertEquals("0", screen.text_length.getText().toString());
        assertEquals(0xffff0000, screen.text_length.getCurrentTextColor());
        screen.findViewById(R.id.btn_comment).performClick();
        // Exactly 140 characters is accepted, and the new comment is shown at the top of the list.
        assertEquals(shown + 1, screen.commentAdapter.getCount());
        assertEquals(s139 + "好", ((CommentModel) screen.commentAdapter.getItem(0)).getContent());
    }

    @Test
    public void aFailedPullUpIsAskedAgainAndAnotherAppStartsFromItsFirstPage() {
        CommentActivity_ screen = openComments(openDetail(0));
        assertEquals(10, screen.commentAdapter.getCount());
        // The first pull-up fails; after useAsProxy the second pull loads the same second page, 10
        // plus 2 gives 12, so the failed page was asked for again and not skipped.
        System.setProperty("http.proxyPort", "1"); // the next request fails
        pull(screen.listView, false);
        server.useAsProxy();
        pull(screen.listView, false);
        assertEquals(12, screen.commentAdapter.getCount());

        SimpleAppModel music = new SimpleAppModel();
        music.setApp_id(6);
        music.setApp_name("天天音乐");
        // Another app's intent replaces the list rather than appending to it: the app with id 6
        // has 2 comments, and waitFor covers the asynchronous reload.
        screen.onNewIntent(new Intent().putExtra("app", music));
        waitFor(() -> screen.commentAdapter.getCount() == 2);
    }
}
