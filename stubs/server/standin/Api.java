/*
 * Stand-in backend, part two: the routes under /api/mobile/ on the api host (Define.URL_XINGFUKE).
 * Not the real service; see StandInServer.java. Every route takes the agent's "token" (query or
 * form) and answers ResultCode 3 when it is unknown. A role or customer the agent may not see
 * answers ResultCode 2, which the screens show as "no permission".
 */
package standin;

import static standin.StandInServer.DAY;
import static standin.StandInServer.agent;
import static standin.StandInServer.arr;
import static standin.StandInServer.bool;
import static standin.StandInServer.contains;
import static standin.StandInServer.fail;
import static standin.StandInServer.files;
import static standin.StandInServer.find;
import static standin.StandInServer.fmt;
import static standin.StandInServer.listOf;
import static standin.StandInServer.needLogin;
import static standin.StandInServer.nextId;
import static standin.StandInServer.ok;
import static standin.StandInServer.pageOf;
import static standin.StandInServer.s;
import static standin.StandInServer.settings;
import static standin.StandInServer.table;
import static standin.StandInServer.time;
import static standin.StandInServer.warn;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

final class Api {
    private interface Route {
        StandInServer.Reply run(StandInServer.Req r, JsonObject me);
    }

    private static final Map<String, Route> ROUTES = new HashMap<>();
    /** Title of the fee warning, which the app sends back as `sign` once the user confirms. */
    private static final String FEE_SIGN = "信息费确认";
    private static final String[] STATUS = {"", "待处理", "未上门", "已上门", "已签约", "已结佣", "终止"};

    static {
        String pc = "projectCommissionerService/";
        // lists: rowsDisplayed, pageNum, keyword, status, days, level, projectId, agentId (a sales
        // id), startTime, endTime, noFiling, noAllot, isMyFollowCustomer -> {total, list, customerTotalTitle}
        ROUTES.put(pc + "getCustomerList/v2", (r, me) -> customers(r, me, "xmzy", "local"));
        ROUTES.put(pc + "getTeamLeaderCustomerList", (r, me) -> customers(r, me, "teamLeader", "local"));
        ROUTES.put(pc + "getLivingCommissionerCustomerList", (r, me) -> customers(r, me, "ljzy", "living"));
        ROUTES.put(pc + "getOverSeaCommissionerCustomerList", (r, me) -> customers(r, me, "hwzy", "oversea"));
        ROUTES.put(pc + "getOutlandCommissionerCustomerList", (r, me) -> customers(r, me, "ydzy", "outland"));
        ROUTES.put(pc + "getProjectList.json", (r, me) -> projects(me, "xmzy", "local"));
        ROUTES.put(pc + "getTeamLeaderProjectList.json", (r, me) -> projects(me, "teamLeader", "local"));
        ROUTES.put(pc + "getOverseaLivingProjectList/living.json", (r, me) -> projects(me, "ljzy", "living"));
        ROUTES.put(pc + "getOverseaLivingProjectList/oversea.json", (r, me) -> projects(me, "hwzy", "oversea"));
        ROUTES.put(pc + "getOutlandProjectList.json", (r, me) -> projects(me, "ydzy", "outland"));
        ROUTES.put(pc + "getAgentProjectList", (r, me) -> sales(r, me, "xmzy"));
        ROUTES.put(pc + "getTeamLeaderAgentProjectList.json", (r, me) -> sales(r, me, "teamLeader"));
        // details: applyId -> HouseSaleserFollowEntity (with followList) plus salesList
        ROUTES.put(pc + "getCustomerDetail.json", (r, me) -> detail(r, me, "com", null));
        ROUTES.put(pc + "getTeamLeaderCustomerDetail.json", (r, me) -> detail(r, me, "leader", "local"));
        ROUTES.put(pc + "getLivingCommissionerCustomerDetail", (r, me) -> detail(r, me, "com", "living"));
        ROUTES.put(pc + "getOverSeaCommissionerCustomerDetail", (r, me) -> detail(r, me, "com", "oversea"));
        ROUTES.put(pc + "getOutlandCustomerDetail", (r, me) -> detail(r, me, "com", "outland"));
        ROUTES.put(pc + "submitCustomerOperating/v2.json", (r, me) -> follow(r, me, "com"));
        ROUTES.put(pc + "submitOverseaLivingCustomer", (r, me) -> follow(r, me, "abroad"));
        ROUTES.put(pc + "submitCustomerOperating/v3.json", Api::assign);
        ROUTES.put(pc + "getProjectCommissionerCustomerTagsV2", (r, me) -> tags(r, me, false));
        ROUTES.put(pc + "getProjectCommissionerCustomerGuideTags", (r, me) -> tags(r, me, true));
        ROUTES.put(pc + "saveProjectCommissionerCustomerTags", Api::saveTags);
        String ss = "salesService/";
        ROUTES.put(ss + "getProjectList.json", (r, me) -> salesProjects(me));
        // rowsDisplayed, pageNum, keyword, noFllow, status, days, level, projectId, startTime, endTime
        ROUTES.put(ss + "getCustomerList/v2.json", Api::salesCustomers);
        ROUTES.put(ss + "getCustomerDetail/v2", (r, me) -> detail(r, me, "sale", null));
        ROUTES.put(ss + "submitCustomerOperating/v2.json", (r, me) -> follow(r, me, "sale"));
        ROUTES.put(ss + "submitFollowRemind", Api::remind);
        ROUTES.put(ss + "getSaleCustomerTagsV2", (r, me) -> tags(r, me, false));
        ROUTES.put(ss + "getSaleCustomerGuideTagsV2", (r, me) -> tags(r, me, true));
        ROUTES.put(ss + "saveSaleCustomerTags", Api::saveTags);
        ROUTES.put("userRolesService/getUserRolesV3", (r, me) -> roles(me));
        ROUTES.put("deal/getDealInformation/v3", Api::dealInfo);
        ROUTES.put("deal/addOrUpdateDeal", Api::saveDeal);
        ROUTES.put("commonBussinuess/searchProjectCommissionersByApplyId", Api::commissioners);
        ROUTES.put("commonBussinuess/searchTuansByApplyId", Api::teams);
        ROUTES.put("commonBussinuess/searchTuanHouseTypeCommissionTypesByTuanId", Api::houseTypes);
        ROUTES.put("agentService/v4/updateApplyCustomerPhone", Api::phone);
        // SalerOutOfTimeListActivity: no parameter -> {total, list of TimeOutCustomerEntity}, one
        // row a project holding sales customers not followed for 7 days or more
        ROUTES.put("agentService/getMyOutApply", (r, me) -> outProjects(me));
        // projectId, days (7 or 15, default 7), keyword, rowsDisplayed, pageNum -> {total, list of SalerOutTimeEntity}
        ROUTES.put("agentService/getMyOutApply/search", Api::outSearch);
        // BindWeChatActivity: no parameter -> {total, list of BindWeChatEntity}
        ROUTES.put("agentService/getBindingAllWxList", (r, me) -> {
            JsonArray list = new JsonArray();
            for (JsonObject w : table("wechats")) if (id(me).equals(s(w, "agentId"))) list.add(w.deepCopy());
            return ok(listOf(list.size(), list));
        });
        // agentWxId -> Extend ""
        ROUTES.put("agentService/untyingWx", (r, me) -> table("wechats").removeIf(w -> id(me).equals(s(w, "agentId"))
                && s(w, "agentWxId").equals(r.get("agentWxId"))) ? ok("") : fail("未找到该微信绑定"));
        // no parameter -> {isBinding: 1 or 0}
        ROUTES.put("agentService/judgementBindingWxXfk", (r, me) -> {
            JsonObject o = new JsonObject();
            o.addProperty("isBinding", table("wechats").stream().anyMatch(w -> id(me).equals(s(w, "agentId"))) ? 1 : 0);
            return ok(o);
        });
        ROUTES.put("pushRegisterService/register", Api::register);
        String ft = "followTemplateService/";
        ROUTES.put(ft + "getMySelfAndPublicFollowTemplate.json", (r, me) -> {
            JsonObject o = new JsonObject();
            o.add("mySelfFollowTemplateList", templates(me, null));
            o.add("publicFollowTemplateList", templates(me, r.get("followTemplateType")));
            return ok(o);
        });
        ROUTES.put(ft + "getMySelfFollowTemplate.json", (r, me) -> ok(templates(me, null)));
        ROUTES.put(ft + "addOrUpdateFollowTemplate.json", Api::saveTemplate);
        ROUTES.put(ft + "deleteFollowTemplate.json", (r, me) -> {
            List<String> ids = ids(r.get("followTemplateIds"));
            return table("templates").removeIf(t -> mine(me, t) && ids.contains(s(t, "followTemplateId"))) ? ok("") : fail("模板不存在");
        });
        ROUTES.put(ft + "moveSortFollowTemplate.json", Api::sortTemplates);
    }

