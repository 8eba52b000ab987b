package com.synodor.android.model;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.synodor.android.model.resource.feed.FeedRequestResponse;
import com.synodor.android.model.session.LoginData;
import com.synodor.android.model.session.LoginResponse;
import com.synodor.android.util.JSONParserUtils;

import org.junit.Test;

/**
 * The login and feed replies, read the way AppSessionManager and the feed code read them.
 */
public class ModelJsonTest {

    private final Gson gson = JSONParserUtils.getSpecialGsonParser();

    @Test
    public void loginReplyCarriesItsLoginData() {
        String reply = "{\"isLoggedIn\":\"1\",\"loginData\":\"{\\\"account_id\\\":\\\"acc1\\\",\\\"user\\\":{\\\"user_id\\\":\\\"u1\\\"}}\"}";
        LoginResponse response = gson.fromJson(gson.toJson(gson.fromJson(reply, LoginResponse.class)), LoginResponse.class);
        assertEquals("1", response.isLoggedIn);
        LoginData loginData = gson.fromJson(response.loginData, LoginData.class);
        assertEquals("acc1", loginData.getAccountId());
        assertEquals("u1", loginData.getUser().getUserId());
    }

    @Test
    public void feedReplyKeepsItemsAndTheirPath() {
        String reply = "{\"feed_items\":[{\"resource_id\":\"n1\",\"hierarchy\":[{\"created_by\":\"u1\",\"title\":\"Team\","
                + "\"type\":\"2\",\"uid\":\"g1\",\"searched_title\":\"\",\"version\":1}]}]}";
        FeedRequestResponse response = gson.fromJson(reply, FeedRequestResponse.class);
        assertEquals(1, response.getFeedItems().size());
        assertEquals("n1", response.getFeedItems().get(0).getResourceId());
        Hierarchy group = response.getFeedItems().get(0).getHierarchy().get(0);
        assertEquals("g1", group.getUid());
        assertEquals("Team", group.getTitle());
    }
}
