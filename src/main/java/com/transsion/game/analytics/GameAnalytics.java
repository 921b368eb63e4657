/*
 * Holds one process-wide analytics instance. init builds it, and the constructor creates a random
 * session id and hands an InitTask to TaskExecutor, which fills appKey and channel later. tracker
 * reads that instance to tag each custom event with the app key and session.
 */
package com.transsion.game.analytics;

import android.content.Context;
import android.os.Bundle;

import com.transsion.athenacust.AthenaCust;

import java.util.UUID;

public class GameAnalytics {

    private static volatile GameAnalytics instance;

    Context context;

    /**
     * Null until InitTask has loaded it; volatile so tracker sees the value written by the task.
     */
    volatile String appKey;

    volatile String channel;

    String sessionId;

    private GameAnalytics(Builder builder) {
        context = builder.context;
        sessionId = UUID.randomUUID().toString();
        TaskExecutor.execute(new InitTask(this, builder));
    }

    public static GameAnalytics getInstance() {
        if (instance == null) {
            throw new NullPointerException("You should invoke the init method first!");
        }
        return instance;
    }

    /**
     * Each call replaces the instance, so it gets a new session id and starts another InitTask.
     */
    public static void init(Builder builder) {
        instance = new GameAnalytics(builder);
    }

    public static void tracker(String action, String param1, String param2) {
        Bundle bundle = new Bundle();
        bundle.putString("appkey", getInstance().appKey);
        bundle.putString("session", getInstance().sessionId);
        bundle.putString("param1", param1);
        bundle.putString("param2", param2);
        bundle.putString("action", action);
        // Each event goes out through a fresh AthenaCust with a fixed name and id; until InitTask
        // finishes, appkey is sent as null.
        AthenaCust athenaCust = new AthenaCust("game_custom", 3622);
        athenaCust.trackCommon(bundle, null).submit();
    }

    public static class Builder {
        final Context context;
        boolean test;

        public Builder(Context context) {
            this.context = context;
        }

        private GameAnalytics build() {
            return new GameAnalytics(this);
        }

        public Builder setTest(boolean isTest) {
            test = isTest;
            return this;
        }

    }

}
