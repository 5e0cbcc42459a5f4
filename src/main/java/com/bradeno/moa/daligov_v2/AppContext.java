/*
 * Application subclass that keeps app settings in a java.util.Properties file in the app's private
 * files directory and passes the screens' server calls on to ApiClient. Every read goes through
 * getProperties, which reloads the whole file each time. Every write goes through setProperty,
 * saveLoginInfo or removeProperty, which load, change and store the full file while holding this
 * object's lock. loginVerify records the current org id and region id from the returned user, so
 * it must succeed before calls that read them. It also builds the person-picker tree from
 * ApiClient node lists and holds two values only in memory: the contact list and a
 * receiver-registered flag.
 */
package com.bradeno.moa.daligov_v2;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StrictMode;

import com.bradeno.moa.daligov_v2.api.ApiClient;
import com.bradeno.moa.daligov_v2.bean.ApproveRecordList;
import com.bradeno.moa.daligov_v2.bean.Chooser;
import com.bradeno.moa.daligov_v2.bean.Contact;
import com.bradeno.moa.daligov_v2.bean.ContactList;
import com.bradeno.moa.daligov_v2.bean.DocumentList;
import com.bradeno.moa.daligov_v2.bean.EmergencyList;
import com.bradeno.moa.daligov_v2.bean.IdealList;
import com.bradeno.moa.daligov_v2.bean.MeetingNoticeList;
import com.bradeno.moa.daligov_v2.bean.MessageList;
import com.bradeno.moa.daligov_v2.bean.Result;
import com.bradeno.moa.daligov_v2.bean.RoleList;
import com.bradeno.moa.daligov_v2.bean.Tache;
import com.bradeno.moa.daligov_v2.bean.TaskDocList;
import com.bradeno.moa.daligov_v2.bean.TaskDocMonitorDetailList;
import com.bradeno.moa.daligov_v2.bean.TaskDocMonitorList;
import com.bradeno.moa.daligov_v2.bean.TreeNodeBean;
import com.bradeno.moa.daligov_v2.bean.TreeNodeBeanList;
import com.bradeno.moa.daligov_v2.bean.TypeList;
import com.bradeno.moa.daligov_v2.bean.User;
import com.bradeno.moa.daligov_v2.common.StringUtils;
import com.bradeno.moa.daligov_v2.tree.Node;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;

/**
 * 全局应用程序类：用于保存和调用全局应用配置及访问网络数据
 */
public class AppContext extends Application {

	// 配置文件（应用私有目录下）
	private static final String APP_CONFIG = "app.config";

	/**
	 * Property keys stored in app.config; saveLoginInfo writes the four login keys together and
	 * cleanLoginInfo removes them together.
	 */
	private static final String KEY_SERVER_URL = "server_url";
	private static final String KEY_ACCOUNT = "user.account";
	private static final String KEY_PWD = "user.pwd";
	private static final String KEY_REMEMBER_ME = "user.isRememberMe";
	private static final String KEY_VPN_USER = "user.vpnuser";
	private static final String KEY_CUR_ORG_ID = "user.curOrgId";
	private static final String KEY_REG_ID = "user.regId";
	private static final String KEY_BOOK_DOWNLOAD = "contact.bookDownload";
	private static final String KEY_APP_SOUND = "app.sound";

	// 通讯录下载页面的接收器是否已注册
	private boolean register = false;

