package com.cyviro.xfk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyviro.xfk.common.Define;
import com.cyviro.xfk.entity.AgentEntity;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 本地存储 (SharedPreferences "xfk"): the logged-in agent as JSON under "agent", its role names under
 * "agentRoles", each project's report model under "reportModel_" + projectId, the last update
 * check time under "lastCheckAppUpdateTime" and the debug server index under "debugIP".
 */
public class SharePreferenceUtil {
    private static final String AGENT = "agent";
    private static final String AGENT_ROLES = "agentRoles";
    private static final String REPORT_MODEL = "reportModel_";
    private static final String LAST_CHECK_APP_UPDATE_TIME = "lastCheckAppUpdateTime";
    private static final String DEBUG_IP = "debugIP";

    private final SharedPreferences sp;
    private final Gson gson = new Gson();

    public SharePreferenceUtil(Context context) {
        sp = context.getSharedPreferences("xfk", Context.MODE_PRIVATE);
    }

    /** The stored agent, or a new empty one (not logged in) when none is stored. */
    public AgentEntity getAgent() {
        String json = sp.getString(AGENT, null);
        return json == null ? new AgentEntity() : gson.fromJson(json, AgentEntity.class);
    }

    public void setAgent(AgentEntity agent) {
        sp.edit().putString(AGENT, gson.toJson(agent)).apply();
    }

    /** Replaces the stored role names. */
    public void setAgentRoles(List<String> roles) {
        sp.edit().putStringSet(AGENT_ROLES, new HashSet<String>(roles)).apply();
    }

    /** The stored role names. */
    public Set<String> getAgentRoles() {
        return sp.getStringSet(AGENT_ROLES, Collections.<String>emptySet());
    }

    /** Whether the agent has the role, e.g. "teamLeader" or "xmzy". */
    public boolean hasAgentRole(String role) {
        return getAgentRoles().contains(role);
    }

    /** The report model text saved for the project, or "" when none. */
    public String getReportModel(String projectId) {
        return sp.getString(REPORT_MODEL + projectId, "");
    }

    public void setReportModel(String projectId, String model) {
        sp.edit().putString(REPORT_MODEL + projectId, model).apply();
    }

    /** Milliseconds since 1970 as text, or "" before the first check. */
    public String getLastCheckAppUpdateTime() {
        return sp.getString(LAST_CHECK_APP_UPDATE_TIME, "");
    }

    public void setLastCheckAppUpdateTime(long time) {
        sp.edit().putString(LAST_CHECK_APP_UPDATE_TIME, String.valueOf(time)).apply();
    }

    /** The chosen debug server index, Define.IP until one is chosen. */
    public int GetDebugIP() {
        return sp.getInt(DEBUG_IP, Define.IP);
    }

    public void SetDebugIP(int ip) {
        sp.edit().putInt(DEBUG_IP, ip).apply();
    }
}
