package com.synodor.android.model;

import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.user.User;
import java.util.List;

/**
 * A user's profile as GET rest:user returns it.
 */
public class GetUserInfoResponse extends ConvoObject {
    @SerializedName("user_id")
    private String user_id;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("email")
    private String email;
    @SerializedName("designation")
    private String designation;
    @SerializedName("about_me")
    private String aboutMe;
    @SerializedName("phone_no")
    private String phoneNo;
    @SerializedName("email_verified")
    private int email_verified;
    @SerializedName("phone_verified")
    private int phone_verified;
    @SerializedName("show_email")
    private boolean show_email;
    @SerializedName("show_phone")
    private boolean show_phone;
    @SerializedName("details")
    private Detail details;
    @SerializedName("profile_note")
    private Note profileNote;
    @SerializedName("deletable")
    private String deletable;

    /** "1" when this user may be removed by the viewer. */
    public String getDeletable() {
        return deletable;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public int getEmail_verified() {
        return email_verified;
    }

    public void setEmail_verified(int email_verified) {
        this.email_verified = email_verified;
    }

    public int getPhone_verified() {
        return phone_verified;
    }

    public void setPhone_verified(int phone_verified) {
        this.phone_verified = phone_verified;
    }

    public boolean isShow_email() {
        return show_email;
    }

    public void setShow_email(boolean show_email) {
        this.show_email = show_email;
    }

    public boolean isShow_phone() {
        return show_phone;
    }

    public void setShow_phone(boolean show_phone) {
        this.show_phone = show_phone;
    }

    public Detail getDetails() {
        return details;
    }

    public void setDetails(Detail details) {
        this.details = details;
    }

    public Note getProfileNote() {
        return profileNote;
    }

    public void setProfileNote(Note profileNote) {
        this.profileNote = profileNote;
    }

    public static class Detail {
        @SerializedName("groups")
        private List<Group> groups;
        @SerializedName("users")
        private List<User> users;
        @SerializedName("tags")
        private List<Tag> tags;
        private transient List<Group> privateGroups;
        private transient List<Group> publicGroups;

        public void setPrivatePublicGroups(List<Group> privateGroups, List<Group> publicGroups) {
            this.privateGroups = privateGroups;
            this.publicGroups = publicGroups;
        }

        public List<Group> getGroups() {
            return groups;
        }

        public void setGroups(List<Group> groups) {
            this.groups = groups;
        }

        public List<User> getUsers() {
            return users;
        }

        public void setUsers(List<User> users) {
            this.users = users;
        }

        public List<Tag> getTags() {
            return tags;
        }

        public void setTags(List<Tag> tags) {
            this.tags = tags;
        }

        public List<Group> getPrivateGroups() {
            return privateGroups;
        }

        public void setPrivateGroups(List<Group> privateGroups) {
            this.privateGroups = privateGroups;
        }

        public List<Group> getPublicGroups() {
            return publicGroups;
        }

        public void setPublicGroups(List<Group> publicGroups) {
            this.publicGroups = publicGroups;
        }

        public static class Tag {
            @SerializedName("term")
            private String term;

            public String getTerm() {
                return term;
            }

            public void setTerm(String term) {
                this.term = term;
            }
        }
    }

    public static class Note {
        @SerializedName("note_id")
        private String noteId;
        @SerializedName("file_id")
        private String fileId;

        public String getNoteId() {
            return noteId;
        }

        public void setNoteId(String noteId) {
            this.noteId = noteId;
        }

        public String getFileId() {
            return fileId;
        }

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }
    }
}
