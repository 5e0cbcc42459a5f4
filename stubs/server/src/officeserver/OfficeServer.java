// A small stand-in for the office server the app talks to: an HTTP server on 127.0.0.1 (JDK
// com.sun.net.httpserver) that answers every call that api.ApiClient makes, in the formats that
// the app's beans parse, computing each answer from the data in
// stubs/server/office-data.xml (class OfficeData) and from the request. Sends, finishes,
// org switches and feedback change that data, so a test sees their effect in later replies.
package officeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import officeserver.OfficeData.Attachment;
import officeserver.OfficeData.Dept;
import officeserver.OfficeData.Doc;
import officeserver.OfficeData.Emergency;
import officeserver.OfficeData.FileType;
import officeserver.OfficeData.Flow;
import officeserver.OfficeData.Meeting;
import officeserver.OfficeData.Message;
import officeserver.OfficeData.Next;
import officeserver.OfficeData.Role;
import officeserver.OfficeData.Step;
import officeserver.OfficeData.Tache;
import officeserver.OfficeData.User;
import officeserver.OfficeData.Workflow;

public class OfficeServer {

	private static final String CONTEXT = "/oa/";
	private static final Pattern COOKIE = Pattern.compile("(?i)JSESSIONID=([0-9a-zA-Z]+)");

	private final OfficeData data;
	private final HttpServer http;
	private final ExecutorService executor;
	private final String base;
	private final SecureRandom random = new SecureRandom();
	// session id (lower-case hex) -> logged-in user
	public final Map<String, User> sessions = new HashMap<String, User>();

	/**
	 * Loads stubs/server/office-data.xml (relative to the working directory, the repo root under
	 * Maven) and serves it on a free port of 127.0.0.1.
	 */
	public static OfficeServer start() throws IOException {
		return new OfficeServer(OfficeData.load(new File(OfficeData.DATA_FILE)));
	}

	private OfficeServer(OfficeData data) throws IOException {
		this.data = data;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "office-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(executor);
		http.createContext(CONTEXT, this::handle);
		http.start();
		base = "http://127.0.0.1:" + http.getAddress().getPort() + CONTEXT;
	}

	/** "http://127.0.0.1:PORT/oa/" */
	public String url() {
		return base;
	}