	// 内存中的通讯录（null 表示还未加载）
	private List<Contact> allContact = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// 部分界面在主线程访问网络
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		// 下载的附件和安装包以 file:// 地址交给其他应用打开
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
	}

	/**
	 * 检测网络是否可用
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// With no active network the NetworkInfo is null, which counts as not connected; a network
		// that is still connecting already counts as connected.
		return ni != null && ni.isConnectedOrConnecting();
	}

	/**
	 * 通讯录是否已下载
	 */
	public boolean isContactBookDownload() {
		// Only the exact text "YES" means downloaded, and a missing key counts as not downloaded;
		// calling equals on the literal keeps a null property from throwing.
		return "YES".equals(getProperty(KEY_BOOK_DOWNLOAD));
	}

	/**
	 * 设置通讯录下载标志（"YES"/"NO"）
	 */
	public void updateBookDownload(String flag) {
		// A null flag removes the key (see putProperty), which isContactBookDownload then reads as
		// not downloaded.
		setProperty(KEY_BOOK_DOWNLOAD, flag);
	}

	public boolean isRegister() {
		// Kept only in memory, so it is false again in every new process.
		return register;
	}

	public void setRegister(boolean register) {
		this.register = register;
	}

	/**
	 * 是否开启提示声音（默认开启）
	 */
	public boolean isAppSound() {
		String sound = getProperty(KEY_APP_SOUND);
		// A missing key counts as on, so sound stays enabled until a value is stored; a stored
		// value is then read through StringUtils.toBool.
		return sound == null || StringUtils.toBool(sound);
	}

	/**
	 * 获取保存的登录信息
	 */
	public User getLoginInfo() {
		// The file is read once and a fresh User is filled from it; a missing key leaves that
		// field null, and the remember-me text is passed to StringUtils.toBool even when null.
		Properties props = getProperties();
		User user = new User();
		user.setAccount(props.getProperty(KEY_ACCOUNT));
		user.setPwd(props.getProperty(KEY_PWD));
		user.setRememberMe(StringUtils.toBool(props.getProperty(KEY_REMEMBER_ME)));
		user.setVpnuser(props.getProperty(KEY_VPN_USER));
		return user;
	}

	/**
	 * 保存登录信息
	 */
	public synchronized void saveLoginInfo(User user) {
		// Works on one loaded Properties so all four keys are written in a single store; a null
		// field removes its key instead of storing "null", while remember-me is always stored as
		// "true" or "false".
		Properties props = getProperties();
		putProperty(props, KEY_ACCOUNT, user.getAccount());
		putProperty(props, KEY_PWD, user.getPwd());
		putProperty(props, KEY_REMEMBER_ME, String.valueOf(user.isRememberMe()));
		putProperty(props, KEY_VPN_USER, user.getVpnuser());
		saveProperties(props);
	}

	/**
	 * 清除登录信息
	 */
	public void cleanLoginInfo() {
		// The four login keys go in one load-and-store; the current org id, region id and the
		// "cookie" property are left in place.
		removeProperty(KEY_ACCOUNT, KEY_PWD, KEY_REMEMBER_ME, KEY_VPN_USER);
	}

	/**
	 * 用户登录验证；成功时记下当前机构和区域
	 */
	public User loginVerify(String account, String pwd) throws AppException {
		// ApiClient.login sends the request without a cookie and saves any JSESSIONID it receives;
		// org and region are recorded only when validation is OK, so a failed login keeps the
		// previous values, and a null id from the server removes its key.
		User user = ApiClient.login(this, account, pwd);
		if (user.getValidate().OK()) {
			setCurOrgId(user.getOrgId());
			setProperty(KEY_REG_ID, user.getRegId());
		}
		return user;
	}

	public String getCurOrgId() {
		return getProperty(KEY_CUR_ORG_ID);
	}

	public void setCurOrgId(String orgId) {
		setProperty(KEY_CUR_ORG_ID, orgId);
	}

	/**
	 * 用户所在区域编号
	 */
	public String getRegId() {
		return getProperty(KEY_REG_ID);
	}

	/**
	 * 服务器地址（以 "/" 结尾）：属性 server_url
	 */
	public String getServerUrl() {
		// Null when server_url is not stored; ApiClient appends paths such as "login" directly, so
		// the stored value needs its trailing slash.
		return getProperty(KEY_SERVER_URL);
	}

	public JSONObject getTodoNumer() throws AppException {
		return ApiClient.getTodoNumer(this);
	}

	/**
	 * 待办列表（isRefresh 为 true 时不用缓存；目前没有缓存）
	 */
	public TaskDocList getTaskDocList(String catalog, int pageIndex, boolean isRefresh)
			throws AppException {
		// pageIndex is passed on unchanged, and ApiClient adds its fixed page size of 5.
		return ApiClient.getTaskDocList(this, catalog, pageIndex);
	}

	/**
	 * 检查环节状态：errorCode 为 -1 表示已办理
	 */
	public Result checkState(HashMap<String, Object> arg) throws AppException {
		return ApiClient.checkState(this, arg);
	}

	public TypeList getTypetList(String fdCFileno, String kind) throws AppException {
		return ApiClient.getTypetList(this, fdCFileno, kind);
	}

	public List<Tache> getNextTacheList(String fdFtTacheid, String fdCWorkflowid)
			throws AppException {
		return ApiClient.getNextTacheList(this, fdFtTacheid, fdCWorkflowid);
	}

	public Result sendNextTache(HashMap<String, Object> map, boolean isFinish, int nodeType)
			throws AppException {
		// ApiClient adds isFinish and nodeType to a copy of map, so the caller's map is not
		// changed.
		return ApiClient.sendNextTache(this, map, isFinish, nodeType);
	}

	public ApproveRecordList getApproveRecordList(String fdCFileno, String flowInstanceId)
			throws AppException {
		return ApiClient.getApproveRecordList(this, fdCFileno, flowInstanceId);
	}

	public IdealList getIdealList(String fdCFileno, String fdCWorkflowid) throws AppException {
		return ApiClient.getIdealList(this, fdCFileno, fdCWorkflowid);
	}

	public TaskDocMonitorList getTaskDoneMonitorList(HashMap<String, Object> param,
			String catalog, int pageIndex, boolean isRefresh) throws AppException {
		return ApiClient.getTaskDoneMonitorList(this, param, catalog, pageIndex);
	}

	public TaskDocMonitorDetailList getTaskDoneMonitorDetailList(String detailUrl)
			throws AppException {
		// detailUrl is requested as a complete address, with no server prefix.
		return ApiClient.getTaskDoneMonitorDetailList(this, detailUrl);
	}

	public DocumentList getDocList(HashMap<String, Object> param, int catalog, int pageIndex,
			boolean isRefresh) throws AppException {
		return ApiClient.getDocList(this, param, catalog, pageIndex);
	}

	public EmergencyList getEmergencylList(HashMap<String, Object> param, int catalog,
			int pageIndex, boolean isRefresh) throws AppException {
		return ApiClient.getEmergencylList(this, param, catalog, pageIndex);
	}

	public MeetingNoticeList getMeetingNoticeList(HashMap<String, Object> param, String catalog,
			int pageIndex, boolean isRefresh) throws AppException {
		return ApiClient.getMeetingNoticeList(this, param, catalog, pageIndex);
	}

	public MessageList getMsglList(int catalog, HashMap<String, Object> param, int pageIndex,
			boolean isRefresh) throws AppException {
		return ApiClient.getMsglList(this, catalog, param, pageIndex);
	}

	/**
	 * 通讯录的一级节点；根为 (null, "0")
	 */
	public ContactList getContactList(String type, String nodeId, boolean isRefresh)
			throws AppException {
		return ApiClient.getContactList(this, type, nodeId);
	}

	/**
	 * 内存中的通讯录，null 表示还未加载
	 */
	public List<Contact> getAllContact() {
		return allContact;
	}

	public void setAllContact(List<Contact> allContact) {
		// Passing null marks the contact book as not loaded again.
		this.allContact = allContact;
	}

	public Result feedback(HashMap<String, Object> map) throws AppException {
		return ApiClient.feedback(this, map);
	}

	public RoleList getRoleList() throws AppException {
		return ApiClient.getRoleList(this);
	}

	public Result switchOrg(HashMap<String, Object> param) throws AppException {
		return ApiClient.switchOrg(this, param);
	}

	/**
	 * 选人树：根节点及其第一级子节点；没有选人配置或加载失败时返回 null
	 */
	public Node initLevelOrgNode(Chooser chooser) {
		// Only the first root the server returns is used; its children come from a second request
		// and are attached under it, so the tree returned is two levels deep.
		Node root = null;
		try {
			TreeNodeBeanList roots = getTreeRootNodeList(chooser);
			if (roots != null && roots.getTreeNodelist().size() > 0) {
				root = toNode(roots.getTreeNodelist().get(0));
				List<Node> children = getChildren(root, chooser);
				if (children != null) {
					for (Node child : children) {
						root.add(child);
					}
				}
			}
		} catch (AppException e) {
			// If the root request fails the result is null; if only the children request fails the
			// root has already been built and is returned without children.
			e.printStackTrace();
		}
		return root;
	}

	/**
	 * 节点的下级节点（未加入该节点）；没有时返回 null
	 */
	public List<Node> getChildren(Node node, Chooser chooser) throws AppException {
		// Null only when ApiClient returns null (chooser is null); an empty server list gives an
		// empty list. Each child records node as its parent, while initLevelOrgNode does the
		// attaching.
		TreeNodeBeanList list = getTreeLeafNodeList(node, chooser);
		if (list == null) {
			return null;
		}
		List<Node> children = new ArrayList<Node>();
		for (TreeNodeBean bean : list.getTreeNodelist()) {
			Node child = toNode(bean);
			child.setParent(node);
			children.add(child);
		}
		return children;
	}

	public TreeNodeBeanList getTreeRootNodeList(Chooser chooser) throws AppException {
		return ApiClient.getTreeRootNodeList(this, chooser);
	}

	public TreeNodeBeanList getTreeLeafNodeList(Node node, Chooser chooser) throws AppException {
		return ApiClient.getTreeLeafNodeList(this, node, chooser);
	}

	/**
	 * 服务器节点转为树节点：文字为名称，叶子节点（ifLeaf 为 "1"）显示复选框
	 */
	private Node toNode(TreeNodeBean bean) {
		// All other fields are copied one to one; an ifLeaf other than "1", including null, gives
		// no check box.
		Node node = new Node();
		node.setText(bean.getLabel());
		node.setNodeId(bean.getNodeId());
		node.setType(bean.getType());
		node.setParentId(bean.getParentId());
		node.setParentType(bean.getParentType());
		node.setOther(bean.getOther());
		node.setRegionId(bean.getRegionId());
		node.setCheckBox("1".equals(bean.getIfLeaf()));
		return node;
	}

	/**
	 * 读取属性，没有时为 null
	 */
	public String getProperty(String key) {
		// Each call reloads the whole file, so reading several keys costs one file read per key;
		// getLoginInfo reads once instead.
		return getProperties().getProperty(key);
	}

	/**
	 * 保存属性；值为 null 时删除该属性
	 */
	public synchronized void setProperty(String key, String value) {
		// Load, change and store all run under the same lock as the other writers, so two
		// concurrent updates to different keys cannot drop each other's change.
		Properties props = getProperties();
		putProperty(props, key, value);
		saveProperties(props);
	}

	public synchronized void removeProperty(String... keys) {
		// Absent keys are ignored, and the file is rewritten even when nothing was removed.
		Properties props = getProperties();
		for (String key : keys) {
			props.remove(key);
		}
		saveProperties(props);
	}

	private static void putProperty(Properties props, String key, String value) {
		// Properties rejects null values with a NullPointerException, so a null value is turned
		// into removing the key.
		if (value == null) {
			props.remove(key);
		} else {
			props.setProperty(key, value);
		}
	}

	private synchronized Properties getProperties() {
		// Starts empty, so a missing file gives an empty set instead of an exception; an
		// IOException while loading is printed and whatever was loaded is returned.
		Properties props = new Properties();
		File file = new File(getFilesDir(), APP_CONFIG);
		if (file.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				props.load(fis);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				close(fis);
			}
		}
		return props;
	}

	private synchronized void saveProperties(Properties props) {
		FileOutputStream fos = null;
		try {
			// Opening the stream truncates the file, so props must be the complete set; every
			// caller in this class passes a set loaded from the file plus its changes. A write
			// failure is printed and not reported to the caller.
			fos = new FileOutputStream(new File(getFilesDir(), APP_CONFIG));
			props.store(fos, null);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(fos);
		}
	}

	/**
	 * Accepts null because the stream may have failed to open; errors while closing are ignored.
	 */
	private static void close(Closeable stream) {
		try {
			if (stream != null)
				stream.close();
		} catch (IOException e) {
		}
	}
}