    private Api() {
    }

    static StandInServer.Reply route(StandInServer.Req r, String path) {
        Route route = ROUTES.get(path.endsWith("/") ? path.substring(0, path.length() - 1) : path);
        if (route == null) return null;
        JsonObject me = agent(r);
        return me == null ? needLogin() : route.run(r, me);
    }

    // ---------------------------------------------------------------- who sees what

    private static String id(JsonObject a) {
        return s(a, "agentId");
    }

    private static boolean has(JsonObject a, String role) {
        return contains(arr(a, "roles"), role);
    }

    private static boolean inProjects(JsonObject a, JsonObject c) {
        return contains(arr(a, "projectIds"), s(c, "projectId"));
    }

    private static String roleOf(String kind) {
        switch (kind) {
            case "living":
                return "ljzy";
            case "oversea":
                return "hwzy";
            case "outland":
                return "ydzy";
            default:
                return "xmzy";
        }
    }

    /** Commissioner side: the role for the customer's kind (a team leader for local ones) in one of the agent's projects. */
    private static boolean com(JsonObject me, JsonObject c) {
        return inProjects(me, c) && (has(me, roleOf(s(c, "kind"))) || "local".equals(s(c, "kind")) && has(me, "teamLeader"));
    }

    /** Sales side: the agent's own customers, or a team leader's local ones. */
    private static boolean sale(JsonObject me, JsonObject c) {
        return id(me).equals(s(c, "salesId")) || has(me, "teamLeader") && "local".equals(s(c, "kind")) && inProjects(me, c);
    }

    private static StandInServer.Reply noRole(String role) {
        return warn("很抱歉，您无" + s(settings.getAsJsonObject("roleNames"), role) + "权限");
    }

    private static JsonObject apply(StandInServer.Req r) {
        return find("customers", "applyId", r.get("applyId"));
    }

    // ---------------------------------------------------------------- customer views

    private static int status(JsonObject c) {
        if (bool(c, "ended")) return 6;
        if ("2".equals(s(c, "transcationStatus"))) return 5;
        if ("1".equals(s(c, "transcationStatus"))) return 4;
        if (s(c, "salesId").isEmpty() || "2".equals(s(c, "propertyDeveloperRecordStatus"))) return 1;
        return "1".equals(s(c, "customerVisitStatus")) ? 3 : 2;
    }

