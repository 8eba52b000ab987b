package com.synodor.android.model.group;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Accepts or rejects join requests (updateGroupJoinRequestsStatus).
 */
public class GroupJoinStatusUpdateRequest extends GroupRequestBase {
    @SerializedName("requests")
    private List<Request> requests;

    public List<Request> getRequests() {
        return requests;
    }

    public void setRequests(List<Request> requests) {
        this.requests = requests;
    }

    public static class Request {
        @SerializedName("user_id")
        private String userId;
        @SerializedName("status")
        private String status;
        @SerializedName("group_id")
        private String groupId;

        public Request(String userId, String status, String groupId) {
            this.userId = userId;
            this.status = status;
            this.groupId = groupId;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }
    }
}
