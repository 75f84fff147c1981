/*
 * Holds the app's shared configuration as static fields: server base URLs, endpoint URLs built
 * from those bases, and assorted integer and string codes. getDebug chooses the base URLs from the
 * debug flag and, when debug is true, from the IP selector. Each endpoint is then concatenated
 * from the base it uses. At class load the field initializers run in textual order, so getDebug
 * fills the bases before the endpoint initializers read them. At runtime changeIP repeats that
 * sequence through getDebug and then onRefreshUrl. Two helpers read a fixed package's version code
 * and version name.
 */
package com.cyviro.xfk.common;

import android.content.Context;

import com.cyviro.xfk.app.GlobalApplication;

/**
 * Every member is static and every field except GLIDE_CACHE_DIR is non-final, so any caller can
 * overwrite a value and later reads see the change.
 */
public class Define {
    /**
     * Writes the base-URL fields as a side effect and returns its second argument unchanged, so
     * the result never depends on debug or IP. Both shown callers pass false, so the DEBUG field
     * ends up false. The debug argument picks the branch: false selects the housing-one hosts, and
     * true selects a set by the static IP field. It does not rebuild endpoint URLs, so a call
     * after class load must be followed by onRefreshUrl.
     */
    static boolean getDebug(boolean debug, boolean DEBUG) {
        // The two image hosts are assigned before the branch, so they are the same whatever debug
        // and IP are.
        URL_FILE_SERVER = "http://img.housing-one.example";
        URL_NEW_HOUSE_IMG = "http://image.housing-one.example";
        // In this branch IP is ignored and URL_XINGFUKE_v2 is not touched, so that field keeps its
        // prior value, which is empty at class load.
        if (!debug) {
            URL_XINGFUKE = "http://api.housing-one.example";
            URL_PUSH = "http://push.housing-one.example";
            URL_AGENT_ACCOUNT = "http://agentaccount.housing-one.example";
            URL_XINGFUTUAN = "http://portal.housing-one.example";
        } else {
            // Each case assigns only the fields it lists, and fields it omits keep their previous
            // values. Cases 1 and 2 leave URL_XINGFUKE_v2 as it was. An IP outside 0 to 4 falls to
            // default, which changes no base URL beyond the two image hosts set above.
            switch (IP) {
                case 0: {//1.工程
                    URL_PUSH = "http://192.168.10.22:8084";
                    URL_XINGFUKE_v2 = "http://192.168.10.113:9090";
                    URL_XINGFUKE = "http://192.168.10.22:8089";
                    URL_AGENT_ACCOUNT = "http://192.168.10.22:8085";
                    URL_XINGFUTUAN = "http://192.168.10.62/xft100";
                    break;
                }
                // Points all four main bases at the housing-two hosts instead of housing-one.
                case 1: {
                    URL_XINGFUTUAN = "http://portal.housing-two.example";
                    URL_AGENT_ACCOUNT = "http://agentaccount.housing-two.example";
                    URL_PUSH = "http://push.housing-two.example";
                    URL_XINGFUKE = "http://api.housing-two.example";
                    URL_XINGFUTUAN = "http://portal.housing-two.example";
                    break;
                }
                // Gives the same four bases as the debug-false branch, so debug true with IP 2
                // yields the same endpoints as debug false, except that URL_XINGFUKE_v2 keeps
                // whatever an earlier case set.
                case 2: {//3.线上环境
                    URL_XINGFUKE = "http://api.housing-one.example";
                    URL_PUSH = "http://push.housing-one.example";
                    URL_AGENT_ACCOUNT = "http://agentaccount.housing-one.example";
                    URL_XINGFUTUAN = "http://portal.housing-one.example";
                    break;
                }
                // With the field default IP of 3, this is the set chosen at class load whenever
                // debug is true.
                case 3: {

                    URL_PUSH = "http://192.168.10.22:8084";
                    URL_XINGFUKE_v2 = "http://192.168.10.113:9090";
                    URL_AGENT_ACCOUNT = "http://192.168.10.22:8085";
                    URL_XINGFUTUAN = "http://192.168.10.62/xft100";
                    URL_XINGFUKE = "http://192.168.10.114:9090";
                    break;
                }
                case 4: {
                    URL_PUSH = "http://192.168.10.22:8084";
                    URL_XINGFUKE_v2 = "http://192.168.10.113:9090";
                    URL_AGENT_ACCOUNT = "http://192.168.10.22:8085";
                    URL_XINGFUTUAN = "http://192.168.10.62/xft100";
                    URL_XINGFUKE = "http://192.168.10.57:9090";
                    break;
                }
                default:
                    break;
            }
        }
        // Returns the parameter, not the field; the caller then assigns the field from this value.
        return DEBUG;

    }

