// Stand-in for Play Games (v1 clients). The game's achievements are the system property
// "gms.games.achievements" ("id=totalSteps,..."; 0 steps makes a standard achievement). Progress and
// best scores are kept in memory per player; each screen is an intent the game starts for result.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Games {
    public static final String ACHIEVEMENTS_PROPERTY = "gms.games.achievements";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboard_id";

    /** Steps by "playerId/achievementId". */
    public static final Map<String, Integer> achievementSteps = new ConcurrentHashMap<>();
    /** Unlocked "playerId/achievementId". */
    public static final Set<String> unlockedAchievements = ConcurrentHashMap.newKeySet();
    /** Best score by "playerId/leaderboardId". */
    public static final Map<String, Long> bestScores = new ConcurrentHashMap<>();

    public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) {
        return new GamesClient();
    }

    public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) {
        return new PlayersClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        return new AchievementsClient(account.getId());
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient(account.getId());
    }

    public static VideosClient getVideosClient(Activity activity, GoogleSignInAccount account) {
        return new VideosClient();
    }

    private static int totalSteps(String achievementId) {
        for (String entry : System.getProperty(ACHIEVEMENTS_PROPERTY, "").split(",")) {
            String[] idAndSteps = entry.trim().split("=");
            if (idAndSteps.length == 2 && idAndSteps[0].equals(achievementId)) {
                return Integer.parseInt(idAndSteps[1]);
            }
        }
        return -1;
    }

    public static class PlayersClient {
        /**
         * The player is made without the account, so it does not depend on who signed in, unlike
         * Play Games, which returns the signed-in player.
         */
        public Task<Player> getCurrentPlayer() {
            return Task.forResult(new Player());
        }
    }

    public static class AchievementsClient {
        private final String mPlayerId;

        AchievementsClient(String playerId) {
            mPlayerId = playerId;
        }

        /**
         * forceReload is ignored; each load rebuilds the list from the property and the stored
         * progress, with no cache to bypass.
         */
        public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
            List<Achievement> achievements = new ArrayList<>();
            for (String entry : System.getProperty(ACHIEVEMENTS_PROPERTY, "").split(",")) {
                String id = entry.split("=")[0].trim();
                if (!id.isEmpty()) {
                    String key = mPlayerId + "/" + id;
                    Integer steps = achievementSteps.get(key);
                    achievements.add(new Achievement(id, totalSteps(id), steps == null ? 0 : steps, unlockedAchievements.contains(key)));
                }
            }
            return Task.forResult(new AnnotatedData<>(new AchievementBuffer(achievements)));
        }

        /** Raises the steps to at least the given count; reaching the total unlocks. */
        public void setSteps(String achievementId, int steps) {
            int total = totalSteps(achievementId);
            if (total > 0) {
                int reached = achievementSteps.merge(mPlayerId + "/" + achievementId, Math.min(steps, total), Math::max);
                if (reached == total) {
                    unlockedAchievements.add(mPlayerId + "/" + achievementId);
                }
            }
        }

        public void unlock(String achievementId) {
            if (totalSteps(achievementId) >= 0) {
                unlockedAchievements.add(mPlayerId + "/" + achievementId);
            }
        }

        public Task<Intent> getAchievementsIntent() {
            return Task.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
        }
    }

    public static class LeaderboardsClient {
        private final String mPlayerId;

        LeaderboardsClient(String playerId) {
            mPlayerId = playerId;
        }

        public void submitScore(String leaderboardId, long score) {
            // The higher score is always kept, whatever the leaderboard's order; Play Games
            // leaderboards can also rank lower scores first.
            bestScores.merge(mPlayerId + "/" + leaderboardId, score, Math::max);
        }

        public Task<Intent> getLeaderboardIntent(String leaderboardId) {
            return Task.forResult(new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra(EXTRA_LEADERBOARD_ID, leaderboardId));
        }

        public Task<Intent> getAllLeaderboardsIntent() {
            return Task.forResult(new Intent("com.google.android.gms.games.SHOW_ALL_LEADERBOARDS"));
        }
    }

    public static class VideosClient {
        public Task<Intent> getCaptureOverlayIntent() {
            return Task.forResult(new Intent("com.google.android.gms.games.SHOW_CAPTURE_OVERLAY"));
        }
    }
}
