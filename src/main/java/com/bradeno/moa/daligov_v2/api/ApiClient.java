/*
 * Static HTTP client for the office server. Each public method turns its arguments into a
 * form-encoded query, sends a GET or form POST through _request with the stored session cookie,
 * and passes the response to the matching bean's parse method. login is the one call sent without
 * a cookie, and it stores the JSESSIONID that later requests send. IOExceptions go through
 * AppException.network, non-200 statuses become AppException.http(code), and JSON errors become
 * AppException.xml.
 */
package com.bradeno.moa.daligov_v2.api;

import com.bradeno.moa.daligov_v2.AppContext;
import com.bradeno.moa.daligov_v2.AppException;
import com.bradeno.moa.daligov_v2.bean.ApproveRecordList;
import com.bradeno.moa.daligov_v2.bean.Chooser;
import com.bradeno.moa.daligov_v2.bean.ContactList;
import com.bradeno.moa.daligov_v2.bean.DocumentList;
import com.bradeno.moa.daligov_v2.bean.EmergencyList;
import com.bradeno.moa.daligov_v2.bean.IdealList;
import com.bradeno.moa.daligov_v2.bean.MeetingNoticeList;
import com.bradeno.moa.daligov_v2.bean.MessageList;
import com.bradeno.moa.daligov_v2.bean.Result;
import com.bradeno.moa.daligov_v2.bean.RoleList;
import com.bradeno.moa.daligov_v2.bean.Tache;
import com.bradeno.moa.daligov_v2.bean.TacheList;
import com.bradeno.moa.daligov_v2.bean.TaskDocList;
import com.bradeno.moa.daligov_v2.bean.TaskDocMonitorDetailList;
import com.bradeno.moa.daligov_v2.bean.TaskDocMonitorList;
import com.bradeno.moa.daligov_v2.bean.TreeNodeBeanList;
import com.bradeno.moa.daligov_v2.bean.TypeList;
import com.bradeno.moa.daligov_v2.bean.User;
import com.bradeno.moa.daligov_v2.tree.Node;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * API客户端接口：用于访问办公服务器（地址见 AppContext.getServerUrl）
 */
public class ApiClient {

	public static final String UTF_8 = "UTF-8";

	/**
	 * Both timeouts are in milliseconds: 20 s to connect, and 20 s without data while reading.
	 */
	private final static int TIMEOUT_CONNECTION = 20000;
	private final static int TIMEOUT_SOCKET = 20000;

	// 每页条数
	private final static int PAGE_SIZE = 5;

	/**
	 * Cached copy of the "cookie" property, loaded lazily by getCookie; login writes the property
	 * but not this field, so a new session cookie is sent only after cleanCookie empties the
	 * cache.
	 */
	private static String appCookie;

	/**
	 * 清除缓存的cookie，下次请求重新读取属性 "cookie"
	 */
	public static void cleanCookie() {
		appCookie = null;
	}

	private static String getCookie(AppContext appContext) {
		// A null property leaves the cache null, so the property is read again on the next
		// request.
		if (appCookie == null) {
			appCookie = appContext.getProperty("cookie");
		}
		return appCookie;
	}

