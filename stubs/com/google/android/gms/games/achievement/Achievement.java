// Stand-in for a Play Games achievement as loaded for the signed-in player.
package com.google.android.gms.games.achievement;

public class Achievement {
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;

    private final String mId;
    private final int mTotalSteps;
    private final int mCurrentSteps;
    private final boolean mUnlocked;

    public Achievement(String id, int totalSteps, int currentSteps, boolean unlocked) {
        mId = id;
        mTotalSteps = totalSteps;
        mCurrentSteps = currentSteps;
        mUnlocked = unlocked;
    }

    public String getAchievementId() {
        return mId;
    }

    public int getType() {
        return mTotalSteps > 0 ? TYPE_INCREMENTAL : TYPE_STANDARD;
    }

    public int getCurrentSteps() {
        return mCurrentSteps;
    }

    public int getTotalSteps() {
        return mTotalSteps;
    }

    /**
     * This stub reports only unlocked or revealed, never the hidden state (2) that Play Games can
     * return for an achievement.
     */
    public int getState() {
        return mUnlocked ? STATE_UNLOCKED : STATE_REVEALED;
    }
}
