// Data of the office server stand-in: what stubs/server/office-data.xml holds (format described
// at the top of that file), kept in plain objects with public fields so that tests can read and
// change it while the server runs (lock on the OfficeData object when doing so from a test thread).
package officeserver;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OfficeData {

	public static final String DATA_FILE = "stubs/server/office-data.xml";

	public static class Dept {
		public String id;
		public String name;
		public Dept parent;
		public final List<Dept> depts = new ArrayList<Dept>();
		public final List<User> people = new ArrayList<User>();
	}

	public static class User {
		public String id;
		public String name;
		public String pinyin;
		public String initials;
		public String mobile;
		public String job;
		public String email;
		public String account;	// null: a contact who cannot log in
		public String password;
		public Dept dept;
		public final List<Role> roles = new ArrayList<Role>();
		public String curOrgId;	// 当前机构 (login reply, switchOrg)
		public String curRoleId;
	}

	public static class Role {
		public String orgId;
		public String orgName;
		public String roleId;
	}

	public static class FileType {
		public String id;
		public String name;
		public String kind;
	}

	public static class Flow {
		public String id;
		public String name;
		public String catalog;
		public String flowType;
		public String forwardTo;
		public String uploadFileType;
		public final List<Tache> taches = new ArrayList<Tache>();	// first = start step

		public Tache tache(String tacheId) {
			for (Tache t : taches) {
				if (t.id.equals(tacheId))
					return t;
			}
			return null;
		}
	}

	public static class Tache {
		public String id;
		public String name;
		public String catalog;		// null: the flow's
		public String handler;		// default users of a direct send, comma separated
		public boolean multiSelect;
		public final List<Next> next = new ArrayList<Next>();
	}

	public static class Next {
		public boolean end;		// endTache: a finish button
		public String tacheId;
		public String tacheName;
		public String isDirect;
		public String buttonName;
		public String finishButtonName;
		public String handler;
	}

	public static class Workflow {
		public String id;		// fdCWorkflowid = iWorkflowId = fdFileid
		public String fileNo;		// fdCFileno
		public String sysId;
		public Flow flow;
		public String title;
		public User creator;
		public String created;
		public String urgentLevel;
		public String fileType;
		public String state;		// running / done
		public String body;
		public final List<Attachment> attachments = new ArrayList<Attachment>();
		public final List<Step> steps = new ArrayList<Step>();

		public boolean isDone() {
			return "done".equals(state);
		}
	}

	public static class Step {
		public Workflow workflow;
		public String no;		// fdFtTacheno
		public String tache;		// fdFtTacheid
		public User user;
		public User from;
		public String received;
		public String done;		// null while open
		public String state;		// 已办, 退回, 签收, 办结 ...
		public String opinion;
		public String run = "0";	// fdFtRuntacheid
		public String disable = "false";

		public boolean isOpen() {
			return done == null;
		}

		public String catalog() {
			Tache t = workflow.flow.tache(tache);
			return t != null && t.catalog != null ? t.catalog : workflow.flow.catalog;
		}

		public String tacheName() {
			Tache t = workflow.flow.tache(tache);
			return t != null ? t.name : tache;
		}

		// closes the step as handled now
		public void close(String state, String opinion) {
			this.done = now();
			this.state = state;
			this.opinion = opinion;
		}
	}

	public static class Doc {
		public String catalog;
		public String fileNo;
		public String title;
		public String flowType;
		public String date;
		public Workflow workflow;
		public String sysId;
		public String documentNo;
		public String compName;
		public String ifSign;
		public String fileNumber;
		public String postingUnit;
		public String userName;
		public String updateDate;
		public String body;
		public final List<Attachment> attachments = new ArrayList<Attachment>();
	}

	public static class Message {
		public String id;
		public String kind;
		public String coType;
		public String title;
		public String date;
		public String dept;
		public String sender;
		public String level;
		public String status;
		public String body;
		public final List<Attachment> attachments = new ArrayList<Attachment>();
	}

	public static class Meeting {
		public String id;
		public String title;
		public String date;
		public String place;
		public String status;
		public String feedback;
		public String body;
	}

	public static class Emergency {
		public String id;
		public String type;
		public String title;
		public String eventTime;
		public String submitTime;
		public String status;
		public User sender;
		public final List<User> to = new ArrayList<User>();
		public String receiveUnit;
		public String body;
		public final List<Attachment> attachments = new ArrayList<Attachment>();
	}

	public static class Attachment {
		public String id;
		public String name;
		public String content;
	}

	public static class Release {
		public int versionCode;
		public String versionName;
		public String file;
		public String content;
	}

	public String regId;
	public final Release release = new Release();
	public final Dept root = new Dept();	// 示例机构, id 0
	public final List<User> users = new ArrayList<User>();	// every person, tree order
	public final List<FileType> fileTypes = new ArrayList<FileType>();
	public final List<Flow> flows = new ArrayList<Flow>();
	public final List<Workflow> workflows = new ArrayList<Workflow>();
	public final List<Doc> docs = new ArrayList<Doc>();
	public final List<Message> messages = new ArrayList<Message>();
	public final List<Meeting> meetings = new ArrayList<Meeting>();
	public final List<Emergency> emergencies = new ArrayList<Emergency>();
	public final List<Attachment> attachments = new ArrayList<Attachment>();
	// submissions received: feedback (title, phone, content, account) and sendNext (all params + account)
	public final List<Map<String, String>> feedbacks = new ArrayList<Map<String, String>>();
	public final List<Map<String, String>> sends = new ArrayList<Map<String, String>>();

	public static OfficeData load(File file) throws IOException {
		OfficeData d = new OfficeData();
		Element top;
		try {
			top = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
					.getDocumentElement();
		} catch (Exception e) {
			throw new IOException("cannot read " + file, e);
		}
		d.regId = top.getAttribute("regId");
		Element rel = child(top, "release");
		d.release.versionCode = Integer.parseInt(rel.getAttribute("versionCode"));
		d.release.versionName = rel.getAttribute("versionName");
		d.release.file = rel.getAttribute("file");
		d.release.content = rel.getTextContent();
		for (Element e : children(child(top, "attachments"), "file")) {
			Attachment a = new Attachment();
			a.id = e.getAttribute("id");
			a.name = e.getAttribute("name");
			a.content = e.getTextContent();
			d.attachments.add(a);
		}
		d.root.id = "0";
		d.root.name = "示例机构";
		d.loadDepts(child(top, "departments"), d.root);
		// roles name their org by dept id, so they are resolved once the whole tree is known
		for (User u : d.users) {
			for (Role r : u.roles) {
				r.orgName = d.dept(r.orgId).name;
			}
			if (!u.roles.isEmpty()) {
				u.curOrgId = u.roles.get(0).orgId;
				u.curRoleId = u.roles.get(0).roleId;
			}
		}
		for (Element e : children(child(top, "fileTypes"), "fileType")) {
			FileType t = new FileType();
			t.id = e.getAttribute("id");
			t.name = e.getAttribute("name");
			t.kind = e.getAttribute("kind");
			d.fileTypes.add(t);
		}
		for (Element fe : children(child(top, "flows"), "flow")) {
			Flow f = new Flow();
			f.id = fe.getAttribute("id");
			f.name = fe.getAttribute("name");
			f.catalog = fe.getAttribute("catalog");
			f.flowType = attr(fe, "flowType");
			f.forwardTo = fe.getAttribute("forwardTo");
			f.uploadFileType = fe.getAttribute("uploadFileType");
			for (Element te : children(fe, "tache")) {
				Tache t = new Tache();
				t.id = te.getAttribute("id");
				t.name = te.getAttribute("name");
				t.catalog = attr(te, "catalog");
				t.handler = attr(te, "handler");
				t.multiSelect = "true".equals(te.getAttribute("multiSelect"));
				for (Element ne : children(te, null)) {
					Next n = new Next();
					n.end = "end".equals(ne.getTagName());
					n.tacheId = ne.getAttribute("tacheId");
					n.tacheName = attr(ne, "tacheName");
					n.isDirect = attr(ne, "isDirect");
					n.buttonName = attr(ne, "buttonName");
					n.finishButtonName = attr(ne, "finishButtonName");
					n.handler = attr(ne, "handler");
					t.next.add(n);
				}
				f.taches.add(t);
			}
			// names of the following steps come from their definitions
			for (Tache t : f.taches) {
				for (Next n : t.next) {
					if (n.tacheName == null)
						n.tacheName = f.tache(n.tacheId).name;
				}
			}
			d.flows.add(f);
		}
		for (Element we : children(child(top, "workflows"), "workflow")) {
			Workflow w = new Workflow();
			w.id = we.getAttribute("id");
			w.fileNo = we.getAttribute("fileNo");
			w.sysId = we.getAttribute("sysId");
			w.flow = d.flow(we.getAttribute("flow"));
			w.title = we.getAttribute("title");
			w.creator = d.user(we.getAttribute("creator"));
			w.created = we.getAttribute("created");
			w.urgentLevel = we.getAttribute("urgentLevel");
			w.fileType = attr(we, "fileType");
			w.state = attr(we, "state") == null ? "running" : we.getAttribute("state");
			w.body = child(we, "body").getTextContent();
			d.addAttachments(w.attachments, attr(we, "attachments"));
			for (Element se : children(we, "step")) {
				Step s = new Step();
				s.workflow = w;
				s.no = se.getAttribute("no");
				s.tache = se.getAttribute("tache");
				s.user = d.user(se.getAttribute("user"));
				s.from = attr(se, "from") == null ? null : d.user(se.getAttribute("from"));
				s.received = se.getAttribute("received");
				s.done = attr(se, "done");
				s.state = attr(se, "state");
				s.opinion = attr(se, "opinion");
				if (attr(se, "run") != null)
					s.run = se.getAttribute("run");
				if (attr(se, "disable") != null)
					s.disable = se.getAttribute("disable");
				w.steps.add(s);
			}
			d.workflows.add(w);
		}
		for (Element e : children(child(top, "documents"), "doc")) {
			Doc doc = new Doc();
			doc.catalog = e.getAttribute("catalog");
			doc.fileNo = e.getAttribute("fileNo");
			doc.workflow = attr(e, "workflow") == null ? null : d.workflow(e.getAttribute("workflow"));
			doc.title = attr(e, "title") != null ? e.getAttribute("title") : doc.workflow.title;
			doc.sysId = attr(e, "sysId") != null ? e.getAttribute("sysId") : doc.workflow.sysId;
			doc.flowType = e.getAttribute("flowType");
			doc.date = e.getAttribute("date");
			doc.documentNo = attr(e, "documentNo");
			doc.compName = attr(e, "compName");
			doc.ifSign = attr(e, "ifSign");
			doc.fileNumber = attr(e, "fileNumber");
			doc.postingUnit = attr(e, "postingUnit");
			doc.userName = attr(e, "userName");
			doc.updateDate = attr(e, "updateDate") != null ? e.getAttribute("updateDate") : doc.date;
			doc.body = e.getTextContent();
			d.addAttachments(doc.attachments, attr(e, "attachments"));
			d.docs.add(doc);
		}
		for (Element e : children(child(top, "messages"), "message")) {
			Message m = new Message();
			m.id = e.getAttribute("id");
			m.kind = e.getAttribute("kind");
			m.coType = e.getAttribute("coType");
			m.title = e.getAttribute("title");
			m.date = e.getAttribute("date");
			m.dept = e.getAttribute("dept");
			m.sender = e.getAttribute("sender");
			m.level = e.getAttribute("level");
			m.status = e.getAttribute("status");
			m.body = e.getTextContent();
			d.addAttachments(m.attachments, attr(e, "attachments"));
			d.messages.add(m);
		}
		for (Element e : children(child(top, "meetings"), "meeting")) {
			Meeting m = new Meeting();
			m.id = e.getAttribute("id");
			m.title = e.getAttribute("title");
			m.date = e.getAttribute("date");
			m.place = e.getAttribute("place");
			m.status = e.getAttribute("status");
			m.feedback = e.getAttribute("feedback");
			m.body = e.getTextContent();
			d.meetings.add(m);
		}
		for (Element e : children(child(top, "emergencies"), "emergency")) {
			Emergency m = new Emergency();
			m.id = e.getAttribute("id");
			m.type = e.getAttribute("type");
			m.title = e.getAttribute("title");
			m.eventTime = e.getAttribute("eventTime");
			m.submitTime = e.getAttribute("submitTime");
			m.status = e.getAttribute("status");
			m.sender = d.user(e.getAttribute("sender"));
			for (String id : e.getAttribute("to").split(",")) {
				m.to.add(d.user(id.trim()));
			}
			m.receiveUnit = e.getAttribute("receiveUnit");
			m.body = e.getTextContent();
			d.addAttachments(m.attachments, attr(e, "attachments"));
			d.emergencies.add(m);
		}
		return d;
	}

	private void loadDepts(Element parentElement, Dept parent) {
		for (Element e : children(parentElement, null)) {
			if ("dept".equals(e.getTagName())) {
				Dept dept = new Dept();
				dept.id = e.getAttribute("id");
				dept.name = e.getAttribute("name");
				dept.parent = parent;
				parent.depts.add(dept);
				loadDepts(e, dept);
			} else if ("person".equals(e.getTagName())) {
				User u = new User();
				u.id = e.getAttribute("id");
				u.name = e.getAttribute("name");
				u.pinyin = e.getAttribute("pinyin");
				u.initials = e.getAttribute("initials");
				u.mobile = e.getAttribute("mobile");
				u.job = e.getAttribute("job");
				u.email = e.getAttribute("email");
				u.account = attr(e, "account");
				u.password = attr(e, "password");
				u.dept = parent;
				for (Element re : children(e, "role")) {
					Role r = new Role();
					r.orgId = re.getAttribute("orgId");
					r.roleId = re.getAttribute("roleId");
					u.roles.add(r);
				}
				parent.people.add(u);
				users.add(u);
			}
		}
	}

	private void addAttachments(List<Attachment> list, String ids) {
		if (ids == null)
			return;
		for (String id : ids.split(",")) {
			list.add(attachment(id.trim()));
		}
	}

	// ---- look-ups (null when absent) ----

	public User user(String id) {
		for (User u : users) {
			if (u.id.equals(id))
				return u;
		}
		return null;
	}

	public User userByAccount(String account) {
		for (User u : users) {
			if (u.account != null && u.account.equals(account))
				return u;
		}
		return null;
	}

	public Dept dept(String id) {
		return findDept(root, id);
	}

	private static Dept findDept(Dept d, String id) {
		if (d.id.equals(id))
			return d;
		for (Dept c : d.depts) {
			Dept f = findDept(c, id);
			if (f != null)
				return f;
		}
		return null;
	}

	public Flow flow(String id) {
		for (Flow f : flows) {
			if (f.id.equals(id))
				return f;
		}
		return null;
	}

	public Workflow workflow(String id) {
		for (Workflow w : workflows) {
			if (w.id.equals(id))
				return w;
		}
		return null;
	}

	public Workflow workflowByFileNo(String fileNo) {
		for (Workflow w : workflows) {
			if (w.fileNo.equals(fileNo))
				return w;
		}
		return null;
	}

	public Step step(String no) {
		for (Workflow w : workflows) {
			for (Step s : w.steps) {
				if (s.no.equals(no))
					return s;
			}
		}
		return null;
	}

	public Attachment attachment(String id) {
		for (Attachment a : attachments) {
			if (a.id.equals(id))
				return a;
		}
		return null;
	}

	// the user's open steps, newest first
	public List<Step> openSteps(User user) {
		List<Step> list = new ArrayList<Step>();
		for (Workflow w : workflows) {
			for (Step s : w.steps) {
				if (s.isOpen() && s.user == user)
					list.add(s);
			}
		}
		Collections.sort(list, (a, b) -> {
			int c = time(b.received).compareTo(time(a.received));
			return c != 0 ? c : Long.compare(Long.parseLong(b.no), Long.parseLong(a.no));
		});
		return list;
	}

	// a new step of a workflow, open, received now
	public Step addStep(Workflow w, String tache, User user, User from, String run) {
		long max = 0;
		for (Workflow x : workflows) {
			for (Step s : x.steps) {
				max = Math.max(max, Long.parseLong(s.no));
			}
		}
		Step s = new Step();
		s.workflow = w;
		s.no = String.valueOf(max + 1);
		s.tache = tache;
		s.user = user;
		s.from = from;
		s.received = now();
		s.run = run;
		w.steps.add(s);
		return s;
	}

	// ---- dates: "Y-M-D[ H:M[:S]]", with or without zero padding ----

	private static final Pattern NUMBERS = Pattern.compile("\\d+");

	// the date part, or null when the text holds no date
	public static LocalDate day(String text) {
		if (text == null)
			return null;
		Matcher m = NUMBERS.matcher(text);
		int[] v = new int[3];
		for (int i = 0; i < 3; i++) {
			if (!m.find())
				return null;
			v[i] = Integer.parseInt(m.group());
		}
		return LocalDate.of(v[0], v[1], v[2]);
	}

	// the full time, for ordering
	public static LocalDateTime time(String text) {
		Matcher m = NUMBERS.matcher(text == null ? "" : text);
		int[] v = new int[6];
		for (int i = 0; i < 6 && m.find(); i++) {
			v[i] = Integer.parseInt(m.group());
		}
		if (v[0] == 0)
			return LocalDateTime.MIN;
		return LocalDateTime.of(v[0], v[1], v[2], v[3], v[4], v[5]);
	}

	public static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
	}

	// ---- DOM helpers ----

	private static String attr(Element e, String name) {
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	private static Element child(Element e, String name) {
		List<Element> list = children(e, name);
		return list.isEmpty() ? null : list.get(0);
	}

	// element children, all (name null) or of one name
	private static List<Element> children(Element e, String name) {
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = e.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			if (n instanceof Element && (name == null || name.equals(((Element) n).getTagName())))
				list.add((Element) n);
		}
		return list;
	}
}
