// Stand-in for GeTui's push SDK (not served): the members the push plug-in calls.
// Nothing reaches GeTui's servers: the manager keeps the state it is given and answers from it.
package com.igexin.sdk;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private String clientId = "";
    private boolean pushOn;
    private final Set<String> aliases = new HashSet<>();
    private final Set<String> tags = new HashSet<>();
    private int silentBeginHour;
    private int silentDuration;
    private int badgeNum;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Starts the SDK; it then has a client id and push is on. */
    public synchronized void initialize(Context context) {
        if (clientId.isEmpty()) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            pushOn = true;
        }
    }

    private boolean started() {
        return !clientId.isEmpty();
    }

    public String getClientid(Context context) {
        return clientId;
    }

    public boolean bindAlias(Context context, String alias) {
        if (!started() || alias == null || alias.isEmpty()) {
            return false;
        }
        aliases.add(alias);
        return true;
    }

    /** isSelf: unbind from this device only; either way this device is the only one here. */
    public boolean unBindAlias(Context context, String alias, boolean isSelf) {
        return started() && aliases.remove(alias);
    }

    public boolean isPushTurnedOn(Context context) {
        return pushOn;
    }

    public void turnOnPush(Context context) {
        pushOn = started();
    }

    public void turnOffPush(Context context) {
        pushOn = false;
    }

    /** 0 when the tags are set; 1 when the SDK has not started. */
    public int setTag(Context context, Tag[] tagList, String sn) {
        if (!started()) {
            return 1;
        }
        tags.clear();
        for (Tag tag : tagList) {
            tags.add(tag.getName());
        }
        return 0;
    }

    /** beginHour 0 to 23, duration 0 to 23 hours. */
    public boolean setSilentTime(Context context, int beginHour, int duration) {
        if (!started() || beginHour < 0 || beginHour > 23 || duration < 0 || duration > 23) {
            return false;
        }
        silentBeginHour = beginHour;
        silentDuration = duration;
        return true;
    }

    public boolean setHwBadgeNum(Context context, int num) {
        badgeNum = num;
        return true;
    }

    public boolean setOPPOBadgeNum(Context context, int num) {
        badgeNum = num;
        return true;
    }

    public boolean setVivoAppBadgeNum(Context context, int num) {
        badgeNum = num;
        return true;
    }

    public int getBadgeNum() {
        return badgeNum;
    }
}
