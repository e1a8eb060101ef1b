/*
 * Collects the addresses the app requests as string constants and builds the per-page and per-item
 * addresses from them. The _HOST constants carry the scheme and the HOST ones only the host name.
 * News and picture endpoints are built on _HOST4, while forum and account endpoints are built on
 * _HOST2. Each parse method appends a page number or an id to one of these bases, so changing a
 * base constant changes every address built from it.
 */
package com.zendavex.api;

/**
 * 数据接口
 */
public class URLs {

	/**
	 * Full base addresses including the scheme; the endpoint constants below are formed by
	 * concatenating a path onto one of these.
	 */
	public static final String _HOST1= "http://www.portal.example";
	public static final String _HOST2= "http://bbs.forum.example";
	public static final String _HOST3= "http://bbs.portal.example";
	public static final String _HOST4= "http://api.wap.portal.example";
	
	/**
	 * The same hosts without the scheme, for callers that need only the host name; prefixing HTTP
	 * gives back the full base address.
	 */
	public static final String HOST = "www.portal.example";
	public static final String HOST2 = "bbs.forum.example";
	public static final String HOST3= "bbs.portal.example";
	public static final String HOST4= "api.wap.portal.example";
	
	public static final String HTTP = "http://";
	
	//版本升级
	public static final String UPDATE_VERSION = _HOST2 + "/version.txt";

	//新闻列表
	public static final String NEWS = _HOST4 + "/json";
	/**
	 * parseNewsDetailURL appends the id and ".json" straight after "info" with no separator, so id
	 * 123 yields _HOST4 + "/json/content/info123.json".
	 */
	public static final String NEWS_DETAIL = _HOST4 + "/json/content/info";
	public static final String NEWS_PIC = _HOST4 + "/json/focus.json";
	public static final String NEWS_TOP5 =_HOST4 + "/json/zuixin_top5.json";
	//图集
	public static final String PIC = _HOST4 + "/json/tuji_page%d.json";
	
	/**
	 * Maps a channel index from 0 to 8 to its channel file and inserts the page number as given,
	 * with no range check. For example, type 1 and page 3 yield NEWS + "/junshi_page3.json". Any
	 * other index falls back to the same file as index 0.
	 */
	public static String parseNewsURL(int type,int page)
	{
		String urlResult = "";
		switch (type) {
		case 0:
			urlResult = NEWS + "/yaowen_page" + page + ".json";//要闻
			break;
		case 1:
			urlResult = NEWS + "/junshi_page" + page + ".json";//军事热点
			break;
		case 2:
			urlResult = NEWS + "/shizheng_page" + page + ".json";//时政看台
			break;
		case 3:
			urlResult = NEWS + "/shehui_page" + page + ".json";//社会新闻
			break;
		case 4:
			urlResult = NEWS + "/lishi_page" + page + ".json";//历史沉思
			break;
		case 5:
			urlResult = NEWS + "/jinrong_page" + page + ".json";//金融动态
			break;
		case 6:
			urlResult = NEWS + "/pinglun_page" + page + ".json";//每周评论
			break;
		case 7:
			urlResult = NEWS + "/shishi_page" + page + ".json";//时事专递
			break;
		case 8:
			urlResult = NEWS + "/24paihang_page" + page + ".json";//24小时排行
			break;
		default:
			urlResult = NEWS + "/yaowen_page" + page + ".json";//要闻
			break;
		}
		
		return urlResult;
	}
	
	public static String parseNewsDetailURL(String id)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(NEWS_DETAIL).append(id).append(".json");
		return sb.toString();
	}
	//图集
	public static String parsePicURL(int num){
		// Fills the %d in PIC with num, so 2 gives _HOST4 + "/json/tuji_page2.json".
		return String.format(PIC, num);
	}
	public static final String BBS = _HOST2 +"/thread_json.php";//板块主题列表接口
	public static final String BBS_DETAIL = _HOST2 +"/viewthread_json.php";//帖子详情的接口
	public static final String LOGIN = _HOST2 +"/logreg_json.php";//登录
	/**
	 * Holds the same address as LOGIN, but as a separate constant, so editing one does not change
	 * the other.
	 */
	public static final String SINGIN = _HOST2 +"/logreg_json.php";//注册
	public static final String MODIFY = _HOST2 +"/members_json.php";//修改密码 修改找回密码
	public static final String INVITATION = _HOST2 +"/post_json.php";//发帖接口
	public static final String NEWS_POST = _HOST2 + "/post_cms_json.php";//发表评论
	public static final String POWER = _HOST2 + "/forum_json.php";//根据用户积分权限接口
	public static final String UPLOAD_PIC =_HOST2 + "/uplodfile_json.php";//图片上传接口
	public static final String MY_THEME = _HOST2 + "/mythread_json.php";//我的主题
	public static final String MY_ANSWER = _HOST2 + "/myreply_json.php";//我的回复

	//调用webxml接口获取天气情况相关常量
	public static final String WEATHER_HOST = "http://www.webxml.com.cn/WebServices/WeatherWebService.asmx";
	/**
	 * Each operation address repeats the value of WEATHER_HOST with a method name appended instead
	 * of being built from it, so a host change has to be made in all four constants.
	 */
	public static final String WEATHER_SUPPORT_PROVINCE = "http://www.webxml.com.cn/WebServices/WeatherWebService.asmx/getSupportProvince";
	public static final String WEATHER_SUPPORT_CITY = "http://www.webxml.com.cn/WebServices/WeatherWebService.asmx/getSupportCity";
	public static final String WEATHER_CITY_NAME = "http://www.webxml.com.cn/WebServices/WeatherWebService.asmx/getWeatherbyCityName";

}
