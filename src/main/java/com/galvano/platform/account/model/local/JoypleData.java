/*
 * Holds the logged-in user's user, profile, friends list and last search result in one
 * process-wide instance, read and written through plain getters and setters; clear empties all
 * four.
 */
package com.galvano.platform.account.model.local;

import com.galvano.platform.account.model.JoypleFriends;
import com.galvano.platform.account.model.JoypleFriendsInfo;
import com.galvano.platform.account.model.JoypleProfile;
import com.galvano.platform.account.model.JoypleUser;

import java.util.List;

/**
 * What the account part keeps in memory for the logged-in user.
 */
public class JoypleData {
    /**
     * The holder class is initialized only on the first getInstance call, so the single instance
     * is created lazily and once, by the JVM's class-initialization rules.
     */
    private static final class JoypleDataHolder {
        static final JoypleData INSTANCE = new JoypleData();
    }

    public static JoypleData getInstance() {
        return JoypleDataHolder.INSTANCE;
    }

    private JoypleUser mLocalUser;
    private JoypleProfile mProfile;
    private JoypleFriends mFriends;
    private List<JoypleFriendsInfo> mSearchedUsers;

    public JoypleUser getLocalUser() {
        return mLocalUser;
    }

    public void setLocalUser(JoypleUser localUser) {
        mLocalUser = localUser;
    }

    public JoypleProfile getProfile() {
        return mProfile;
    }

    public void setProfile(JoypleProfile profile) {
        mProfile = profile;
    }

    public JoypleFriends getFriends() {
        return mFriends;
    }

    public void setFriends(JoypleFriends friends) {
        mFriends = friends;
    }

    public List<JoypleFriendsInfo> getSearchedUsers() {
        return mSearchedUsers;
    }

    public void setSearchedUsers(List<JoypleFriendsInfo> searchedUsers) {
        mSearchedUsers = searchedUsers;
    }

    /**
     * Every cached field becomes null, so each getter returns null until its setter runs again.
     */
    public void clear() {
        mLocalUser = null;
        mProfile = null;
        mFriends = null;
        mSearchedUsers = null;
    }
}
