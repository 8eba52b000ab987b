/*
 * Serializable holder for one awarded badge: its ID, its title and the time it was assigned, all
 * kept as strings, plus a flag for whether it should animate. The camel-case and underscore
 * accessor pairs read and write the same two fields, so either naming can be used.
 */
package com.synodor.rewardsbadge;

import java.io.Serializable;

public class AccountRewardsData implements Serializable {

    private String award_id;
    private String award_title;
    private String assigned_timestamp;
    /**
     * Starts false, so a new instance does not animate until setAnimate(true) is called.
     */
    private boolean isAnimate = false;

    public String getAwardId() {
        return award_id;
    }

    public void setAwardId(String award_id) {
        this.award_id = award_id;
    }

    public String getAwardTitle() {
        return award_title;
    }

    public void setAwardTitle(String award_title) {
        this.award_title = award_title;
    }

    public String getAward_id() {
        return award_id;
    }

    public void setAward_id(String award_id) {
        this.award_id = award_id;
    }

    public String getAward_title() {
        return award_title;
    }

    public void setAward_title(String award_title) {
        this.award_title = award_title;
    }

    public String getAssigned_timestamp() {
        return assigned_timestamp;
    }

    public void setAssigned_timestamp(String assigned_timestamp) {
        this.assigned_timestamp = assigned_timestamp;
    }

    public boolean isAnimate() {
        return isAnimate;
    }

    public void setAnimate(boolean animate) {
        isAnimate = animate;
    }
}