	/** The served data; lock on it to change it while the server runs. */
	public OfficeData data() {
		return data;
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	// ---- dispatch ----

	private static class Reply {
		int status = 200;
		String type;
		byte[] body = new byte[0];
		final Map<String, String> headers = new LinkedHashMap<String, String>();
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply r;
		try {
			String rest = ex.getRequestURI().getRawPath().substring(CONTEXT.length());
			String pathSession = null;
			int semi = rest.indexOf(';');
			if (semi >= 0) {
				String param = rest.substring(semi + 1);
				rest = rest.substring(0, semi);
				if (param.toLowerCase().startsWith("jsessionid="))
					pathSession = param.substring("jsessionid=".length());
			}
			String call = URLDecoder.decode(rest, "UTF-8");
			Map<String, String> p = form(ex.getRequestURI().getRawQuery());
			if ("POST".equalsIgnoreCase(ex.getRequestMethod()))
				p.putAll(form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
			synchronized (data) {
				User user = sessions.get(session(ex, pathSession));
				r = dispatch(call, p, user);
			}
		} catch (Exception e) {
			e.printStackTrace();
			r = new Reply();
			r.status = 500;
		}
		for (Map.Entry<String, String> h : r.headers.entrySet()) {
			ex.getResponseHeaders().add(h.getKey(), h.getValue());
		}
		if (r.type != null)
			ex.getResponseHeaders().set("Content-Type", r.type);
		ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
		OutputStream out = ex.getResponseBody();
		out.write(r.body);
		out.close();
	}

	// session id from the Cookie header, else from the ;jsessionid= path parameter
	private static String session(HttpExchange ex, String pathSession) {
		List<String> cookies = ex.getRequestHeaders().get("Cookie");
		if (cookies != null) {
			for (String c : cookies) {
				Matcher m = COOKIE.matcher(c);
				if (m.find())
					return m.group(1).toLowerCase();
			}
		}
		return pathSession == null ? null : pathSession.toLowerCase();
	}

	private Reply dispatch(String call, Map<String, String> p, User user) throws IOException {
		if (call.equals("login"))
			return login(p);
		if (user == null) {
			Reply r = new Reply();
			r.status = 403;
			return r;
		}
		if (call.startsWith("download/"))
			return download(call.substring("download/".length()));
		switch (call) {
		case "todoCount": return todoCount(user);
		case "taskList": return taskList(user, p);
		case "checkState": return checkState(user, p);
		case "fileTypes": return fileTypes(p);
		case "nextTaches": return nextTaches(p);
		case "sendNext": return sendNext(user, p);
		case "approveRecords": return approveRecords(p);
		case "opinions": return opinions(p);
		case "monitorList": return monitorList(user, p);
		case "monitorDetail": return monitorDetail(p);
		case "docList": return docList(p);
		case "meetingNotices": return meetingNotices(p);
		case "emergencies": return emergencies(user, p);
		case "messages": return messages(p);
		case "contacts": return contacts(p);
		case "feedback": return feedback(user, p);
		case "roles": return roles(user);
		case "switchOrg": return switchOrg(user, p);
		case "chooser": return chooser(p);
		case "treeNodes": return treeNodes(p);
		case "page": return page(p);
		case "getFileById": return file(p);
		case "version": return version();
		default:
			Reply r = new Reply();
			r.status = 404;
			return r;
		}
	}

	// ---- log-in, session, org ----

	private Reply login(Map<String, String> p) {
		User u = data.userByAccount(p.get("account"));
		if (u == null || u.password == null || !u.password.equals(p.get("pwd")))
			return result(-1, "用户名或密码错误");
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder id = new StringBuilder();
		for (byte x : b) {
			id.append(String.format("%02x", x));
		}
		sessions.put(id.toString(), u);
		StringBuilder sb = xmlStart();
		sb.append("<result>");
		field(sb, "errorCode", 1);
		field(sb, "errorMessage", "");
		sb.append("</result><user>");
		field(sb, "orgId", u.curOrgId);
		field(sb, "regId", data.regId);
		sb.append("</user></root>");
		Reply r = xml(sb);
		r.headers.put("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
		return r;
	}

	private Reply roles(User user) {
		StringBuilder sb = xmlStart();
		for (Role role : user.roles) {
			sb.append("<role>");
			field(sb, "orgId", role.orgId);
			field(sb, "orgName", role.orgName);
			field(sb, "roleId", role.roleId);
			sb.append("</role>");
		}
		return xml(sb.append("</root>"));
	}

	private Reply switchOrg(User user, Map<String, String> p) {
		for (Role role : user.roles) {
			if (role.orgId.equals(p.get("orgId"))) {
				user.curOrgId = role.orgId;
				user.curRoleId = p.get("roleId") != null ? p.get("roleId") : role.roleId;
				return result(1, "切换成功");
			}
		}
		return result(-1, "切换失败");
	}

	private Reply feedback(User user, Map<String, String> p) {
		Map<String, String> f = new LinkedHashMap<String, String>();
		f.put("title", p.get("title"));
		f.put("phone", p.get("phone"));
		f.put("content", p.get("content"));
		f.put("account", user.account);
		data.feedbacks.add(f);
		return result(1, "提交成功");
	}

	// ---- to-do ----

	private static final String[][] TODO_KEYS = { { "sendDoc", "10" }, { "receiveDoc", "11" },
			{ "meetingDoc", "13" }, { "urgeDoc", "12" }, { "manuscriptWriteDoc", "22" },
			{ "meetingNoticeDoc", "14" }, { "readReceiveDoc", "135" } };

	private Reply todoCount(User user) {
		List<Step> open = data.openSteps(user);
		StringBuilder sb = new StringBuilder("{\"total\":").append(open.size());
		for (String[] key : TODO_KEYS) {
			int n = 0;
			for (Step s : open) {
				if (s.catalog().equals(key[1]))
					n++;
			}
			sb.append(",\"").append(key[0]).append("\":").append(n);
		}
		return json(sb.append('}').toString());
	}

	private Reply taskList(User user, Map<String, String> p) {
		List<Step> list = new ArrayList<Step>();
		for (Step s : data.openSteps(user)) {
			if (s.catalog().equals(p.get("catalog")))
				list.add(s);
		}
		StringBuilder sb = xmlStart();
		field(sb, "total", list.size());
		field(sb, "taskDocCount", list.size());
		field(sb, "pageSize", pageSize(p));
		for (Step s : page(list, p)) {
			Workflow w = s.workflow;
			String url = workflowPage(w, s.tache);
			sb.append("<task>");
			field(sb, "title", w.title);
			field(sb, "workName", w.flow.name);
			field(sb, "tacheName", s.tacheName());
			field(sb, "sendUserName", s.from == null ? "" : s.from.name);
			field(sb, "waitTime", s.received);
			field(sb, "tacheUrl", url);
			field(sb, "fdCFileno", w.fileNo);
			field(sb, "fdFtTacheid", s.tache);
			field(sb, "fdSysid", w.sysId);
			field(sb, "fdCWorkflowid", w.id);
			field(sb, "fdFtTacheno", s.no);
			field(sb, "fdFtRuntacheid", s.run);
			field(sb, "urgentLevel", w.urgentLevel);
			field(sb, "redirectUrl", url);
			field(sb, "disable", s.disable);
			field(sb, "fdFtTachestatus", "1");
			sb.append("</task>");
		}
		return xml(sb.append("</root>"));
	}

	private Reply checkState(User user, Map<String, String> p) {
		Workflow w = data.workflow(p.get("fdCWorkflowid"));
		if (w != null) {
			for (Step s : w.steps) {
				if (s.isOpen() && s.user == user
						&& (empty(p.get("iTacheId")) || s.tache.equals(p.get("iTacheId"))))
					return result(1, "");
			}
		}
		return result(-1, "已办理");
	}

	private Reply fileTypes(Map<String, String> p) {
		Workflow w = data.workflowByFileNo(p.get("fdCFileno"));
		String selectId = w == null || w.fileType == null ? "" : w.fileType;
		StringBuilder sb = xmlStart();
		field(sb, "selectId", selectId);
		for (FileType t : data.fileTypes) {
			if (p.get("kind") != null && !p.get("kind").equals(t.kind))
				continue;
			sb.append("<fileType>");
			field(sb, "fileTypeId", t.id);
			field(sb, "name", t.name);
			field(sb, "selected", t.id.equals(selectId));
			sb.append("</fileType>");
		}
		return xml(sb.append("</root>"));
	}

	private Reply nextTaches(Map<String, String> p) {
		Tache t = tache(p.get("fdCWorkflowid"), p.get("fdFtTacheid"));
		List<Next> list = t == null ? new ArrayList<Next>() : t.next;
		StringBuilder sb = xmlStart();
		field(sb, "tacheCount", list.size());
		for (Next n : list) {
			String tag = n.end ? "endTache" : "tache";
			sb.append('<').append(tag).append('>');
			field(sb, "tacheId", n.tacheId);
			field(sb, "tacheName", n.tacheName);
			if (n.end) {
				field(sb, "finishButtonName", n.finishButtonName);
			} else {
				field(sb, "isDirect", n.isDirect);
				field(sb, "buttonName", n.buttonName);
			}
			sb.append("</").append(tag).append('>');
		}
		return xml(sb.append("</root>"));
	}

	/**
	 * Moves the task on. The sender's open step at fdFtTacheid closes with the opinion; then by
	 * nodeType: 11 the chosen users get the same step as joint approvers (run = the closed step);
	 * 12 a joint approver is done, and the initiator gets the step back once no approver is left;
	 * isFinish with 99 ends the workflow (on a circulation step, catalog 135, it closes only that
	 * reader's step), with 31 the task goes back to the user who sent it here,
	 * at the flow's first step; other finishes only close the step; otherwise the chosen users
	 * (userIdPk), else the step's default handlers, else the creator, get nextTacheId (or the same
	 * step when it is absent).
	 */
	private Reply sendNext(User user, Map<String, String> p) {
		Map<String, String> sent = new LinkedHashMap<String, String>(p);
		sent.put("account", user.account);
		data.sends.add(sent);
		Workflow w = data.workflow(p.get("fdCWorkflowid"));
		if (w == null)
			w = data.workflow(p.get("iWorkflowId"));
		String tacheId = empty(p.get("fdFtTacheid")) ? p.get("iTacheId") : p.get("fdFtTacheid");
		Step step = null;
		if (w != null) {
			for (Step s : w.steps) {
				if (s.isOpen() && s.user == user && s.tache.equals(tacheId)
						&& (step == null || s.run.equals(p.get("iRunTacheId"))))
					step = s;
			}
		}
		if (step == null)
			return result(-1, "当前环节已经在其他设备上完成！");
		boolean finish = "true".equalsIgnoreCase(p.get("isFinish"));
		int nodeType = empty(p.get("nodeType")) ? 0 : Integer.parseInt(p.get("nodeType").trim());
		String opinion = empty(p.get("opinion")) ? null : p.get("opinion").trim();
		if (!empty(p.get("fileTypeId")))
			w.fileType = p.get("fileTypeId");
		List<User> chosen = new ArrayList<User>();
		if (!empty(p.get("userIdPk"))) {
			for (String id : p.get("userIdPk").split(",")) {
				if (data.user(id.trim()) != null)
					chosen.add(data.user(id.trim()));
			}
		}

		if (nodeType == 12) {
			step.close("已办", opinion);
			for (Step s : w.steps) {
				if (s.isOpen() && s.run.equals(step.run))
					return result(1, "会审完成");
			}
			Step initiator = data.step(step.run);
			if (initiator != null)
				data.addStep(w, step.tache, initiator.user, user, "0");
			return result(1, "会审完成");
		}
		if (finish) {
			switch (nodeType == 99 && "135".equals(step.catalog()) ? 0 : nodeType) {
			case 99:
				step.close("办结", opinion);
				for (Step s : w.steps) {
					if (s.isOpen())
						s.close("结束", null);
				}
				w.state = "done";
				return result(1, "办结成功");
			case 31:
				step.close("退回", opinion);
				data.addStep(w, w.flow.taches.get(0).id, step.from != null ? step.from : w.creator,
						user, "0");
				return result(1, "退回成功");
			case 32:
				step.close("签收", opinion);
				return result(1, "签收成功");
			default:
				step.close("已办", opinion);
				return result(1, "办理成功");
			}
		}
		if (nodeType == 11) {
			step.close("已办", opinion);
			for (User u : chosen) {
				data.addStep(w, step.tache, u, user, step.no);
			}
			return result(1, "发送成功");
		}
		String next = empty(p.get("nextTacheId")) ? step.tache : p.get("nextTacheId");
		if (chosen.isEmpty()) {
			String handler = null;
			Tache cur = w.flow.tache(step.tache);
			for (Next n : cur == null ? new ArrayList<Next>() : cur.next) {
				if (n.tacheId.equals(next) && n.handler != null)
					handler = n.handler;
			}
			Tache target = w.flow.tache(next);
			if (handler == null && target != null)
				handler = target.handler;
			if (handler != null) {
				for (String id : handler.split(",")) {
					chosen.add(data.user(id.trim()));
				}
			} else {
				chosen.add(w.creator);
			}
		}
		step.close("已办", opinion);
		for (User u : chosen) {
			data.addStep(w, next, u, user, "0");
		}
		return result(1, "发送成功");
	}

	// the flow step, looked up in the workflow's flow, else in every flow
	private Tache tache(String workflowId, String tacheId) {
		Workflow w = data.workflow(workflowId);
		if (w != null && w.flow.tache(tacheId) != null)
			return w.flow.tache(tacheId);
		for (Flow f : data.flows) {
			if (f.tache(tacheId) != null)
				return f.tache(tacheId);
		}
		return null;
	}

	private Workflow workflowOf(String id, String fileNo) {
		Workflow w = data.workflow(id);
		return w != null ? w : data.workflowByFileNo(fileNo);
	}

	// the handled (closed) steps, in order
	private static List<Step> history(Workflow w) {
		List<Step> list = new ArrayList<Step>();
		for (Step s : steps(w)) {
			if (!s.isOpen())
				list.add(s);
		}
		return list;
	}

	private static List<Step> steps(Workflow w) {
		List<Step> list = new ArrayList<Step>(w.steps);
		Collections.sort(list, Comparator.comparing((Step s) -> OfficeData.time(s.received))
				.thenComparing(s -> Long.parseLong(s.no)));
		return list;
	}

	private Reply approveRecords(Map<String, String> p) {
		Workflow w = workflowOf(p.get("flowInstanceId"), p.get("fdCFileno"));
		List<Step> list = w == null ? new ArrayList<Step>() : history(w);
		StringBuilder sb = xmlStart();
		field(sb, "approveRecordCount", list.size());
		for (Step s : list) {
			sb.append("<record>");
			field(sb, "nodeId", s.tache);
			field(sb, "tacheName", s.tacheName());
			field(sb, "state", s.state);
			field(sb, "sendUserName", s.from == null ? "" : s.from.name);
			field(sb, "handleUserName", s.user.name);
			field(sb, "receiveTime", s.received);
			field(sb, "handleTime", s.done);
			sb.append("</record>");
		}
		return xml(sb.append("</root>"));
	}

	private Reply opinions(Map<String, String> p) {
		Workflow w = workflowOf(p.get("fdCWorkflowid"), p.get("fdCFileno"));
		List<Step> list = new ArrayList<Step>();
		if (w != null) {
			for (Step s : history(w)) {
				if (!empty(s.opinion))
					list.add(s);
			}
		}
		StringBuilder sb = xmlStart();
		field(sb, "ideaCount", list.size());
		for (Step s : list) {
			sb.append("<opinion>");
			field(sb, "tacheName", s.tacheName());
			field(sb, "userName", s.user.name);
			field(sb, "handleTime", s.done);
			field(sb, "handleOpinion", s.opinion);
			sb.append("</opinion>");
		}
		return xml(sb.append("</root>"));
	}

	// ---- done monitor ----

	// workflows the user created or has handled a step of, done or still running
	private Reply monitorList(User user, Map<String, String> p) {
		List<Workflow> list = new ArrayList<Workflow>();
		for (Workflow w : data.workflows) {
			boolean took = w.creator == user;
			for (Step s : w.steps) {
				if (s.user == user && !s.isOpen())
					took = true;
			}
			if (took && contains(w.title, p.get("workflowTitle"))
					&& inRange(w.created, p.get("beginAcceptDate"), p.get("endAcceptDate")))
				list.add(w);
		}
		newestFirst(list, w -> w.created, w -> w.id);
		StringBuilder sb = xmlStart();
		field(sb, "total", list.size());
		field(sb, "taskDocCount", list.size());
		field(sb, "pageSize", pageSize(p));
		for (Workflow w : page(list, p)) {
			sb.append("<info>");
			field(sb, "docId", w.id);
			field(sb, "docTitle", w.title);
			field(sb, "workflowName", w.flow.name);
			field(sb, "createName", w.creator.name);
			field(sb, "createTime", w.created);
			field(sb, "detailUrl", base + "monitorDetail?fdCWorkflowid=" + w.id);
			sb.append("</info>");
		}
		return xml(sb.append("</root>"));
	}

	// every step of the workflow, in order
	private Reply monitorDetail(Map<String, String> p) {
		Workflow w = data.workflow(p.get("fdCWorkflowid"));
		List<Step> list = w == null ? new ArrayList<Step>() : steps(w);
		StringBuilder sb = xmlStart();
		field(sb, "total", list.size());
		field(sb, "taskDocCount", list.size());
		for (Step s : list) {
			String url = workflowPage(w, s.tache);
			sb.append("<info>");
			field(sb, "title", w.title);
			field(sb, "workName", w.flow.name);
			field(sb, "tacheName", s.tacheName());
			field(sb, "tacheStrutsName", s.isOpen() ? "在办" : s.state);
			field(sb, "sendUserName", s.from == null ? "" : s.from.name);
			field(sb, "waitTime", s.received);
			field(sb, "nowUsername", s.user.name);
			field(sb, "fdFtDonetime", s.done);
			field(sb, "fdFtTachestatus", s.isOpen() ? "1" : "2");
			field(sb, "tacheUrl", url);
			field(sb, "fdCFileno", w.fileNo);
			field(sb, "fdFtTacheid", s.tache);
			field(sb, "fdSysid", w.sysId);
			field(sb, "fdCWorkflowid", w.id);
			field(sb, "disable", s.disable);
			field(sb, "fdFileid", w.id);
			field(sb, "fdFtTacheno", s.no);
			field(sb, "fdFtRuntacheid", s.run);
			field(sb, "urgentLevel", w.urgentLevel);
			field(sb, "redirectUrl", url);
			sb.append("</info>");
		}
		return xml(sb.append("</root>"));
	}

	// ---- query modules ----

	private Reply docList(Map<String, String> p) {
		List<Doc> list = new ArrayList<Doc>();
		for (Doc d : data.docs) {
			if (d.catalog.equals(p.get("catalog")) && contains(d.title, p.get("title"))
					&& (empty(p.get("flowType")) || p.get("flowType").equals(d.flowType))
					&& inRange(d.date, p.get("startTime"), p.get("endTime")))
				list.add(d);
		}
		newestFirst(list, d -> d.date, d -> d.fileNo);
		StringBuilder sb = xmlStart();
		field(sb, "docCount", list.size());
		field(sb, "pageSize", pageSize(p));
		for (Doc d : page(list, p)) {
			Workflow w = d.workflow;
			sb.append("<info>");
			field(sb, "fdCFileno", d.fileNo);
			field(sb, "title", d.title);
			field(sb, "documentNo", d.documentNo);
			field(sb, "compName", d.compName);
			field(sb, "receiveDate", d.date);
			field(sb, "ifSign", d.ifSign);
			field(sb, "sysId", d.sysId);
			field(sb, "fdFileid", w == null ? "" : w.id);
			field(sb, "fdCWorkflowid", w == null ? "" : w.id);
			field(sb, "redirectUrl", w == null ? base + "page?kind=doc&id=" + d.fileNo
					: base + "page?kind=workflow&id=" + w.id + "&iWorkflowId=" + w.id);
			field(sb, "processDate", d.date);
			field(sb, "postingUnitName", d.postingUnit);
			field(sb, "fileNumber", d.fileNumber);
			field(sb, "updateDate", d.updateDate);
			field(sb, "userName", d.userName);
			sb.append("</info>");
		}
		return xml(sb.append("</root>"));
	}

	private Reply meetingNotices(Map<String, String> p) {
		List<Meeting> list = new ArrayList<Meeting>();
		for (Meeting m : data.meetings) {
			if (contains(m.title, p.get("title")) && inRange(m.date, p.get("startTime"), p.get("endTime")))
				list.add(m);
		}
		newestFirst(list, m -> m.date, m -> m.id);
		StringBuilder sb = xmlStart();
		field(sb, "meetingCount", list.size());
		field(sb, "pageSize", pageSize(p));
		for (Meeting m : page(list, p)) {
			sb.append("<info>");
			field(sb, "meetingId", m.id);
			field(sb, "meetingTitle", m.title);
			field(sb, "endTime", m.date);
			field(sb, "status", m.status);
			field(sb, "detailUrl", base + "page?kind=meetingInfo&id=" + m.id);
			field(sb, "contextUrl", base + "page?kind=meetingContent&id=" + m.id);
			field(sb, "feedBackUrl", base + "page?kind=meetingFeedback&id=" + m.id);
			sb.append("</info>");
		}
		return xml(sb.append("</root>"));
	}

	// catalog 71: sent by the user, 72: received by the user
	private Reply emergencies(User user, Map<String, String> p) {
		List<Emergency> list = new ArrayList<Emergency>();
		for (Emergency e : data.emergencies) {
			boolean mine = "71".equals(p.get("catalog")) ? e.sender == user
					: "72".equals(p.get("catalog")) ? e.to.contains(user)
					: e.sender == user || e.to.contains(user);
			if (mine && contains(e.title, p.get("title"))
					&& (empty(p.get("eventType")) || p.get("eventType").equals(e.type))
					&& inRange(e.eventTime, p.get("startTime"), p.get("endTime")))
				list.add(e);
		}
		newestFirst(list, e -> e.eventTime, e -> e.id);
		StringBuilder sb = xmlStart();
		field(sb, "msgCount", list.size());
		field(sb, "pageSize", pageSize(p));
		for (Emergency e : page(list, p)) {
			String url = base + "page?kind=emergency&id=" + e.id;
			sb.append("<emergency>");
			field(sb, "emergencyId", e.id);
			field(sb, "emergencyTitle", e.title);
			field(sb, "emergencyType", e.type);
			field(sb, "eventTime", e.eventTime);
			field(sb, "submitTime", e.submitTime);
			field(sb, "handleStatus", e.status);
			field(sb, "sendId", e.sender.id);
			field(sb, "sysId", "E" + e.id);
			field(sb, "receiveUnit", e.receiveUnit);
			field(sb, "detailURL", url);
			field(sb, "leaderURL", url);
			sb.append("</emergency>");
		}
		return xml(sb.append("</root>"));
	}

	// newest first: by date, then by numeric id
	private static <T> void newestFirst(List<T> list, Function<T, String> date, Function<T, String> id) {
		Collections.sort(list, Comparator.comparing((T t) -> OfficeData.time(date.apply(t)))
				.thenComparing(t -> Long.parseLong(id.apply(t))).reversed());
	}

	// catalog = kind 4, 5, 6; sendTime = released on that day
	private Reply messages(Map<String, String> p) {
		List<Message> list = new ArrayList<Message>();
		for (Message m : data.messages) {
			if (m.kind.equals(p.get("catalog")) && contains(m.title, p.get("title"))
					&& inRange(m.date, p.get("sendTime"), p.get("sendTime")))
				list.add(m);
		}
		newestFirst(list, m -> m.date, m -> m.id);
		StringBuilder sb = xmlStart();
		field(sb, "msgCount", list.size());
		field(sb, "pageSize", pageSize(p));
		for (Message m : page(list, p)) {
			sb.append("<info>");
			field(sb, "msgId", m.id);
			field(sb, "msgTitle", m.title);
			field(sb, "realeseTime", m.date);
			field(sb, "releaseDept", m.dept);
			field(sb, "sender", m.sender);
			field(sb, "levle", m.level);
			field(sb, "detailURL", base + "page?kind=msg&id=" + m.id);
			field(sb, "coType", m.coType);
			field(sb, "status", m.status);
			sb.append("</info>");
		}
		return xml(sb.append("</root>"));
	}

	// ---- contacts and the people chooser ----

	// one level of the tree (nodeId, "0" = root), or with all=1 every person, paged by
	// curPageNum (from 1) and pageSize
	private Reply contacts(Map<String, String> p) {
		List<Dept> depts = new ArrayList<Dept>();
		List<User> people = new ArrayList<User>();
		int total;
		if ("1".equals(p.get("all"))) {
			int size = empty(p.get("pageSize")) ? data.users.size() : Integer.parseInt(p.get("pageSize"));
			int num = empty(p.get("curPageNum")) ? 1 : Integer.parseInt(p.get("curPageNum"));
			int from = Math.min(Math.max(num - 1, 0) * size, data.users.size());
			people.addAll(data.users.subList(from, Math.min(from + size, data.users.size())));
			total = data.users.size();
		} else {
			Dept d = data.dept(empty(p.get("nodeId")) ? "0" : p.get("nodeId"));
			if (d != null && !"user".equalsIgnoreCase(p.get("type"))) {
				depts.addAll(d.depts);
				people.addAll(d.people);
			}
			total = depts.size() + people.size();
		}
		StringBuilder sb = xmlStart();
		field(sb, "total", total);
		for (Dept d : depts) {
			sb.append("<node>");
			field(sb, "nodeId", d.id);
			field(sb, "nodeName", d.name);
			field(sb, "nodeType", "dept");
			sb.append("</node>");
		}
		for (User u : people) {
			sb.append("<node>");
			field(sb, "userId", u.id);
			field(sb, "userName", u.name);
			field(sb, "nodeType", "user");
			field(sb, "job", u.job);
			field(sb, "mobileTel", u.mobile);
			field(sb, "departmentName", u.dept.name);
			field(sb, "email", u.email);
			field(sb, "pingYin", u.pinyin);
			field(sb, "headChar", u.initials);
			sb.append("</node>");
		}
		return xml(sb.append("</root>"));
	}

	// chooser of the next step: several users for steps marked multiSelect
	private Reply chooser(Map<String, String> p) {
		Tache t = tache(p.get("workflowId"), p.get("tacheId"));
		Map<String, String> c = new LinkedHashMap<String, String>();
		c.put("regId", data.regId);
		c.put("type", "dept");
		c.put("comId", "1");
		c.put("groupId", "0");
		c.put("hirarchyId", "1");
		c.put("allUserData", "false");
		c.put("showOtherCompany", "private");
		c.put("leafCanChecked", "public");
		c.put("multiSelect", String.valueOf(t != null && t.multiSelect));
		return json("[" + jsonObject(c) + "]");
	}

	// no nodeId: the one root node (the chooser's groupId, "0" = the organisation); else the
	// children of that department (sub-departments, then people as selectable leaves)
	private Reply treeNodes(Map<String, String> p) {
		List<String> nodes = new ArrayList<String>();
		if (empty(p.get("nodeId"))) {
			Dept d = data.dept(empty(p.get("groupId")) ? "0" : p.get("groupId"));
			nodes.add(treeNode(d == null ? data.root : d));
		} else if (!"user".equalsIgnoreCase(p.get("nodeType"))) {
			Dept d = data.dept(p.get("nodeId"));
			if (d != null) {
				for (Dept c : d.depts) {
					nodes.add(treeNode(c));
				}
				for (User u : d.people) {
					Map<String, String> n = treeNode("1", u.name, u.id, d.id, "dept", "user");
					nodes.add(jsonObject(n));
				}
			}
		}
		return json("[" + String.join(",", nodes) + "]");
	}

	private String treeNode(Dept d) {
		return jsonObject(treeNode("0", d.name, d.id, d.parent == null ? "" : d.parent.id,
				d.parent == null ? "" : "dept", "dept"));
	}

	private Map<String, String> treeNode(String ifLeaf, String label, String nodeId,
			String parentId, String parentType, String type) {
		Map<String, String> n = new LinkedHashMap<String, String>();
		n.put("eventAndFunction", "");
		n.put("ifChooseMyself", "1");
		n.put("ifLeaf", ifLeaf);
		n.put("imgPath", "");
		n.put("label", label);
		n.put("nodeId", nodeId);
		n.put("other", "");
		n.put("parentId", parentId);
		n.put("parentType", parentType);
		n.put("regionId", data.regId);
		n.put("type", type);
		return n;
	}

	// ---- pages, attachments, app update ----

	private String workflowPage(Workflow w, String tacheId) {
		return base + "page?kind=workflow&id=" + w.id + "&iWorkflowId=" + w.id + "&iTacheId="
				+ tacheId + "&forwardTo=" + w.flow.forwardTo + "&uploadFileType="
				+ w.flow.uploadFileType;
	}

	private Reply page(Map<String, String> p) {
		String kind = p.get("kind");
		String id = p.get("id");
		String title = null;
		String text = null;
		List<Attachment> files = new ArrayList<Attachment>();
		if ("workflow".equals(kind) && data.workflow(id) != null) {
			Workflow w = data.workflow(id);
			title = w.title;
			text = w.body;
			files = w.attachments;
		} else if ("doc".equals(kind)) {
			for (Doc d : data.docs) {
				if (d.fileNo.equals(id)) {
					title = d.title;
					text = d.body;
					files = d.attachments;
				}
			}
		} else if ("msg".equals(kind)) {
			for (Message m : data.messages) {
				if (m.id.equals(id)) {
					title = m.title;
					text = m.dept + " " + m.date + " " + m.body;
					files = m.attachments;
				}
			}
		} else if (kind != null && kind.startsWith("meeting")) {
			for (Meeting m : data.meetings) {
				if (m.id.equals(id)) {
					title = m.title;
					text = kind.equals("meetingInfo") ? "时间：" + m.date + " 地点：" + m.place
							: kind.equals("meetingContent") ? m.body : m.feedback;
				}
			}
		} else if ("emergency".equals(kind)) {
			for (Emergency e : data.emergencies) {
				if (e.id.equals(id)) {
					title = e.title;
					text = e.eventTime + " " + e.body;
					files = e.attachments;
				}
			}
		}
		if (title == null) {
			Reply r = new Reply();
			r.status = 404;
			return r;
		}
		StringBuilder sb = new StringBuilder("<html><head><meta charset=\"UTF-8\"/><title>")
				.append(esc(title)).append("</title></head><body><h3>").append(esc(title))
				.append("</h3><p>").append(esc(text)).append("</p>");
		for (Attachment a : files) {
			sb.append("<p>附件：<a href=\"").append(base).append("getFileById?id=").append(a.id)
					.append("\">").append(esc(a.name)).append("</a></p>");
		}
		sb.append("</body></html>");
		Reply r = new Reply();
		r.type = "text/html; charset=UTF-8";
		r.body = sb.toString().getBytes(StandardCharsets.UTF_8);
		return r;
	}

	private Reply file(Map<String, String> p) throws IOException {
		Attachment a = data.attachment(p.get("id"));
		if (a == null) {
			Reply r = new Reply();
			r.status = 404;
			return r;
		}
		return attachment(a.name, a.content.getBytes(StandardCharsets.UTF_8), "application/octet-stream");
	}

	// the file, under its quoted GBK %-encoded name
	private static Reply attachment(String name, byte[] bytes, String type) throws IOException {
		Reply r = new Reply();
		r.type = type;
		r.headers.put("Content-Disposition", "attachment; filename=\"" + URLEncoder.encode(name, "GBK") + "\"");
		r.body = bytes;
		return r;
	}

	private Reply version() {
		StringBuilder sb = xmlStart();
		field(sb, "versionCode", data.release.versionCode);
		field(sb, "versionName", data.release.versionName);
		field(sb, "downloadUrl", base + "download/" + data.release.file);
		return xml(sb.append("</root>"));
	}

	private Reply download(String name) throws IOException {
		if (!name.equals(data.release.file)) {
			Reply r = new Reply();
			r.status = 404;
			return r;
		}
		return attachment(name, data.release.content.getBytes(StandardCharsets.UTF_8),
				"application/vnd.android.package-archive");
	}

	// ---- filters and paging ----

	private static boolean empty(String s) {
		return s == null || s.trim().length() == 0;
	}

	private static boolean contains(String text, String filter) {
		return empty(filter) || (text != null && text.contains(filter.trim()));
	}

	// the date of text within [start, end], both inclusive and optional, compared as dates
	private static boolean inRange(String text, String start, String end) {
		LocalDate day = OfficeData.day(text);
		LocalDate from = empty(start) ? null : OfficeData.day(start);
		LocalDate to = empty(end) ? null : OfficeData.day(end);
		if (from == null && to == null)
			return true;
		return day != null && (from == null || !day.isBefore(from)) && (to == null || !day.isAfter(to));
	}

	private static int pageSize(Map<String, String> p) {
		return empty(p.get("pageSize")) ? 5 : Integer.parseInt(p.get("pageSize").trim());
	}

	// items [pageIndex * pageSize, + pageSize), pageIndex from 0
	private static <T> List<T> page(List<T> list, Map<String, String> p) {
		int size = pageSize(p);
		int index = empty(p.get("pageIndex")) ? 0 : Integer.parseInt(p.get("pageIndex").trim());
		int from = Math.min(index * size, list.size());
		return list.subList(from, Math.min(from + size, list.size()));
	}

	// ---- request and reply helpers ----

	private static Map<String, String> form(String raw) throws IOException {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (raw == null || raw.length() == 0)
			return map;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
		return map;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static StringBuilder xmlStart() {
		return new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>");
	}

	private static void field(StringBuilder sb, String tag, Object value) {
		sb.append('<').append(tag).append('>').append(esc(value == null ? "" : value.toString()))
				.append("</").append(tag).append('>');
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Reply result(int code, String message) {
		StringBuilder sb = xmlStart().append("<result>");
		field(sb, "errorCode", code);
		field(sb, "errorMessage", message);
		return xml(sb.append("</result></root>"));
	}

	private static Reply xml(StringBuilder sb) {
		Reply r = new Reply();
		r.type = "text/xml; charset=UTF-8";
		r.body = sb.toString().getBytes(StandardCharsets.UTF_8);
		return r;
	}

	private static Reply json(String text) {
		Reply r = new Reply();
		r.type = "application/json; charset=UTF-8";
		r.body = text.getBytes(StandardCharsets.UTF_8);
		return r;
	}

	private static String jsonObject(Map<String, String> map) {
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, String> e : map.entrySet()) {
			if (sb.length() > 1)
				sb.append(',');
			sb.append(jsonString(e.getKey())).append(':').append(jsonString(e.getValue()));
		}
		return sb.append('}').toString();
	}

	private static String jsonString(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c < 0x20)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.append('"').toString();
	}
}
