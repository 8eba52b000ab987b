/*
 * Response model that Gson fills with three lists of AnalyticTerm entries: users, groups and a
 * users ranking.
 */
package com.synodor.android.model.resource;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class    AnalyticResponse extends ConvoObject {

    private List<AnalyticTerm> users;

    public List<AnalyticTerm> getUsers() {
        return users;
    }

    public void setUsers(List<AnalyticTerm> users) {
        this.users = users;
    }

    public List<AnalyticTerm> getGroups() {
        return groups;
    }

    public void setGroups(List<AnalyticTerm> groups) {
        this.groups = groups;
    }

    private List<AnalyticTerm> groups;

    /**
     * Only this list is read from a key that differs from its field name, users_ranking; users and
     * groups have no annotation and follow Gson's field naming.
     */
    @SerializedName("users_ranking")
    private List<AnalyticTerm> usersRanking;

    public List<AnalyticTerm> getUsersRanking() {
        return usersRanking;
    }

    public void setUsersRanking(List<AnalyticTerm> usersRanking) {
        this.usersRanking = usersRanking;
    }
}