    /** Newest first; of two made in the same millisecond the later one comes first. */
    private static List<JsonObject> follows(JsonObject c) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject f : table("follows")) if (s(f, "applyId").equals(s(c, "applyId"))) out.add(0, f);
        out.sort((x, y) -> Long.compare(time(y), time(x)));
        return out;
    }

    private static void addFollow(JsonObject c, JsonObject me, String content, String category, String type, JsonArray pictures) {
        JsonObject f = new JsonObject();
        f.addProperty("followId", nextId("F"));
        f.addProperty("applyId", s(c, "applyId"));
        f.addProperty("content", content);
        f.addProperty("createUser", id(me));
        f.addProperty("followCategory", category);
        f.addProperty("followType", type);
        f.add("attachments", pictures);
        f.addProperty("time", System.currentTimeMillis());
        table("follows").add(f);
    }

    private static String realName(JsonObject a) {
        return s(a, "agentRealName");
    }

    /** One list row: the fields of ProjectSalerEntity, HouseSalerEntity and SalerOutTimeEntity. */
    private static JsonObject row(JsonObject c) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"applyId", "applyNo", "customerId", "customerName", "customerTel", "level", "projectId", "agentName",
                "agentTel", "sellerName", "sellerType", "salesId", "propertyDeveloperRecordStatus", "customerVisitStatus", "transcationStatus",
                "remindTime"}) {
            o.addProperty(k, s(c, k));
        }
        o.addProperty("isRemindTime", bool(c, "isRemindTime"));
        String tel = s(c, "customerTel");
        o.addProperty("customerSecurityTel", tel.contains("*") || tel.length() < 7 ? tel : tel.substring(0, 3) + "****" + tel.substring(tel.length() - 4));
        JsonObject p = find("projects", "projectId", s(c, "projectId"));
        o.addProperty("projectName", s(p, "projectName"));
        o.addProperty("projectCityName", s(p, "projectCityName"));
        JsonObject sales = find("agents", "agentId", s(c, "salesId"));
        o.addProperty("salesName", realName(sales));
        o.addProperty("salesTel", s(sales, "agentTel"));
        int status = status(c);
        o.addProperty("status", String.valueOf(status));
        o.addProperty("customerPrjStatusName", STATUS[status]);
        String record = s(c, "propertyDeveloperRecordStatus");
        o.addProperty("propertyDeveloperRecordStatusName", "1".equals(record) ? "报备通过" : "0".equals(record) ? "报备不通过" : "未报备");
        String level = s(c, "level");
        o.addProperty("levelName", "a".equals(level) ? "紧急" : "b".equals(level) ? "重要" : "普通");
        o.addProperty("createTimeStr", fmt(time(c)));
        List<JsonObject> follows = follows(c);
        o.addProperty("latestFollow", follows.isEmpty() ? "" : s(follows.get(0), "content"));
        // "tagName:a#b#c" entries are the cascade label, shown apart as regionalCascadeLabel
        List<String> plain = new ArrayList<>();
        List<String> cascade = new ArrayList<>();
        for (String t : s(c, "tags").split("@")) {
            if (t.indexOf(':') > 0) cascade.add(t.substring(t.indexOf(':') + 1).replace("#", ""));
            else if (!t.isEmpty()) plain.add(t);
        }
        o.addProperty("customerTags", String.join("@", plain));
        o.addProperty("regionalCascadeLabel", String.join("@", cascade));
        return o;
    }

    private static JsonObject followView(JsonObject f) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"followId", "applyId", "content", "createUser", "followCategory", "followType"}) o.addProperty(k, s(f, k));
        JsonObject by = find("agents", "agentId", s(f, "createUser"));
        o.addProperty("createUserName", by == null ? "系统" : realName(by));
        o.addProperty("createTime", String.valueOf(time(f)));
        o.addProperty("createTimeStr", fmt(time(f)));
        o.add("attachmentUrlList", arr(f, "attachments").deepCopy());
        return o;
    }

    private static JsonArray salesOf(String projectId) {
        JsonArray out = new JsonArray();
        for (JsonObject a : table("agents")) {
            if (has(a, "sale") && contains(arr(a, "projectIds"), projectId)) out.add(salesEntry(a));
        }
        return out;
    }

    private static JsonObject salesEntry(JsonObject a) {
        JsonObject o = new JsonObject();
        o.addProperty("salesId", id(a));
        o.addProperty("salesName", realName(a));
        return o;
    }

    /** HouseSaleserFollowEntity, and salesList for the assignment screen reading the same route. */
    private static JsonObject detailOf(JsonObject c) {
        JsonObject o = row(c);
        JsonArray follows = new JsonArray();
        for (JsonObject f : follows(c)) follows.add(followView(f));
        o.add("followList", follows);
        JsonObject p = find("projects", "projectId", s(c, "projectId"));
        o.addProperty("developmentName", s(p, "developmentName"));
        o.addProperty("developmentTel", s(p, "developmentTel"));
        JsonObject a = find("agents", "agentId", s(c, "commissionerId"));
        JsonObject deal = find("deals", "applyId", s(c, "applyId"));
        JsonObject b = deal == null ? null : find("agents", "agentId", s(deal, "projectCommissionerBId"));
        o.addProperty("projectCommissionerAName", realName(a));
        o.addProperty("projectCommissionerATel", s(a, "agentTel"));
        o.addProperty("projectCommissionerBName", realName(b));
        o.addProperty("projectCommissionerBTel", s(b, "agentTel"));
        JsonArray contacts = new JsonArray();
        if (a != null) {
            JsonObject contact = new JsonObject();
            contact.addProperty("saleName", realName(a));
            contact.addProperty("saleTel", s(a, "agentTel"));
            contact.addProperty("agentUid", s(a, "agentUid"));
            contact.addProperty("agentAvatar", s(a, "agentAvatar"));
            contacts.add(contact);
        }
        o.add("contactCommissionerList", contacts);
        // a deal can be signed once the report passed and the customer came; a signed one stays open
        JsonArray prompts = new JsonArray();
        if ("0".equals(s(c, "transcationStatus"))) {
            if (bool(c, "ended")) prompts.add(prompt("客户已终止，不能签约"));
            if (!"1".equals(s(c, "propertyDeveloperRecordStatus"))) prompts.add(prompt("客户未报备通过，不能签约"));
            if (!"1".equals(s(c, "customerVisitStatus"))) prompts.add(prompt("客户未上门，不能签约"));
        }
        o.addProperty("isDeal", prompts.size() == 0 ? "1" : "0");
        o.add("dealPrompts", prompts);
        o.add("salesList", salesOf(s(c, "projectId")));
        return o;
    }

    private static JsonObject prompt(String title) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.addProperty("image", "");
        o.addProperty("color", "FF6D00"); // hex without "#": the sign tips dialog adds it
        return o;
    }

    // ---------------------------------------------------------------- lists

    private static boolean matches(StandInServer.Req r, JsonObject me, JsonObject c) {
        String keyword = r.get("keyword");
        if (!keyword.isEmpty() && !s(c, "customerName").contains(keyword) && !s(c, "customerTel").contains(keyword) && !s(c, "applyNo").contains(keyword)) {
            return false;
        }
        if (!r.get("status").isEmpty() && !r.get("status").equals(String.valueOf(status(c)))) return false;
        if (!r.get("level").isEmpty() && !r.get("level").equals(s(c, "level"))) return false;
        if (!r.get("projectId").isEmpty() && !r.get("projectId").equals(s(c, "projectId"))) return false;
        if (!r.get("agentId").isEmpty() && !r.get("agentId").equals(s(c, "salesId"))) return false;
        int days = r.num("days", 0);
        if (days > 0 && time(c) < System.currentTimeMillis() - days * DAY) return false;
        String day = fmt(time(c)).substring(0, 10);
        if (!r.get("startTime").isEmpty() && day.compareTo(r.get("startTime")) < 0) return false;
        if (!r.get("endTime").isEmpty() && day.compareTo(r.get("endTime")) > 0) return false;
        if ("1".equals(r.get("noFiling")) && !"2".equals(s(c, "propertyDeveloperRecordStatus"))) return false;
        if ("1".equals(r.get("noAllot")) && !s(c, "salesId").isEmpty()) return false;
        if ("1".equals(r.get("isMyFollowCustomer")) && !id(me).equals(s(c, "commissionerId"))) return false;
        return !"1".equals(r.get("noFllow")) || !followedBy(c, me);
    }

    private static boolean followedBy(JsonObject c, JsonObject me) {
        for (JsonObject f : follows(c)) if (id(me).equals(s(f, "createUser"))) return true;
        return false;
    }

    private static JsonObject list(StandInServer.Req r, List<JsonObject> rows) {
        rows.sort((x, y) -> Long.compare(time(y), time(x)));
        JsonArray list = new JsonArray();
        for (JsonObject c : pageOf(r, rows)) list.add(row(c));
        JsonObject o = listOf(rows.size(), list);
        long pending = rows.stream().filter(c -> status(c) == 1).count();
        o.addProperty("customerTotalTitle", "共" + rows.size() + "批客户" + (pending > 0 ? "，待处理" + pending + "批" : ""));
        return o;
    }

    private static StandInServer.Reply customers(StandInServer.Req r, JsonObject me, String role, String kind) {
        if (!has(me, role)) return noRole(role);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : table("customers")) if (kind.equals(s(c, "kind")) && inProjects(me, c) && matches(r, me, c)) rows.add(c);
        return ok(list(r, rows));
    }

    private static StandInServer.Reply salesCustomers(StandInServer.Req r, JsonObject me) {
        if (!has(me, "sale") && !has(me, "teamLeader")) return noRole("sale");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : table("customers")) if (sale(me, c) && matches(r, me, c)) rows.add(c);
        return ok(list(r, rows));
    }

    private static JsonObject house(JsonObject p, int all, int noAllot, int noFiling) {
        JsonObject o = new JsonObject();
        o.addProperty("projectId", s(p, "projectId"));
        o.addProperty("projectName", s(p, "projectName"));
        o.addProperty("allCount", String.valueOf(all));
        o.addProperty("noAllotCount", String.valueOf(noAllot));
        o.addProperty("noFilingCount", String.valueOf(noFiling));
        return o;
    }

    /** HouseEntity rows for the agent's projects, counting that kind of customer. */
    private static StandInServer.Reply projects(JsonObject me, String role, String kind) {
        if (!has(me, role)) return noRole(role);
        JsonArray out = new JsonArray();
        for (JsonObject p : table("projects")) {
            if (!contains(arr(me, "projectIds"), s(p, "projectId"))) continue;
            int all = 0, noAllot = 0, noFiling = 0;
            for (JsonObject c : table("customers")) {
                if (!kind.equals(s(c, "kind")) || !s(c, "projectId").equals(s(p, "projectId"))) continue;
                all++;
                if (s(c, "salesId").isEmpty() && !bool(c, "ended")) noAllot++;
                if ("2".equals(s(c, "propertyDeveloperRecordStatus"))) noFiling++;
            }
            out.add(house(p, all, noAllot, noFiling));
        }
        return ok(out);
    }

    /** Sales side: noFilingCount is the customers the agent has not followed yet (shown as 未跟进). */
    private static StandInServer.Reply salesProjects(JsonObject me) {
        if (!has(me, "sale") && !has(me, "teamLeader")) return noRole("sale");
        JsonArray out = new JsonArray();
        for (JsonObject p : table("projects")) {
            int all = 0, noAllot = 0, noFollow = 0;
            for (JsonObject c : table("customers")) {
                if (!s(c, "projectId").equals(s(p, "projectId")) || !sale(me, c)) continue;
                all++;
                if (s(c, "salesId").isEmpty()) noAllot++;
                if (!followedBy(c, me)) noFollow++;
            }
            if (contains(arr(me, "projectIds"), s(p, "projectId")) || all > 0) out.add(house(p, all, noAllot, noFollow));
        }
        return ok(out);
    }

    /** projectId (empty: all the agent's projects) -> SalesListEntity rows. */
    private static StandInServer.Reply sales(StandInServer.Req r, JsonObject me, String role) {
        if (!has(me, role)) return noRole(role);
        String projectId = r.get("projectId");
        JsonArray out = new JsonArray();
        for (JsonObject a : table("agents")) {
            if (!has(a, "sale")) continue;
            boolean near = false;
            for (JsonElement p : arr(a, "projectIds")) {
                near |= projectId.isEmpty() ? contains(arr(me, "projectIds"), p.getAsString()) : projectId.equals(p.getAsString());
            }
            if (near) out.add(salesEntry(a));
        }
        return ok(out);
    }

    // ---------------------------------------------------------------- details and follow-ups

    private static StandInServer.Reply detail(StandInServer.Req r, JsonObject me, String side, String kind) {
        JsonObject c = apply(r);
        if (c == null) return fail("客户不存在");
        boolean may = "sale".equals(side) ? sale(me, c) : "leader".equals(side) ? has(me, "teamLeader") && inProjects(me, c) : com(me, c);
        if (!may || kind != null && !kind.equals(s(c, "kind"))) return warn("您无权查看该客户");
        return ok(detailOf(c));
    }

    private static void level(JsonObject c, String level) {
        if (level.matches("[abc]")) c.addProperty("level", level);
    }

    private static void remindFrom(JsonObject c, StandInServer.Req r) {
        if (r.get("isRemindTime").isEmpty()) return;
        c.addProperty("isRemindTime", "1".equals(r.get("isRemindTime")));
        if (!r.get("remindTime").isEmpty()) c.addProperty("remindTime", r.get("remindTime"));
    }

    private static List<String> selected(JsonObject c, JsonObject label) {
        List<String> out = new ArrayList<>();
        String name = s(label, "tagName");
        for (String t : s(c, "tags").split("@")) {
            if (label.get("tagChoicType").getAsInt() == 3) {
                if (t.startsWith(name + ":")) out.addAll(Arrays.asList(t.substring(name.length() + 1).split("#")));
            } else if (contains(arr(label, "options"), t)) {
                out.add(t);
            }
        }
        return out;
    }

    /** isChooseAll 0 sends the screen on to the guide labels the customer still lacks. */
    private static StandInServer.Reply chooseAll(JsonObject c) {
        int all = 1;
        for (JsonObject l : table("labels")) if (bool(l, "guide") && selected(c, l).isEmpty()) all = 0;
        JsonObject o = new JsonObject();
        o.addProperty("isChooseAll", all);
        return ok(o);
    }

    /**
     * applyId, customerFollow, level, followConclusion (0 ends the customer), isRemindTime,
     * remindTime; sales also followType (2 = a visit) and sign; abroad roles roleName. A sales
     * customer flagged with a followFee is charged for each follow-up: without a sign the answer is
     * a warning titled FEE_SIGN whose Content {"pay": notice} the app confirms, then resubmits with
     * that Title as the sign.
     */
    private static StandInServer.Reply follow(StandInServer.Req r, JsonObject me, String side) {
        JsonObject c = apply(r);
        if (c == null) return fail("客户不存在");
        String role = r.get("roleName");
        boolean may = "sale".equals(side) ? sale(me, c)
                : "abroad".equals(side) ? !"xmzy".equals(role) && role.equals(roleOf(s(c, "kind"))) && has(me, role) && inProjects(me, c)
                : com(me, c);
        if (!may) return warn("您无权跟进该客户");
        String text = r.get("customerFollow");
        if (text.isEmpty()) return fail("跟进备注不能为空");
        if ("sale".equals(side) && c.has("followFee") && !FEE_SIGN.equals(r.get("sign"))) {
            JsonObject pay = new JsonObject();
            pay.addProperty("pay", "本次跟进需支付信息费" + s(c, "followFee") + "元，确认后提交");
            return warn(FEE_SIGN, pay.toString());
        }
        level(c, r.get("level"));
        if ("0".equals(r.get("followConclusion"))) c.addProperty("ended", true);
        String type = "电话跟进";
        if ("sale".equals(side) && "2".equals(r.get("followType"))) {
            type = "上门跟进";
            c.addProperty("customerVisitStatus", "1");
        }
        remindFrom(c, r);
        addFollow(c, me, text, "manual", type, new JsonArray());
        return chooseAll(c);
    }

    /** applyId, isRemindTime (1/0), remindTime "yyyy-MM-dd HH:mm". */
    private static StandInServer.Reply remind(StandInServer.Req r, JsonObject me) {
        JsonObject c = apply(r);
        if (c == null) return fail("客户不存在");
        if (!com(me, c) && !sale(me, c)) return warn("您无权操作该客户");
        if ("1".equals(r.get("isRemindTime")) && r.get("remindTime").isEmpty()) return fail("请选择提醒时间");
        remindFrom(c, r);
        return ok("");
    }

    /** Stores the uploaded files under dir, keeping their names, and returns the stored paths. */
    private static JsonArray store(StandInServer.Req r, String dir) {
        JsonArray names = new JsonArray();
        for (Map.Entry<String, byte[]> f : r.uploads.entrySet()) {
            String name = dir + nextId("") + "_" + r.fileNames.get(f.getKey()).replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
            files.put("/" + name, f.getValue());
            names.add(name);
        }
        return names;
    }

    /**
     * The commissioner's report screen: applyId, level, propertyDeveloperRecordStatus (1 passed,
     * 0 rejected and ended, 2 undecided), salesId, customerFollow, isRemindTime, remindTime,
     * file1..file3.
     */
    private static StandInServer.Reply assign(StandInServer.Req r, JsonObject me) {
        JsonObject c = apply(r);
        if (c == null) return fail("客户不存在");
        if (!com(me, c)) return warn("您无权操作该客户");
        if (bool(c, "ended")) return fail("客户已终止，不能操作");
        String salesId = r.get("salesId");
        JsonObject sales = find("agents", "agentId", salesId);
        if (!salesId.isEmpty() && (sales == null || !has(sales, "sale") || !inProjects(sales, c))) return fail("售楼员不存在");
        level(c, r.get("level"));
        String record = r.get("propertyDeveloperRecordStatus");
        if (("0".equals(record) || "1".equals(record)) && !record.equals(s(c, "propertyDeveloperRecordStatus"))) {
            c.addProperty("propertyDeveloperRecordStatus", record);
            if ("0".equals(record)) c.addProperty("ended", true);
            String type = "1".equals(record) ? "报备通过" : "报备不通过";
            addFollow(c, me, type, "node", type, new JsonArray());
        }
        if (!salesId.equals(s(c, "salesId"))) {
            c.addProperty("salesId", salesId);
            addFollow(c, me, sales == null ? "取消分配售楼员" : "分配售楼员" + realName(sales), "node", "分配售楼员", new JsonArray());
        }
        JsonArray pictures = store(r, "upload/follow/");
        if (!r.get("customerFollow").isEmpty() || pictures.size() > 0) addFollow(c, me, r.get("customerFollow"), "manual", "电话跟进", pictures);
        remindFrom(c, r);
        return chooseAll(c);
    }

    /** applyId, phone: completes a number shown with "*", keeping every digit it shows. */
    private static StandInServer.Reply phone(StandInServer.Req r, JsonObject me) {
        JsonObject c = apply(r);
        if (c == null) return fail("客户不存在");
        if (!com(me, c) && !sale(me, c)) return warn("您无权操作该客户");
        String old = s(c, "customerTel");
        String tel = r.get("phone");
        boolean fits = tel.matches("\\d{7,15}") && tel.length() == old.length();
        for (int i = 0; fits && i < old.length(); i++) fits = old.charAt(i) == '*' || old.charAt(i) == tel.charAt(i);
        if (!fits) return warn("号码与原号码不符");
        c.addProperty("customerTel", tel);
        return ok("");
    }

    // ---------------------------------------------------------------- labels and roles

    /** applyId -> {tagsContent, customerTagsList}; the guide list holds only guide labels still unchosen. */
    private static StandInServer.Reply tags(StandInServer.Req r, JsonObject me, boolean guide) {
        JsonObject c = apply(r);
        if (c == null) return fail("客户不存在");
        if (!com(me, c) && !sale(me, c)) return warn("您无权查看该客户");
        JsonArray list = new JsonArray();
        for (JsonObject l : table("labels")) {
            List<String> chosen = selected(c, l);
            if (guide && (!bool(l, "guide") || !chosen.isEmpty())) continue;
            JsonObject o = new JsonObject();
            for (String k : new String[]{"tagName", "tagChoicType", "cascadeNum", "isProjectCommissionerTag"}) o.add(k, l.get(k));
            o.addProperty("isOpenAllShow", 0);
            o.addProperty("tagOption", arr(l, "options").toString());
            JsonArray picked = new JsonArray();
            chosen.forEach(picked::add);
            o.addProperty("selectedTagOption", picked.toString());
            o.addProperty("defaultSelectedTagOption", arr(l, "defaults").toString());
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("tagsContent", s(c, "tags"));
        o.add("customerTagsList", list);
        return ok(o);
    }

    /** customerId, customerTags ("a@b@区域:x#y#z") for every report of that customer. */
    private static StandInServer.Reply saveTags(StandInServer.Req r, JsonObject me) {
        LinkedHashSet<String> tags = new LinkedHashSet<>();
        for (String t : r.get("customerTags").split("@")) if (!t.trim().isEmpty()) tags.add(t.trim());
        boolean saved = false;
        for (JsonObject c : table("customers")) {
            if (s(c, "customerId").equals(r.get("customerId")) && (com(me, c) || sale(me, c))) {
                c.addProperty("tags", String.join("@", tags));
                saved = true;
            }
        }
        return saved ? ok("") : fail("客户不存在");
    }

    private static StandInServer.Reply roles(JsonObject me) {
        JsonObject roles = new JsonObject();
        for (JsonElement e : arr(me, "roles")) roles.addProperty(e.getAsString(), s(settings.getAsJsonObject("roleNames"), e.getAsString()));
        JsonObject o = new JsonObject();
        o.addProperty("userRoles", roles.toString());
        return ok(o);
    }

    // ---------------------------------------------------------------- deals

    private static JsonObject houseType(String id) {
        for (JsonObject t : table("teams")) {
            for (JsonElement h : arr(t, "houseTypes")) if (id.equals(s(h.getAsJsonObject(), "houseTypeId"))) return h.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject houseTypeView(JsonObject h) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"houseTypeId", "houseTypeName", "remark", "commissionPrice"}) o.addProperty(k, s(h, k));
        o.add("commissionTypeVOList", arr(h, "commissionTypes").deepCopy());
        return o;
    }

    private static JsonObject dealView(JsonObject c, JsonObject d) {
        JsonObject o = new JsonObject();
        if (d == null) {
            d = new JsonObject();
            d.addProperty("dealNo", "XFK" + s(c, "applyNo"));
            d.addProperty("estateName", s(find("projects", "projectId", s(c, "projectId")), "projectName"));
            d.addProperty("customerName", s(c, "customerName"));
            d.addProperty("customerMobile", s(c, "customerTel"));
            d.addProperty("signTimeStr", fmt(System.currentTimeMillis()).substring(0, 10));
            d.addProperty("commissionPrice", "0");
        }
        for (String k : new String[]{"dealId", "dealNo", "estateName", "roomNoStr", "houseTypeId", "houseTypeName", "squareBuilding", "paymentMethod",
                "remark", "customerName", "customerMobile", "signTimeStr", "commissionPrice", "commissionRate", "commissionRatePrice", "channelType",
                "xflbId", "dealPic"}) {
            o.addProperty(k, s(d, k));
        }
        o.addProperty("applyId", s(c, "applyId"));
        o.addProperty("sellerName", s(c, "sellerName"));
        o.addProperty("roomPriceTotal", d.has("roomPriceTotal") ? d.get("roomPriceTotal").getAsDouble() : 0);
        o.addProperty("isFreezing", bool(d, "isFreezing"));
        for (String slot : new String[]{"A", "B"}) {
            JsonObject a = find("agents", "agentId", s(d, "projectCommissioner" + slot + "Id"));
            o.addProperty("projectCommissioner" + slot + "Id", s(a, "agentId"));
            o.addProperty("projectCommissioner" + slot + "Name", realName(a));
            o.addProperty("projectCommissioner" + slot + "Tel", s(a, "agentTel"));
        }
        return o;
    }

    /** applyId -> SignDetailEntity {houseTypeInfo, deal, commissionUnion, commissionSeller, paymentMethods}. */
    private static StandInServer.Reply dealInfo(StandInServer.Req r, JsonObject me) {
        JsonObject c = apply(r);
        if (c == null) return fail("客户不存在");
        if (!com(me, c) && !sale(me, c)) return warn("您无权查看该客户");
        JsonObject d = find("deals", "applyId", s(c, "applyId"));
        JsonObject type = d == null ? null : houseType(s(d, "houseTypeId"));
        JsonObject o = new JsonObject();
        JsonObject info = type == null ? new JsonObject() : houseTypeView(type);
        o.add("houseTypeInfo", info);
        o.add("deal", dealView(c, d));
        // amounts as the sign screen computes them: price * rate + amount; A/B rows by seller type
        JsonArray kept = new JsonArray();
        JsonArray union = new JsonArray();
        JsonArray seller = new JsonArray();
        String mine = "a".equals(s(c, "sellerType")) ? "A" : "B";
        for (JsonElement e : type == null ? new JsonArray() : arr(type, "commissionTypes")) {
            JsonObject t = e.getAsJsonObject();
            if (!"X".equals(s(t, "sellerType")) && !mine.equals(s(t, "sellerType"))) continue;
            kept.add(t.deepCopy());
            JsonObject v = new JsonObject();
            v.addProperty("name", s(t, "typeTitle"));
            v.addProperty("value", String.format("%.2f", d.get("roomPriceTotal").getAsDouble() * Double.parseDouble(s(t, "rate")) + Double.parseDouble(s(t, "amount"))));
            ("X".equals(s(t, "sellerType")) ? union : seller).add(v);
        }
        if (type != null) info.add("commissionTypeVOList", kept);
        o.add("commissionUnion", union);
        o.add("commissionSeller", seller);
        o.add("paymentMethods", arr(find("projects", "projectId", s(c, "projectId")), "paymentMethods").deepCopy());
        return ok(o);
    }

    /** The sign screen's form and file1..n; Extend the dealId. A frozen deal is not changed. */
    private static StandInServer.Reply saveDeal(StandInServer.Req r, JsonObject me) {
        JsonObject c = apply(r);
        if (c == null) return fail("客户不存在");
        if (!com(me, c)) return warn("您无权操作该客户");
        JsonObject d = find("deals", "applyId", s(c, "applyId"));
        if (d != null && bool(d, "isFreezing")) return fail("成交已冻结，不能修改");
        String a = r.get("projectCommissionerAId");
        String b = r.get("projectCommissionerBId");
        if (!b.isEmpty() && b.equals(a)) return fail("不能选择两个相同的专员");
        for (String id : new String[]{a, b}) {
            JsonObject x = find("agents", "agentId", id);
            if (!id.isEmpty() && (x == null || !has(x, "xmzy"))) return fail("专员不存在");
        }
        if (r.get("customerMobile").isEmpty() || r.get("customerMobile").contains("*")) return fail("请补全手机号码");
        double price;
        try {
            price = Double.parseDouble(r.get("roomPriceTotal"));
        } catch (NumberFormatException e) {
            return fail("成交价格不正确");
        }
        if (d == null) {
            d = new JsonObject();
            d.addProperty("dealId", nextId("D"));
            d.addProperty("applyId", s(c, "applyId"));
            d.addProperty("isFreezing", false);
            table("deals").add(d);
        }
        List<String> pictures = new ArrayList<>();
        List<String> kept = Arrays.asList(s(d, "dealPic").split("#"));
        for (String p : r.get("dealPic").split("#")) if (!p.isEmpty() && kept.contains(p)) pictures.add(p);
        for (JsonElement e : store(r, "upload/deal/")) pictures.add("/" + e.getAsString());
        for (String k : new String[]{"dealNo", "estateName", "roomNoStr", "squareBuilding", "paymentMethod", "remark", "customerName", "customerMobile",
                "commissionRate", "commissionPrice", "commissionRatePrice", "channelType", "xflbId", "houseTypeId"}) {
            d.addProperty(k, r.get(k));
        }
        JsonObject type = houseType(r.get("houseTypeId"));
        d.addProperty("houseTypeName", type != null ? s(type, "houseTypeName") : r.get("houseTypeName"));
        d.addProperty("signTimeStr", r.get("signTime"));
        d.addProperty("roomPriceTotal", price);
        d.addProperty("projectCommissionerAId", a);
        d.addProperty("projectCommissionerBId", b);
        d.addProperty("dealPic", String.join("#", pictures));
        if ("0".equals(s(c, "transcationStatus"))) c.addProperty("transcationStatus", "1");
        return ok(s(d, "dealId"));
    }

    /** applyId and filterAgentId, or keyWord alone -> CommisionEntity rows (commissioners). */
    private static StandInServer.Reply commissioners(StandInServer.Req r, JsonObject me) {
        JsonObject c = r.get("applyId").isEmpty() ? null : apply(r);
        if (!r.get("applyId").isEmpty() && c == null) return fail("客户不存在");
        String keyword = r.get("keyWord");
        JsonArray out = new JsonArray();
        for (JsonObject a : table("agents")) {
            if (!has(a, "xmzy") || id(a).equals(r.get("filterAgentId"))) continue;
            boolean near = false;
            for (JsonElement p : arr(a, "projectIds")) {
                near |= c != null ? p.getAsString().equals(s(c, "projectId")) : contains(arr(me, "projectIds"), p.getAsString());
            }
            if (!near || !keyword.isEmpty() && !realName(a).contains(keyword) && !s(a, "agentName").contains(keyword) && !s(a, "agentTel").contains(keyword)) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("agentId", id(a));
            o.addProperty("agentTel", s(a, "agentTel"));
            o.addProperty("agentName", realName(a));
            o.addProperty("agentAvatar", s(a, "agentAvatar"));
            o.addProperty("statu", false);
            out.add(o);
        }
        return ok(out);
    }

    /** applyId -> SellerTypeEntity rows: the teams of the customer's project. */
    private static StandInServer.Reply teams(StandInServer.Req r, JsonObject me) {
        JsonObject c = apply(r);
        if (c == null) return fail("客户不存在");
        JsonArray out = new JsonArray();
        for (JsonObject t : table("teams")) {
            if (!s(t, "projectId").equals(s(c, "projectId"))) continue;
            JsonObject o = new JsonObject();
            for (String k : new String[]{"tuanId", "tuanName", "remark"}) o.addProperty(k, s(t, k));
            out.add(o);
        }
        return ok(out);
    }

    /** tuanId -> HouseTypeEntity rows with commissionTypeVOList. */
    private static StandInServer.Reply houseTypes(StandInServer.Req r, JsonObject me) {
        JsonObject t = find("teams", "tuanId", r.get("tuanId"));
        if (t == null) return fail("团队不存在");
        JsonArray out = new JsonArray();
        for (JsonElement h : arr(t, "houseTypes")) out.add(houseTypeView(h.getAsJsonObject()));
        return ok(out);
    }

    // ---------------------------------------------------------------- timed-out customers

    /** Whole days since the last follow-up, or since the report when there is none. */
    private static int interval(JsonObject c) {
        long last = time(c);
        for (JsonObject f : follows(c)) last = Math.max(last, time(f));
        return (int) ((System.currentTimeMillis() - last) / DAY);
    }

    private static List<JsonObject> outOfTime(JsonObject me, int days) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : table("customers")) {
            if (id(me).equals(s(c, "salesId")) && !bool(c, "ended") && "0".equals(s(c, "transcationStatus")) && interval(c) >= days) out.add(c);
        }
        return out;
    }

    private static StandInServer.Reply outProjects(JsonObject me) {
        JsonArray list = new JsonArray();
        for (JsonObject p : table("projects")) {
            int seven = 0, fifteen = 0;
            for (JsonObject c : outOfTime(me, 7)) {
                if (!s(c, "projectId").equals(s(p, "projectId"))) continue;
                seven++;
                if (interval(c) >= 15) fifteen++;
            }
            if (seven == 0) continue;
            JsonObject o = new JsonObject();
            o.addProperty("projectId", s(p, "projectId"));
            o.addProperty("projectName", s(p, "projectName"));
            o.addProperty("sevenDay", String.valueOf(seven));
            o.addProperty("fifteenDay", String.valueOf(fifteen));
            list.add(o);
        }
        return ok(listOf(list.size(), list));
    }

    private static StandInServer.Reply outSearch(StandInServer.Req r, JsonObject me) {
        String keyword = r.get("keyword");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : outOfTime(me, r.num("days", 7))) {
            if (!r.get("projectId").isEmpty() && !r.get("projectId").equals(s(c, "projectId"))) continue;
            if (keyword.isEmpty() || s(c, "customerName").contains(keyword) || s(c, "customerTel").contains(keyword)) rows.add(c);
        }
        rows.sort(Comparator.comparingInt(Api::interval).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject c : pageOf(r, rows)) {
            JsonObject o = row(c);
            o.addProperty("projectAgent", realName(find("agents", "agentId", s(c, "commissionerId"))));
            o.addProperty("applyInterval", String.valueOf(interval(c)));
            list.add(o);
        }
        return ok(listOf(rows.size(), list));
    }

    // ---------------------------------------------------------------- push token and templates

    /**
     * registerJson {agentTel, appName, registerInfo {token}}: one push token per agent and app. The
     * app sends an empty token from devices without the push service; it is kept like any other.
     */
    private static StandInServer.Reply register(StandInServer.Req r, JsonObject me) {
        JsonObject info;
        String token;
        try {
            info = JsonParser.parseString(r.get("registerJson")).getAsJsonObject();
            token = s(info.getAsJsonObject("registerInfo"), "token");
        } catch (RuntimeException e) {
            return fail("注册信息不正确");
        }
        String app = s(info, "appName");
        table("pushTokens").removeIf(t -> id(me).equals(s(t, "agentId")) && app.equals(s(t, "appName")));
        JsonObject t = new JsonObject();
        t.addProperty("agentId", id(me));
        t.addProperty("agentTel", s(info, "agentTel"));
        t.addProperty("appName", app);
        t.addProperty("token", token);
        table("pushTokens").add(t);
        return ok("");
    }

    private static boolean mine(JsonObject me, JsonObject t) {
        return id(me).equals(s(t, "agentId"));
    }

    private static List<JsonObject> myTemplates(JsonObject me) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : table("templates")) if (mine(me, t)) rows.add(t);
        rows.sort(Comparator.comparingInt(t -> t.get("sort").getAsInt()));
        return rows;
    }

    /** The agent's own templates (type null), or the public ones of followTemplateType 1 (sales) or 2 (commissioner). */
    private static JsonArray templates(JsonObject me, String type) {
        List<JsonObject> rows = type == null ? myTemplates(me) : new ArrayList<>();
        if (type != null) {
            for (JsonObject t : table("templates")) if (s(t, "agentId").isEmpty() && type.equals(s(t, "followTemplateType"))) rows.add(t);
            rows.sort(Comparator.comparingInt(t -> t.get("sort").getAsInt()));
        }
        JsonArray out = new JsonArray();
        for (JsonObject t : rows) {
            JsonObject o = new JsonObject();
            o.addProperty("followTemplateId", s(t, "followTemplateId"));
            o.addProperty("followTemplate", s(t, "followTemplate"));
            out.add(o);
        }
        return out;
    }

    private static List<String> ids(String csv) {
        List<String> out = new ArrayList<>();
        for (String id : csv.split(",")) if (!id.trim().isEmpty() && !out.contains(id.trim())) out.add(id.trim());
        return out;
    }

    /** followTemplateId (empty adds one at the end), followTemplate -> Extend the id. */
    private static StandInServer.Reply saveTemplate(StandInServer.Req r, JsonObject me) {
        String text = r.get("followTemplate");
        if (text.isEmpty()) return fail("模板内容不能为空");
        JsonObject t;
        if (r.get("followTemplateId").isEmpty()) {
            t = new JsonObject();
            t.addProperty("followTemplateId", nextId(""));
            t.addProperty("agentId", id(me));
            t.addProperty("followTemplateType", "");
            List<JsonObject> mine = myTemplates(me);
            t.addProperty("sort", mine.isEmpty() ? 1 : mine.get(mine.size() - 1).get("sort").getAsInt() + 1);
            table("templates").add(t);
        } else {
            t = find("templates", "followTemplateId", r.get("followTemplateId"));
            if (t == null || !mine(me, t)) return fail("模板不存在");
        }
        t.addProperty("followTemplate", text);
        return ok(s(t, "followTemplateId"));
    }

    /** followTemplateIds in the new order; the agent's templates not named keep their order after them. */
    private static StandInServer.Reply sortTemplates(StandInServer.Req r, JsonObject me) {
        List<String> order = ids(r.get("followTemplateIds"));
        List<JsonObject> mine = myTemplates(me);
        if (order.isEmpty()) return fail("排序为空");
        mine.sort(Comparator.comparingInt(t -> order.contains(s(t, "followTemplateId")) ? order.indexOf(s(t, "followTemplateId")) : Integer.MAX_VALUE));
        for (int i = 0; i < mine.size(); i++) mine.get(i).addProperty("sort", i + 1);
        return ok("");
    }
}