	/**
	 * 参数拼成 a=1&b=2（UTF-8 编码），值为 null 的参数不发送
	 */
	private static String _MakeQuery(Map<String, Object> params) throws UnsupportedEncodingException {
		// Example: {a=1, b=null, c="x y"} gives "a=1&c=x+y"; the order follows the map's
		// iteration, which for a HashMap is not fixed.
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, Object> param : params.entrySet()) {
			if (param.getValue() == null)
				continue;
			if (query.length() > 0)
				query.append('&');
			query.append(URLEncoder.encode(param.getKey(), UTF_8));
			query.append('=');
			query.append(URLEncoder.encode(String.valueOf(param.getValue()), UTF_8));
		}
		return query.toString();
	}

	private static String _MakeURL(AppContext appContext, String path, Map<String, Object> params)
			throws UnsupportedEncodingException {
		// "?" is always appended, so an empty map yields a URL ending in "?".
		return appContext.getServerUrl() + path + "?" + _MakeQuery(params);
	}

	/**
	 * 发送请求；body 不为 null 时为表单 POST。非 200 的状态码抛出 AppException.http(code)
	 */
	private static HttpURLConnection _request(AppContext appContext, String url, String body,
			boolean withCookie) throws IOException, AppException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT_CONNECTION);
		conn.setReadTimeout(TIMEOUT_SOCKET);
		conn.setUseCaches(false);
		if (withCookie) {
			String cookie = getCookie(appContext);
			if (cookie != null)
				conn.setRequestProperty("Cookie", cookie);
		}
		if (body != null) {
			// The body is encoded once, so the same byte count is used for the fixed length and
			// for the write.
			byte[] data = body.getBytes(UTF_8);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// A fixed length lets the connection send Content-Length and stream the body without
			// buffering it.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(data);
			} finally {
				out.close();
			}
		}
		// getResponseCode sends the request if it has not been sent yet; any status other than
		// 200, including other 2xx codes, closes the connection and throws.
		int statusCode = conn.getResponseCode();
		if (statusCode != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw AppException.http(statusCode);
		}
		// On success the caller owns the open connection and reads its stream.
		return conn;
	}

	/**
	 * GET 请求（带会话cookie），返回响应内容
	 */
	public static InputStream http_get(AppContext appContext, String url) throws AppException {
		try {
			// IOExceptions from connecting, sending or reading the status are sorted by
			// AppException.network; an AppException for a bad status passes through unchanged.
			return _request(appContext, url, null, true).getInputStream();
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * POST 表单请求（带会话cookie），返回响应内容
	 */
	private static InputStream _post(AppContext appContext, String url, Map<String, Object> params)
			throws AppException {
		try {
			// The parameters go in the request body instead of the URL; null values are dropped by
			// _MakeQuery.
			return _request(appContext, url, _MakeQuery(params), true).getInputStream();
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	private static String http_get_string(AppContext appContext, String url) throws AppException {
		// Reads the whole body in 1 KB chunks and decodes it as UTF-8 only at the end, so
		// multi-byte characters split across chunks still decode correctly; the stream is closed
		// on every path.
		InputStream in = http_get(appContext, url);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return new String(out.toByteArray(), UTF_8);
		} catch (IOException e) {
			throw AppException.network(e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 登录验证；服务器返回的 JSESSIONID 保存为属性 "cookie"（JSESSIONID=xxx;）
	 */
	public static User login(AppContext appContext, String account, String pwd) throws AppException {
		// The credentials are sent as a POST body without a cookie, since this request creates the
		// session.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", account);
		params.put("pwd", pwd);
		try {
			HttpURLConnection conn = _request(appContext, appContext.getServerUrl() + "login",
					_MakeQuery(params), false);
			// Index 0 holds the status line, whose key is null, so the scan starts at 1 and stops
			// at the first null key. Only the part before the first ";" is kept, e.g.
			// "JSESSIONID=ab12; Path=/" is stored as "JSESSIONID=ab12;"; other cookies are
			// ignored, and a later JSESSIONID overwrites an earlier one.
			for (int i = 1; conn.getHeaderFieldKey(i) != null; i++) {
				if (!"Set-Cookie".equalsIgnoreCase(conn.getHeaderFieldKey(i)))
					continue;
				String cookie = conn.getHeaderField(i).split(";")[0].trim();
				if (cookie.startsWith("JSESSIONID=")) {
					appContext.setProperty("cookie", cookie + ";");
				}
			}
			return User.parse(conn.getInputStream());
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 待办数量（JSON 对象）
	 */
	public static JSONObject getTodoNumer(AppContext appContext) throws AppException {
		try {
			// The body must be a single JSON object; anything else raises a JSONException, which
			// is reported as an XML-type error.
			return new JSONObject(http_get_string(appContext, appContext.getServerUrl() + "todoCount"));
		} catch (JSONException e) {
			throw AppException.xml(e);
		}
	}

	public static TaskDocList getTaskDocList(AppContext appContext, String catalog, int pageIndex)
			throws AppException {
		try {
			// Starts from an empty map; _PageParams adds catalog, pageIndex and pageSize 5.
			return TaskDocList.parse(http_get(appContext, _MakeURL(appContext, "taskList",
					_PageParams(new HashMap<String, Object>(), catalog, pageIndex))));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 检查待办环节是否已办理（errorCode -1 表示已办理）
	 */
	public static Result checkState(AppContext appContext, Map<String, Object> params)
			throws AppException {
		try {
			return Result.parse(http_get(appContext, _MakeURL(appContext, "checkState", params)));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	public static TypeList getTypetList(AppContext appContext, String fdCFileno, String kind)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("fdCFileno", fdCFileno);
		params.put("kind", kind);
		try {
			return TypeList.parse(http_get(appContext, _MakeURL(appContext, "fileTypes", params)));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	public static List<Tache> getNextTacheList(AppContext appContext, String fdFtTacheid,
			String fdCWorkflowid) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("fdFtTacheid", fdFtTacheid);
		params.put("fdCWorkflowid", fdCWorkflowid);
		try {
			return TacheList.parse(http_get(appContext, _MakeURL(appContext, "nextTaches", params)))
					.getTaches();
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 提交到下一环节（或办结）
	 */
	public static Result sendNextTache(AppContext appContext, Map<String, Object> map,
			boolean isFinish, int nodeType) throws AppException {
		// map is copied first so the caller's map does not gain isFinish and nodeType; both are
		// sent as text, e.g. "true" and "2".
		Map<String, Object> params = new HashMap<String, Object>(map);
		params.put("isFinish", isFinish);
		params.put("nodeType", nodeType);
		return _postResult(appContext, "sendNext", params);
	}

	/**
	 * 提交表单，返回处理结果
	 */
	private static Result _postResult(AppContext appContext, String path, Map<String, Object> params)
			throws AppException {
		try {
			// The URL has no query string; all parameters go in the POST body.
			return Result.parse(_post(appContext, appContext.getServerUrl() + path, params));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	public static ApproveRecordList getApproveRecordList(AppContext appContext, String fdCFileno,
			String flowInstanceId) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("fdCFileno", fdCFileno);
		params.put("flowInstanceId", flowInstanceId);
		try {
			return ApproveRecordList.parse(http_get(appContext,
					_MakeURL(appContext, "approveRecords", params)));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	public static IdealList getIdealList(AppContext appContext, String fdCFileno,
			String fdCWorkflowid) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("fdCFileno", fdCFileno);
		params.put("fdCWorkflowid", fdCWorkflowid);
		try {
			return IdealList.parse(http_get(appContext, _MakeURL(appContext, "opinions", params)));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 查询条件加上类别和分页参数（类别为 null 时不发送）
	 */
	private static Map<String, Object> _PageParams(Map<String, Object> param, Object catalog,
			int pageIndex) {
		// The caller's map is copied, and a null catalog is stored here but dropped by _MakeQuery.
		// Example: catalog 3 and pageIndex 2 add catalog=3, pageIndex=2 and pageSize=5 to the
		// query.
		Map<String, Object> params = new HashMap<String, Object>(param);
		params.put("catalog", catalog);
		params.put("pageIndex", pageIndex);
		params.put("pageSize", PAGE_SIZE);
		return params;
	}

	public static TaskDocMonitorList getTaskDoneMonitorList(AppContext appContext,
			Map<String, Object> param, String catalog, int pageIndex) throws AppException {
		try {
			return TaskDocMonitorList.parse(http_get(appContext,
					_MakeURL(appContext, "monitorList", _PageParams(param, catalog, pageIndex))));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 按给出的完整地址获取流程监控明细
	 */
	public static TaskDocMonitorDetailList getTaskDoneMonitorDetailList(AppContext appContext,
			String detailUrl) throws AppException {
		try {
			return TaskDocMonitorDetailList.parse(http_get(appContext, detailUrl));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	public static DocumentList getDocList(AppContext appContext, Map<String, Object> param,
			int catalog, int pageIndex) throws AppException {
		try {
			return DocumentList.parse(http_get(appContext,
					_MakeURL(appContext, "docList", _PageParams(param, catalog, pageIndex))));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	public static MeetingNoticeList getMeetingNoticeList(AppContext appContext,
			Map<String, Object> param, String catalog, int pageIndex) throws AppException {
		try {
			return MeetingNoticeList.parse(http_get(appContext,
					_MakeURL(appContext, "meetingNotices", _PageParams(param, catalog, pageIndex))));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	public static EmergencyList getEmergencylList(AppContext appContext, Map<String, Object> param,
			int catalog, int pageIndex) throws AppException {
		try {
			return EmergencyList.parse(http_get(appContext,
					_MakeURL(appContext, "emergencies", _PageParams(param, catalog, pageIndex))));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	public static MessageList getMsglList(AppContext appContext, int catalog,
			Map<String, Object> param, int pageIndex) throws AppException {
		try {
			return MessageList.parse(http_get(appContext,
					_MakeURL(appContext, "messages", _PageParams(param, catalog, pageIndex))));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 通讯录的一级（部门和人员）；type 为 null 时不发送
	 */
	public static ContactList getContactList(AppContext appContext, String type, String nodeId)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		params.put("nodeId", nodeId);
		try {
			return ContactList.parse(http_get(appContext, _MakeURL(appContext, "contacts", params)));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	public static Result feedback(AppContext appContext, Map<String, Object> map)
			throws AppException {
		return _postResult(appContext, "feedback", map);
	}

	public static RoleList getRoleList(AppContext appContext) throws AppException {
		try {
			return RoleList.parse(http_get(appContext, appContext.getServerUrl() + "roles"));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	public static Result switchOrg(AppContext appContext, Map<String, Object> map)
			throws AppException {
		return _postResult(appContext, "switchOrg", map);
	}

	/**
	 * 获取选人控件的配置；没有配置时返回 null
	 */
	public static Chooser getTreeRootNodeChooser(AppContext appContext, String tacheId,
			String workflowId) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tacheId", tacheId);
		params.put("workflowId", workflowId);
		try {
			// Chooser.parse works on the body as a string, so the whole response is read first.
			return Chooser.parse(http_get_string(appContext,
					_MakeURL(appContext, "chooser", params)));
		} catch (JSONException e) {
			throw AppException.xml(e);
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 选人控件的参数
	 */
	private static Map<String, Object> _ChooserParams(Chooser chooser) {
		// A getter that returns null drops that parameter from the query.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("regId", chooser.getRegId());
		params.put("type", chooser.getType());
		params.put("comId", chooser.getComId());
		params.put("groupId", chooser.getGroupId());
		params.put("hirarchyId", chooser.getHirarchyId());
		params.put("allUserData", chooser.getAllUserData());
		params.put("showOtherCompany", chooser.getShowOtherCompany());
		params.put("leafCanChecked", chooser.getLeafCanChecked());
		params.put("multiSelect", chooser.isMultiSelect());
		return params;
	}

	/**
	 * 选人树的根节点；没有选人配置（chooser 为 null）时返回 null
	 */
	public static TreeNodeBeanList getTreeRootNodeList(AppContext appContext, Chooser chooser)
			throws AppException {
		if (chooser == null)
			return null;
		try {
			return TreeNodeBeanList.parse(http_get_string(appContext,
					_MakeURL(appContext, "treeNodes", _ChooserParams(chooser))));
		} catch (JSONException e) {
			throw AppException.xml(e);
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 选人树某节点的下级节点；没有选人配置（chooser 为 null）时返回 null
	 */
	public static TreeNodeBeanList getTreeLeafNodeList(AppContext appContext, Node node,
			Chooser chooser) throws AppException {
		if (chooser == null)
			return null;
		// Starts from the chooser parameters and adds the node's identity and position; this
		// request differs from the root request to the same treeNodes path only by these node
		// parameters.
		Map<String, Object> params = _ChooserParams(chooser);
		params.put("nodeId", node.getNodeId());
		params.put("nodeType", node.getType());
		params.put("parentId", node.getParentId());
		params.put("parentType", node.getParentType());
		params.put("regionId", node.getRegionId());
		params.put("other", node.getOther());
		try {
			return TreeNodeBeanList.parse(http_get_string(appContext,
					_MakeURL(appContext, "treeNodes", params)));
		} catch (JSONException e) {
			throw AppException.xml(e);
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}
}