    /**
     * Recomputes the endpoint URLs from the current base fields, repeating the field initializers
     * further down. An endpoint added to only one of the two lists keeps its class-load host after
     * changeIP. Each value is a plain concatenation taken at call time, so it reflects a base
     * change only if getDebug ran first. URL_GET_COPY_TEMPLATE, URL_XINGFUJIA_NEWS and the
     * agreement links are not rebuilt here.
     */
    public static void onRefreshUrl () {
        URL_SUBMIT_REMIND_TIME = URL_XINGFUKE + "/api/mobile/salesService/submitFollowRemind";//设置提醒时间
        URL_GET_LEAD_SALER_LABEL = URL_XINGFUKE + "/api/mobile/salesService/getSaleCustomerGuideTagsV2";//获取置业顾问客源xfk指导标签
        URL_SUBMIT_SALER_LABEL = URL_XINGFUKE + "/api/mobile/salesService/saveSaleCustomerTags";//提交置业顾问客源xfk标签
        URL_GET_SALER_LABEL = URL_XINGFUKE + "/api/mobile/salesService/getSaleCustomerTagsV2";//获取置业顾问客源标签
        URL_GET_LEAD_CUSTOMER_LABEL = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getProjectCommissionerCustomerGuideTags";//获取带看客源xfk指导标签
        URL_SUBMIT_CUSTOMER_LABEL = URL_XINGFUKE + "/api/mobile/projectCommissionerService/saveProjectCommissionerCustomerTags";//提交带看客源xfk标签
        URL_GET_CUSTOMER_LABEL = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getProjectCommissionerCustomerTagsV2";//获取带看客源标签
        URL_UNBIND_WECHAT = URL_XINGFUKE + "/api/mobile/agentService/untyingWx";//解绑微信
        URL_GET_BIND_WECHAT_STATUS = URL_XINGFUKE + "/api/mobile/agentService/getBindingAllWxList";//获取绑定状态
        URL_SEND_WECHAT_PUSH = URL_XINGFUKE + "/api/mobile/verificationPush/verificationXfkWxPush";//推送微信
        URL_SEND_PUSH = URL_XINGFUKE + "/api/mobile/verificationPush/verificationXfkAppPush";//推送核销
        URL_GET_BINDING_STATUS = URL_XINGFUKE + "/api/mobile/agentService/judgementBindingWxXfk";//获取绑定状态
        URL_LEADER_PROJECT_SALER_DETAIL = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getTeamLeaderCustomerDetail.json";//获取团队领导模式下置业/带看客源详情
        URL_LEADER_SALES_LIST = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getTeamLeaderAgentProjectList.json";//获取团队领导模式下置业列表
        URL_LEADER_HOUSE_LIST = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getTeamLeaderProjectList.json";//获取团队领导楼盘成员列表接口
        URL_LEADER_OVERSEA_HOUSE_LIST = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getOverseaLivingProjectList/oversea.json";
        URL_LEADER_OTHER_HOUSE_LIST = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getOutlandProjectList.json";
        URL_LEADER_LIVING_HOUSE_LIST = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getOverseaLivingProjectList/living.json";
        URL_LEADER_PROJECT_CUSTOMER_LIST_v2 = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getTeamLeaderCustomerList";//获取团队领导模式下带看客源列表

        URL_AGENT_ROLE_V2 = URL_XINGFUKE + "/api/mobile/userRolesService/getUserRolesV2";
        URL_AGENT_ROLE_V3 = URL_XINGFUKE + "/api/mobile/userRolesService/getUserRolesV3";
        URL_ADD_OR_UPDATE_SIGN = URL_XINGFUKE + "/api/mobile/deal/addOrUpdateDeal"; //新增或修改成交信息
        URL_SIGN_SEARCH_AGENT = URL_XINGFUKE + "/api/mobile/commonBussinuess/searchProjectCommissionersByApplyId";//优客分配推荐人
        URL_GET_SIGN_DATA = URL_XINGFUKE + "/api/mobile/deal/getDealInformation/v3";
        URL_UPDATE_CUSTOMER_PHONE = URL_XINGFUKE + "/api/mobile/agentService/v4/updateApplyCustomerPhone";
        URL_UPDATE_FOLLOW_UP = URL_XINGFUKE + "/api/mobile/projectCommissionerService/submitOverseaLivingCustomer";//提交海外及现居地客源
        URL_BAOBEI_TEMPLATE = URL_XINGFUKE + "/api/mobile/followTemplateService/getMySelfAndPublicFollowTemplate.json";//获取跟进模板(公共+私有)
        URL_TEMPLATE_SORT = URL_XINGFUKE + "/api/mobile/followTemplateService/moveSortFollowTemplate.json";//跟进模板排序
        URL_TEMPLATE_ADD_OR_UPDATE = URL_XINGFUKE + "/api/mobile/followTemplateService/addOrUpdateFollowTemplate.json";//新增或修改跟进模板
        URL_TEMPLATE_DELETE = URL_XINGFUKE + "/api/mobile/followTemplateService/deleteFollowTemplate.json";//删除跟进模板
        URL_PRIVATE_TEMPLATE = URL_XINGFUKE + "/api/mobile/followTemplateService/getMySelfFollowTemplate.json";//私有模板获取
        // The message-list and unread-count endpoints are built on URL_PUSH rather than
        // URL_XINGFUKE, so they follow the push host chosen in getDebug.
        URL_GET_PUSH_NOTIFICATION_LIST = URL_PUSH + "/interface.do?command=getPushNotificationsList";//获取消息列表
        URL_AGENT_ROLE = URL_XINGFUKE + "/api/mobile/userRolesService/getUserRoles.json";//获取用户可用的角色列表
        // The login, seller lookup, account update and password-reset endpoints are built on
        // URL_AGENT_ACCOUNT and name the operation in a command query parameter.
        URL_GET_SELLER_BY_SELLER_NO = URL_AGENT_ACCOUNT + "/account.do?command=getSellerBySellerNo";
        URL_AGENT_LOGIN = URL_AGENT_ACCOUNT + "/account.do?command=checkLogin";
        // Differs from the plain login only by the accountV4.do path; both send
        // command=checkLogin.
        URL_AGENT_LOGIN_WITH_VERIFYCODE = URL_AGENT_ACCOUNT + "/accountV4.do?command=checkLogin";
        URL_PROJECT_CUSTOMER_LIST = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getCustomerList.json";//获取带看客源列表
        URL_PROJECT_CUSTOMER_LIST_v2 = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getCustomerList/v2";//获取带看客源列表
        URL_PROJECT_Living = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getLivingCommissionerCustomerList";//获取现居地客源列表
        URL_PROJECT_Over_Sea = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getOverSeaCommissionerCustomerList";
        URL_PROJECT_OTHER_PLACE = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getOutlandCommissionerCustomerList";//获取外地客源列表
        URL_PROJECT_Over_Sea_Detail = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getOverSeaCommissionerCustomerDetail";
        URL_PROJECT_Living_Detail = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getLivingCommissionerCustomerDetail";
        URL_PROJECT_OTHER_PLACE_Detail = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getOutlandCustomerDetail";
        URL_SALES_LIST = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getAgentProjectList";//获取带看置业列表
        URL_AGENT_HUAWEI_PUSH_TOKEN = URL_XINGFUKE + "/api/mobile/pushRegisterService/register";//置业顾问token存储
        URL_SALER_OUTTIME_LIST = URL_XINGFUKE + "/api/mobile/agentService/getMyOutApply/";//获取置业顾问超时客源列表
        URL_SALER_OUTTIME_CUSTOMER_SEARCH = URL_XINGFUKE + "/api/mobile/agentService/getMyOutApply/search/";//超时客源搜索
        // URL_PROJECT_CUSTOMER_FEIPEI and URL_PROJECT_SALER_DETAIL resolve to the same path.
        // URL_PROJECT_CUSTOMER_FORM and URL_PROJECT_SALER_FORM also share a path, as do their v2
        // forms, so a change to one path leaves the other field untouched.
        URL_PROJECT_CUSTOMER_FEIPEI = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getCustomerDetail.json";//获取带看客源详情
        URL_AGENT_UPDATE_SELLER_NO = URL_AGENT_ACCOUNT + "/account.do?command=updateAgentSellerNo";//修改经纪人sellerNo
        URL_PROJECT_CUSTOMER_FORM = URL_XINGFUKE + "/api/mobile/projectCommissionerService/submitCustomerOperating.json";//提交客源详情信息
        URL_PROJECT_CUSTOMER_FORM_v2 = URL_XINGFUKE + "/api/mobile/projectCommissionerService/submitCustomerOperating/v2.json";//提交客源详情信息v2
        URL_PROJECT_CUSTOMER_FORM_v3 = URL_XINGFUKE + "/api/mobile/projectCommissionerService/submitCustomerOperating/v3.json";//提交客源详情信息v3
        URL_HOUSE_LIST = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getProjectList.json";//获取楼盘成员列表接口
        URL_SALES_HOUSE_LIST = URL_XINGFUKE + "/api/mobile/salesService/getProjectList.json";//获取置业楼盘信息列表接口
        URL_HOUSE_SALER_LIST = URL_XINGFUKE + "/api/mobile/salesService/getCustomerList.json";//获取置业顾问客源列表接口
        URL_HOUSE_SALER_LIST_v2 = URL_XINGFUKE + "/api/mobile/salesService/getCustomerList/v2.json";//获取置业顾问客源列表接口v2
        URL_PROJECT_SALER_DETAIL = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getCustomerDetail.json";//获取带看客源详情（优客侧）
        URL_HOUSE_SALER_DETAIL = URL_XINGFUKE + "/api/mobile/salesService/getCustomerDetail.json";//获取置业顾问客源详情
        URL_HOUSE_SALER_DETAIL_v2 = URL_XINGFUKE + "/api/mobile/salesService/getCustomerDetail/v2";
        URL_HOUSE_SALER_FORM = URL_XINGFUKE + "/api/mobile/salesService/submitCustomerOperating.json";//提交客源详情信息（置业顾问侧）
        URL_HOUSE_SALER_FORM_v2 = URL_XINGFUKE + "/api/mobile/salesService/submitCustomerOperating/v2.json";//提交客源详情信息（置业顾问侧）
        URL_PROJECT_SALER_FORM = URL_XINGFUKE + "/api/mobile/projectCommissionerService/submitCustomerOperating.json";//提交客源详情信息（优客侧）
        URL_PROJECT_SALER_FORM_v2 = URL_XINGFUKE + "/api/mobile/projectCommissionerService/submitCustomerOperating/v2.json";//提交客源详情信息（优客侧）
        URL_AGENT_UPDATE_INFO = URL_AGENT_ACCOUNT + "/account.do?command=updateAgentInfoAll";//修改帐户信息
        URL_AGENT_UPDATE_LOGIN_PASSWORD = URL_AGENT_ACCOUNT + "/password.do?command=updateAgentLoginPassword";//修改登陆密码
        URL_GET_UN_READ_MESSAGE = URL_PUSH + "/interface.do?command=getUnReadPushNotificationsCount";
        URL_RESET_PASSWORD_FIRST_STEP = URL_AGENT_ACCOUNT + "/password.do?command=resetPasswordFirstStep";//忘记密码第一步
        URL_RESET_PASSWORD_SECOND_STEP = URL_AGENT_ACCOUNT + "/account.do?command=verificationSMSCodeV24";//忘记密码第二步
        URL_RESET_PASSWORD_THIRD_STEP = URL_AGENT_ACCOUNT + "/password.do?command=resetPasswordThirdStep";//忘记密码第三步
    }

