package app.toast;

/**
 * 网络请求URL常量
 * 集中管理应用中的API地址和URL配置
 */
public class UrlConstants {
    
    // ==================== 基础域名配置 ====================
    
    /** 通用服务域名 */
    public static final String COMMON_HOST = "https://common.service.example";
    
    /** 海报服务域名 */
    public static final String POSTER_HOST = "http://poster.service.example:88";
    
    /** 故事服务域名 */
    public static final String STORY_HOST = "https://story.service.example";
    
    /** 故事服务域名（CDN） */
    public static final String STORY_CDN_HOST = "https://story.cdn.service.example";
    
    // ==================== API 路径配置 ====================
    
    /** 通用API基础路径 */
    public static final String COMMON_API_BASE = COMMON_HOST + "/api/rest/";
    
    /** 故事API基础路径 */
    public static final String STORY_CDN_API_BASE = STORY_CDN_HOST + "/api/rest/";
    
    /** 视频API基础路径 */
    public static final String VIDEO_API_BASE = STORY_HOST + "/api/rest/app/video/";
    
    // ==================== 具体接口地址 ====================
    
    /** 客户端参数接口 */
    public static final String COMMON_CLIENT_PARAM_URL = COMMON_HOST + "/api/rest/security/client/param";
    
    /** 网盘授权接口 */
    public static final String NETDISK_AUTHORIZE_URL = STORY_HOST + "/api/rest/app/netdisk/authorize";
    
    /** 模板数据接口 */
    public static final String TEMPLATE_DATA_URL = STORY_CDN_HOST + "/api/rest/app/template/data";
    
    // ==================== h5地址配置 ====================
    
    /** 分享页面地址 */
    public static final String SHARE_PAGE_URL = STORY_CDN_HOST + "/app/view/share.html?id=";
    
    /** 常见问题页面地址 */
    public static final String FAQ_PAGE_URL = STORY_CDN_HOST + "/app/view/faq.html";
    
    /** 下载页面地址 */
    public static final String DOWNLOAD_PAGE_URL = STORY_CDN_HOST + "/app/view/download.html?d=android&s=share";
    
    /** 预约页面地址 */
    public static final String APPOINTMENT_PAGE_URL = STORY_CDN_HOST + "/app/view/appointment.html";
    
    /** 声明页面地址 */
    public static final String DECLARATION_PAGE_URL = STORY_CDN_HOST + "/app/view/declaration.html";
    
    /** SDK页面地址（带版本号） */
    public static final String SDK_PAGE_VERSIONED_URL = STORY_CDN_HOST + "/app/view/sdk.html?v=1737621590";
    
    /** 隐私政策页面地址 */
    public static final String PRIVACY_PAGE_URL = STORY_CDN_HOST + "/app/view/privacy.html?v=1737621591";
    
    /** 儿童隐私政策页面地址 */
    public static final String CHILDREN_PRIVACY_PAGE_URL = STORY_CDN_HOST + "/app/view/children_sprivacy.html?v=1737621591";
    
    /** ICP备案协议页面地址 */
    public static final String ICP_AGREEMENT_PAGE_URL = STORY_CDN_HOST + "/app/view/icp_agreement.html?v=1737621590";
    
    /** SDK页面地址（无版本号） */
    public static final String SDK_PAGE_URL = STORY_CDN_HOST + "/app/view/sdk.html";
    
    /** 权限说明页面地址 */
    public static final String PERMISSION_PAGE_URL = STORY_CDN_HOST + "/app/view/permission.html";
    
    /** 免责声明页面地址 */
    public static final String DISCLAIMER_PAGE_URL = STORY_CDN_HOST + "/app/view/disclaimer.html";
    
    /** 小组件页面地址 */
    public static final String WIDGET_PAGE_URL = STORY_CDN_HOST + "/app/view/widget";
    
    /** 用户协议页面地址 */
    public static final String USER_AGREEMENT_PAGE_URL = STORY_CDN_HOST + "/app/view/user_agreement.html";
    
    /** 注销协议说明页面地址 */
    public static final String CANCEL_AGREEMENT_PAGE_URL = STORY_CDN_HOST + "/app/view/cancel_agreement.html";
    
    /** 文章页面地址 */
    public static final String POST_PAGE_URL = STORY_CDN_HOST + "/app/view/posts.html?id=";

    // ==================== 其他服务地址 ====================

    /** 客服支持地址 */
    public static final String SUPPORT_URL = "https://support.qq.com/embed/phone/PRODUCT_ID";

    /** 应用下载落地页地址 */
    public static final String DOWNLOAD_LANDING_URL = STORY_CDN_HOST + "/download.html";

    /** 图片地址 */
    public static final String PROMO_IMAGE_URL = "https://txc.gtimg.com/data/PRODUCT_ID/2022/0223/35a46f5750f7df478ce8613fb2ca48e1.png";
    
    // ==================== 缓存相关常量 ====================
    
    /**
     * 缓存相关的常量
     */
    public static class CacheKeys {
        /** 应用缓存键 */
        public static final String APP_DIR_KEY = "app";

        /** 资源选择数据缓存键 */
        public static final String RESOURCE_SELECT_KEY = "resource_select_data";

        /** 编辑页异常存储缓存键 */
        public static final String DRAWING_EXCEPTION_KEY = "drawing_exception_storage";

        /** 提示数据缓存键 */
        public static final String HINT_DATA_KEY = "hint_data_cache";
    }
}