    /**
     * Switches the server set at runtime, and the order matters. IP must be written before
     * getDebug reads it. getDebug must run before onRefreshUrl, whose concatenations read the
     * bases it sets. If debug is false, getDebug ignores IP, so the URLs stay the same even though
     * the new IP is still passed to SetDebugIP.
     */
    public static void changeIP(int curIP) {
       GlobalApplication.sharePreferenceUtil.SetDebugIP(curIP);
        IP = curIP;
        // Reads the current debug field, so a runtime change to debug takes effect here; the
        // returned false overwrites DEBUG on every call.
        DEBUG = Define.getDebug(debug, false);
        // Without this step every endpoint would keep the host it was built with before the
        // switch.
        Define.onRefreshUrl();
    }

    /**
     * A fixed name for the image cache directory.
     */
    public final static String GLIDE_CACHE_DIR = "xfk_image_catch";
    /**
     * Starts empty and is overwritten by getDebug during class initialization, because the DEBUG
     * initializer runs after this line; URL_NEW_HOUSE_IMG below works the same way.
     */
    public static String URL_FILE_SERVER = "";
    public static String URL_NEW_HOUSE_IMG = "";
    //debug false 正式 true测试
    public static boolean debug = false;
    public static String privacyAgreement = "http://doc.housing-one.example/app/agreement.html";
    public static String agentAgreement = "http://doc.housing-one.example/app/agreement.html";
    /**
     * Selects the case in getDebug's switch, where cases 0 to 4 are handled. getDebug reads it
     * only when debug is true, and changeIP replaces it at runtime.
     */
    public static int IP = 3;
    public static String URL_XINGFUKE = "";
    /**
     * Only cases 0, 3 and 4 of the debug switch assign this, and none of the endpoints built in
     * this class uses it.
     */
    public static String URL_XINGFUKE_v2 = "";
    public static String URL_PUSH = "";
    public static String URL_AGENT_ACCOUNT = "";
    public static String URL_XINGFUTUAN = "";
    // getDebug fills the base urls above, so it must run after they are initialized
    public static boolean DEBUG = getDebug(debug, false);
    public static boolean isPreview = false;//是否预览

    /**
     * Starts empty and is not assigned anywhere in this class.
     */
    public static String URL_XINGFUJIA_NEWS = "";

    /**
     * An absolute URL not derived from any base, so changeIP and onRefreshUrl leave it unchanged.
     */
    public static String URL_GET_COPY_TEMPLATE = "http://demo.housing-one.example/xfk/resources/report_template.json";
    public static String URL_SUBMIT_REMIND_TIME = Define.URL_XINGFUKE + "/api/mobile/salesService/submitFollowRemind";//设置提醒时间
    public static String URL_GET_LEAD_SALER_LABEL = Define.URL_XINGFUKE + "/api/mobile/salesService/getSaleCustomerGuideTagsV2";//获取置业顾问客源xfk指导标签
    public static String URL_SUBMIT_SALER_LABEL = Define.URL_XINGFUKE + "/api/mobile/salesService/saveSaleCustomerTags";//提交置业顾问客源xfk标签
    public static String URL_GET_SALER_LABEL = Define.URL_XINGFUKE + "/api/mobile/salesService/getSaleCustomerTagsV2";//获取置业顾问客源标签
    public static String URL_GET_LEAD_CUSTOMER_LABEL = Define.URL_XINGFUKE + "/api/mobile/projectCommissionerService/getProjectCommissionerCustomerGuideTags";//获取带看客源xfk指导标签
    public static String URL_SUBMIT_CUSTOMER_LABEL = Define.URL_XINGFUKE + "/api/mobile/projectCommissionerService/saveProjectCommissionerCustomerTags";//提交带看客源xfk标签
    public static String URL_GET_CUSTOMER_LABEL = Define.URL_XINGFUKE + "/api/mobile/projectCommissionerService/getProjectCommissionerCustomerTagsV2";//获取带看客源标签
    public static String URL_UNBIND_WECHAT = Define.URL_XINGFUKE + "/api/mobile/agentService/untyingWx";//解绑微信
    public static String URL_GET_BIND_WECHAT_STATUS = Define.URL_XINGFUKE + "/api/mobile/agentService/getBindingAllWxList";//获取绑定状态
    public static String URL_SEND_WECHAT_PUSH = Define.URL_XINGFUKE + "/api/mobile/verificationPush/verificationXfkWxPush";//推送微信
    public static String URL_SEND_PUSH = Define.URL_XINGFUKE + "/api/mobile/verificationPush/verificationXfkAppPush";//推送核销
    public static String URL_GET_BINDING_STATUS = Define.URL_XINGFUKE + "/api/mobile/agentService/judgementBindingWxXfk";//获取绑定状态
    public static String URL_LEADER_PROJECT_SALER_DETAIL = Define.URL_XINGFUKE + "/api/mobile/projectCommissionerService/getTeamLeaderCustomerDetail.json";//获取团队领导模式下置业/带看客源详情
    public static String URL_LEADER_SALES_LIST = Define.URL_XINGFUKE + "/api/mobile/projectCommissionerService/getTeamLeaderAgentProjectList.json";//获取团队领导模式下置业列表
    public static String URL_LEADER_HOUSE_LIST = Define.URL_XINGFUKE + "/api/mobile/projectCommissionerService/getTeamLeaderProjectList.json";//获取团队领导楼盘成员列表接口
    public static String URL_LEADER_OVERSEA_HOUSE_LIST = Define.URL_XINGFUKE + "/api/mobile/projectCommissionerService/getOverseaLivingProjectList/oversea.json";
    public static String URL_LEADER_OTHER_HOUSE_LIST = Define.URL_XINGFUKE + "/api/mobile/projectCommissionerService/getOutlandProjectList.json";
    public static String URL_LEADER_LIVING_HOUSE_LIST = Define.URL_XINGFUKE + "/api/mobile/projectCommissionerService/getOverseaLivingProjectList/living.json";
    public static String URL_LEADER_PROJECT_CUSTOMER_LIST_v2 = Define.URL_XINGFUKE + "/api/mobile/projectCommissionerService/getTeamLeaderCustomerList";//获取团队领导模式下带看客源列表

    public static String URL_AGENT_ROLE_V2 = Define.URL_XINGFUKE + "/api/mobile/userRolesService/getUserRolesV2";
    public static String URL_AGENT_ROLE_V3 = Define.URL_XINGFUKE + "/api/mobile/userRolesService/getUserRolesV3";
    public static String URL_ADD_OR_UPDATE_SIGN = Define.URL_XINGFUKE + "/api/mobile/deal/addOrUpdateDeal"; //新增或修改成交信息
    public static String URL_SIGN_SEARCH_AGENT = Define.URL_XINGFUKE + "/api/mobile/commonBussinuess/searchProjectCommissionersByApplyId";//优客分配推荐人
    public static String URL_GET_SIGN_DATA = Define.URL_XINGFUKE + "/api/mobile/deal/getDealInformation/v3";
    public static String URL_UPDATE_CUSTOMER_PHONE = Define.URL_XINGFUKE + "/api/mobile/agentService/v4/updateApplyCustomerPhone";
    public static String URL_UPDATE_FOLLOW_UP = Define.URL_XINGFUKE + "/api/mobile/projectCommissionerService/submitOverseaLivingCustomer";//提交海外及现居地客源
    public static String URL_BAOBEI_TEMPLATE = Define.URL_XINGFUKE + "/api/mobile/followTemplateService/getMySelfAndPublicFollowTemplate.json";//获取跟进模板(公共+私有)
    public static String URL_TEMPLATE_SORT = Define.URL_XINGFUKE + "/api/mobile/followTemplateService/moveSortFollowTemplate.json";//跟进模板排序
    public static String URL_TEMPLATE_ADD_OR_UPDATE = Define.URL_XINGFUKE + "/api/mobile/followTemplateService/addOrUpdateFollowTemplate.json";//新增或修改跟进模板
    public static String URL_TEMPLATE_DELETE = Define.URL_XINGFUKE + "/api/mobile/followTemplateService/deleteFollowTemplate.json";//删除跟进模板
    public static String URL_PRIVATE_TEMPLATE = Define.URL_XINGFUKE + "/api/mobile/followTemplateService/getMySelfFollowTemplate.json";//私有模板获取
    public static String URL_GET_PUSH_NOTIFICATION_LIST = Define.URL_PUSH + "/interface.do?command=getPushNotificationsList";//获取消息列表
    public static String URL_AGENT_ROLE = Define.URL_XINGFUKE + "/api/mobile/userRolesService/getUserRoles.json";//获取用户可用的角色列表
    public static String URL_GET_SELLER_BY_SELLER_NO = Define.URL_AGENT_ACCOUNT + "/account.do?command=getSellerBySellerNo";
    public static String URL_AGENT_LOGIN = Define.URL_AGENT_ACCOUNT + "/account.do?command=checkLogin";
    public static String URL_AGENT_LOGIN_WITH_VERIFYCODE = Define.URL_AGENT_ACCOUNT + "/accountV4.do?command=checkLogin";
    public static String URL_AGENT_HUAWEI_PUSH_TOKEN = Define.URL_XINGFUKE + "/api/mobile/pushRegisterService/register";//置业顾问token存储
    public static String URL_PROJECT_CUSTOMER_LIST = Define.URL_XINGFUKE + "/api/mobile/projectCommissionerService/getCustomerList.json";//获取带看客源列表
    public static String URL_PROJECT_CUSTOMER_LIST_v2 = Define.URL_XINGFUKE + "/api/mobile/projectCommissionerService/getCustomerList/v2";//获取带看客源列表
    public static String URL_PROJECT_Living = Define.URL_XINGFUKE + "/api/mobile/projectCommissionerService/getLivingCommissionerCustomerList";//获取现居地客源列表
    public static String URL_PROJECT_Living_Detail = Define.URL_XINGFUKE + "/api/mobile/projectCommissionerService/getLivingCommissionerCustomerDetail";
    public static String URL_PROJECT_Over_Sea = Define.URL_XINGFUKE + "/api/mobile/projectCommissionerService/getOverSeaCommissionerCustomerList";
    public static String URL_PROJECT_OTHER_PLACE = Define.URL_XINGFUKE + "/api/mobile/projectCommissionerService/getOutlandCommissionerCustomerList";//获取外地客源列表
    public static String URL_PROJECT_Over_Sea_Detail = Define.URL_XINGFUKE + "/api/mobile/projectCommissionerService/getOverSeaCommissionerCustomerDetail";
    public static String URL_PROJECT_OTHER_PLACE_Detail = Define.URL_XINGFUKE + "/api/mobile/projectCommissionerService/getOutlandCustomerDetail";
    public static String URL_SALES_LIST = Define.URL_XINGFUKE + "/api/mobile/projectCommissionerService/getAgentProjectList";//获取带看置业列表
    public static String URL_SALER_OUTTIME_LIST = Define.URL_XINGFUKE + "/api/mobile/agentService/getMyOutApply/";//获取置业顾问超时客源列表
    public static String URL_SALER_OUTTIME_CUSTOMER_SEARCH = Define.URL_XINGFUKE + "/api/mobile/agentService/getMyOutApply/search/";//超时客源搜索
    public static String URL_PROJECT_CUSTOMER_FEIPEI = Define.URL_XINGFUKE + "/api/mobile/projectCommissionerService/getCustomerDetail.json";//获取带看客源详情
    public static String URL_AGENT_UPDATE_SELLER_NO = Define.URL_AGENT_ACCOUNT + "/account.do?command=updateAgentSellerNo";//修改经纪人sellerNo
    public static String URL_PROJECT_CUSTOMER_FORM = Define.URL_XINGFUKE + "/api/mobile/projectCommissionerService/submitCustomerOperating.json";//提交客源详情信息
    public static String URL_PROJECT_CUSTOMER_FORM_v2 = Define.URL_XINGFUKE + "/api/mobile/projectCommissionerService/submitCustomerOperating/v2.json";//提交客源详情信息v2
    public static String URL_PROJECT_CUSTOMER_FORM_v3 = Define.URL_XINGFUKE + "/api/mobile/projectCommissionerService/submitCustomerOperating/v3.json";//提交客源详情信息v3
    public static String URL_HOUSE_LIST = Define.URL_XINGFUKE + "/api/mobile/projectCommissionerService/getProjectList.json";//获取楼盘成员列表接口
    public static String URL_SALES_HOUSE_LIST = Define.URL_XINGFUKE + "/api/mobile/salesService/getProjectList.json";//获取置业楼盘信息列表接口
    public static String URL_HOUSE_SALER_LIST = Define.URL_XINGFUKE + "/api/mobile/salesService/getCustomerList.json";//获取置业顾问客源列表接口
    public static String URL_HOUSE_SALER_LIST_v2 = Define.URL_XINGFUKE + "/api/mobile/salesService/getCustomerList/v2.json";//获取置业顾问客源列表接口v2
    public static String URL_PROJECT_SALER_DETAIL = Define.URL_XINGFUKE + "/api/mobile/projectCommissionerService/getCustomerDetail.json";//获取带看客源详情（优客侧）
    public static String URL_HOUSE_SALER_DETAIL = Define.URL_XINGFUKE + "/api/mobile/salesService/getCustomerDetail.json";//获取置业顾问客源详情
    public static String URL_HOUSE_SALER_DETAIL_v2 = Define.URL_XINGFUKE + "/api/mobile/salesService/getCustomerDetail/v2";
    public static String URL_HOUSE_SALER_FORM = Define.URL_XINGFUKE + "/api/mobile/salesService/submitCustomerOperating.json";//提交客源详情信息（置业顾问侧）
    public static String URL_HOUSE_SALER_FORM_v2 = Define.URL_XINGFUKE + "/api/mobile/salesService/submitCustomerOperating/v2.json";//提交客源详情信息（置业顾问侧）
    public static String URL_PROJECT_SALER_FORM = Define.URL_XINGFUKE + "/api/mobile/projectCommissionerService/submitCustomerOperating.json";//提交客源详情信息（优客侧）
    public static String URL_PROJECT_SALER_FORM_v2 = Define.URL_XINGFUKE + "/api/mobile/projectCommissionerService/submitCustomerOperating/v2.json";//提交客源详情信息（优客侧）
    public static String URL_AGENT_UPDATE_INFO = Define.URL_AGENT_ACCOUNT + "/account.do?command=updateAgentInfoAll";//修改帐户信息
    public static String URL_AGENT_UPDATE_LOGIN_PASSWORD = Define.URL_AGENT_ACCOUNT + "/password.do?command=updateAgentLoginPassword";//修改登陆密码
    public static String URL_GET_UN_READ_MESSAGE = Define.URL_PUSH + "/interface.do?command=getUnReadPushNotificationsCount";
    public static String URL_RESET_PASSWORD_FIRST_STEP = Define.URL_AGENT_ACCOUNT + "/password.do?command=resetPasswordFirstStep";//忘记密码第一步
    public static String URL_RESET_PASSWORD_SECOND_STEP = Define.URL_AGENT_ACCOUNT + "/account.do?command=verificationSMSCodeV24";//忘记密码第二步
    public static String URL_RESET_PASSWORD_THIRD_STEP = Define.URL_AGENT_ACCOUNT + "/password.do?command=resetPasswordThirdStep";//忘记密码第三步
    public static String Activity_Deliver_Result = "option";
    //数据标识
    public static String DB_SHORT = "Short";
    /**
     * These labels are plain strings. DB_STRING and DB_BYTES use text and Blob, unlike the Java
     * type names that the other labels use.
     */
    public static String DB_INTEGER = "Integer";
    public static String DB_LONG = "Long";
    public static String DB_FLOAT = "Float";
    public static String DB_DOUBLE = "Double";
    public static String DB_STRING = "text";
    public static String DB_BYTES = "Blob";
    //Handler的定时任务标识
    public static int MESSAGE_TIMER = 1;
    /**
     * The timer ids chain from MESSAGE_TIMER: Second_10 equals it at 1, and each later id adds
     * one, giving 2, 3 and 4. The chain is evaluated once at class load, so a later change to
     * MESSAGE_TIMER does not move the others.
     */
    public static int MESSAGE_TIMER_Second_10 = MESSAGE_TIMER;
    public static int MESSAGE_TIMER_Minute_1 = MESSAGE_TIMER_Second_10 + 1;
    public static int MESSAGE_TIMER_Minute_20 = MESSAGE_TIMER_Minute_1 + 1;
    public static int MESSAGE_TIMER_Hour_1 = MESSAGE_TIMER_Minute_20 + 1;
    //线程执行内容标识
    public static int TIMER_THREAD_LOAD_BASEDATA = 1;
    /**
     * Evaluates to 2, one past TIMER_THREAD_LOAD_BASEDATA.
     */
    public static int TIMER_THREAD_LOAD_MESSAGE = TIMER_THREAD_LOAD_BASEDATA + 1;
    //消息存储键名称
    public static String MSGKEY = "message";
    //消息名称
    public static String MESSAGE_ACTION = "com.cyviro.message";
    public static String BACKKEY_ACTION = "com.cyviro.backKey";
    public static String HOMEKEY_ACTION = "com.cyviro.homeKey";
    public static String SAVE_USER = "saveUser";
    /**
     * The pick-source codes 1 to 3 take the same numbers as several search codes below, so the two
     * groups do not hold distinct values.
     */
    public static int PICK_FROM_CAMERA = 1;
    public static int PICK_FROM_FILE = 2;
    public static int PICK_FROM_NET = 3;
    /**
     * The search codes are distinct from one another and cover 1 to 6, though they are declared
     * out of order.
     */
    public static int SEARCH_HOUSE = 2;
    public static int SEARCH_SELF_HOUSE = 4;
    public static int SEARCH_OTHER_HOUSE = 5;
    public static int SEARCH_CUSTOMER = 1;
    public static int SEARCH_OTHER_CUSTOMER = 6;
    public static int SEARCH_MARKET = 3;
    public static String UPDATE_SERVER = "http://www.housing-one.example/dl/xfk/";
    public static String UPDATE_VERJSON = "ver_xfk100.json";
    public static String RECEIVER_USERID = "5112cffa-3566-45b7-899d-eaa3d9dccd0b";
    public static String GUIDE_VERSION_NAME = "GUIDEVERSION";
    public static int GUIDE_VERSION_CODE = 4;
    public static String GPS_CODE = "GPS_CODE";
    public static int GPS_NUM = 0;
    public static String CUSTOMER_SERVICE_PHONE = "4000000000";
    public static String EMPTY_STRING = "";

    /**
     * Looks up the fixed package name com.cyviro.xfk.activity rather than the context's own
     * package, with no flags. If the lookup throws for any reason, such as the package not being
     * installed, the stack trace is printed and -1 is returned. A negative result therefore means
     * the version is unknown.
     */
    public static int getVerCode(Context context) {
        int verCode = -1;
        try {
            verCode = context.getPackageManager().getPackageInfo(
                    "com.cyviro.xfk.activity", 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verCode;
    }

    /**
     * Performs the same lookup as getVerCode but reads versionName. On any exception it prints the
     * stack trace and returns the empty initial value instead of throwing.
     */
    public static String getVerName(Context context) {
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(
                    "com.cyviro.xfk.activity", 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verName;
    }
}
