"""Stand-in for the school's server (PHP with a database), which can't be had.

It answers what the app asks of that server, computed from a fresh SQLite database built
from stubs/school.sql at every start:
  /android/registrationapi.php?apicall=NAME   JSON, params by GET query and/or POST form
  /android/*.php, /siteManager/*.php          HTML pages (shown in WebViews or the browser)
  /siteManager/...                            files from stubs/files/siteManager/...

Usage: python3 stubs/school_server.py PORT   (0 picks a free port); it prints one line,
"listening on port N", and serves on 127.0.0.1 until stopped. Python 3 standard library only.

How to add a call or a page: in the area module it belongs to (AREAS below), write
    def mycall(db, params): ...   returning a JSON-able object (list or dict)
    def mypage(db, params): ...   returning an HTML string
and register it in that module's  API = {"mycall": mycall}  or
PAGES = {"/android/my_page.php": mypage}. db is a sqlite3 connection (rows as sqlite3.Row,
autocommit, so a write is seen by the next read); params maps each query/form parameter to
its string (a list if it was given more than once). New SQL takes values as "?" parameters.
Helpers are in common.py; the schema and seed are in school.sql.
"""
import importlib
import json
import mimetypes
import os
import sqlite3
import sys
import traceback
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qsl, unquote

HERE = os.path.dirname(os.path.abspath(__file__))
sys.path.insert(0, HERE)

from common import answer, one, rows  # noqa: E402

FILES = os.path.join(HERE, "files")
AREAS = ["area_users", "area_circulars", "area_homework", "area_leave",
         "area_attendance", "area_marks", "area_fees"]


def open_db():
    db = sqlite3.connect(":memory:", isolation_level=None)
    db.row_factory = sqlite3.Row
    with open(os.path.join(HERE, "school.sql"), encoding="utf-8") as f:
        db.executescript(f.read())
    return db


# ---- calls shared by many screens ------------------------------------------------------------

SESSION_COLUMNS = "SELECT session_id, session_title, session_status FROM school_session"


def getsessionID(db, params):
    """The school's current session(s); the login screen takes the first."""
    return rows(db, SESSION_COLUMNS + " WHERE school_id = ? AND session_status = 'Y'"
                " ORDER BY session_id DESC", (params.get("school_id", ""),))


def sessionlist(db, params):
    """All sessions of the school, newest first."""
    return rows(db, SESSION_COLUMNS + " WHERE school_id = ? ORDER BY session_id DESC",
                (params.get("school_id", ""),))


def stafflogin(db, params):
    """Logs in a staff user (by mobile number or e-mail) or a student (by admission number)."""
    username = params.get("username", "").strip()
    password = params.get("password", "")
    school_id = params.get("schid", "")
    session = one(db, "SELECT s.session_id, s.session_title, c.school_id, c.school_title"
                      " FROM school_session s JOIN school c ON c.school_id = s.school_id"
                      " WHERE s.session_id = ? AND s.school_id = ?",
                  (params.get("sessid", ""), school_id))
    if session is None:
        return answer(True, "Invalid academic session")
    user = None
    if username:
        user = one(db, "SELECT school_user_id AS id, ? AS username, school_user_id AS staffid,"
                       " school_user_name AS staffname, '' AS studentid, '' AS studentname,"
                       " u.class_id AS classid, c.class_title AS classtitle,"
                       " u.section_id AS sectionid, s.section_title AS sectiontitle,"
                       " '' AS admno, '' AS rollno, school_user_email AS email,"
                       " school_user_pass AS password, school_user_mobile AS mobile,"
                       " school_user_designation AS userdesi, school_user_type AS usertype,"
                       " school_user_date AS userdate, school_user_status AS userstatus"
                       " FROM school_user u LEFT JOIN class c ON c.class_id = u.class_id"
                       " LEFT JOIN section s ON s.section_id = u.section_id"
                       " WHERE u.school_id = ? AND (school_user_mobile = ? OR school_user_email = ?)",
                   (username, school_id, username, username))
        if user is None:
            user = one(db, "SELECT student_id AS id, student_enroll_no AS username, '' AS staffid,"
                           " '' AS staffname, student_id AS studentid, student_name AS studentname,"
                           " st.class_id AS classid, c.class_title AS classtitle,"
                           " st.section_id AS sectionid, s.section_title AS sectiontitle,"
                           " student_enroll_no AS admno, student_rollno AS rollno, '' AS email,"
                           " student_pass AS password, student_f_mobile AS mobile, '' AS userdesi,"
                           " 'student' AS usertype, student_date AS userdate,"
                           " student_status AS userstatus"
                           " FROM student st JOIN class c ON c.class_id = st.class_id"
                           " JOIN section s ON s.section_id = st.section_id"
                           " WHERE st.school_id = ? AND st.session_id = ? AND student_enroll_no = ?",
                       (school_id, session["session_id"], username))
    if user is None or user["password"] != password:
        return answer(True, "Invalid username or password")
    user = {k: ("" if v is None else str(v)) for k, v in user.items()}
    user["id"] = int(user["id"])
    user.update(sessionid=str(session["session_id"]), sessiontitle=session["session_title"],
                schoolid=str(session["school_id"]), schooltitle=session["school_title"])
    result = answer(False, "Login successful")
    result["user"] = user
    return result


def getclasslist(db, params):
    return rows(db, "SELECT class_id, class_title FROM class WHERE session_id = ? AND school_id = ?"
                    " ORDER BY class_id", (params.get("sessid", ""), params.get("schoolid", "")))


def getsectionlist(db, params):
    return rows(db, "SELECT s.section_id, s.section_title FROM section s"
                    " JOIN class c ON c.class_id = s.class_id"
                    " WHERE c.session_id = ? AND c.class_title = ? ORDER BY s.section_title",
                (params.get("sessid", ""), params.get("classtitle", "")))


def getstudentlist(db, params):
    return rows(db, "SELECT st.student_id, st.student_name, st.student_rollno, st.student_enroll_no,"
                    " st.student_dob, st.student_fname, st.student_mname, st.student_adhar,"
                    " st.student_f_mobile, st.student_add1, c.class_id, c.class_title,"
                    " s.section_id, s.section_title"
                    " FROM student st JOIN class c ON c.class_id = st.class_id"
                    " JOIN section s ON s.section_id = st.section_id"
                    " WHERE st.session_id = ? AND st.school_id = ? AND c.class_title = ?"
                    " AND s.section_title = ?"
                    " ORDER BY CAST(st.student_rollno AS INTEGER), st.student_name",
                (params.get("sessid", ""), params.get("schoolid", ""),
                 params.get("classtitle", ""), params.get("sectiontitle", "")))


def getsubjectlist(db, params):
    return rows(db, "SELECT subject_id, subject_name FROM subject WHERE session_id = ?"
                    " AND school_id = ? ORDER BY subject_id",
                (params.get("sessid", ""), params.get("schoolid", "")))


API = {"getsessionID": getsessionID, "sessionlist": sessionlist, "stafflogin": stafflogin,
       "getclasslist": getclasslist, "getsectionlist": getsectionlist,
       "getstudentlist": getstudentlist, "getsubjectlist": getsubjectlist}
PAGES = {}

for _name in AREAS:
    _area = importlib.import_module(_name)
    for _table, _more in ((API, _area.API), (PAGES, _area.PAGES)):
        _twice = set(_table) & set(_more)
        if _twice:
            raise SystemExit("%s defines %s again" % (_name, ", ".join(sorted(_twice))))
        _table.update(_more)


# ---- HTTP ------------------------------------------------------------------------------------

def quote_target(target):
    """Percent-encodes the spaces and non-ASCII bytes the app leaves raw in its URLs."""
    return b"".join(b"%%%02X" % c if c <= 0x20 or c >= 0x7F else bytes([c]) for c in target)


class Handler(BaseHTTPRequestHandler):
    db = None

    def parse_request(self):
        # The app puts unencoded titles and JSON in its query strings ("classtitle=Class 1"),
        # which a strict request-line parser rejects.
        line = self.raw_requestline.rstrip(b"\r\n")
        method, _, rest = line.partition(b" ")
        target, _, version = rest.rpartition(b" ")
        if version.startswith(b"HTTP/") and target:
            self.raw_requestline = b" ".join((method, quote_target(target), version)) + b"\r\n"
        return super().parse_request()

    def do_GET(self):
        self.serve(b"")

    def do_POST(self):
        self.serve(self.rfile.read(int(self.headers.get("Content-Length") or 0)))

    def serve(self, body):
        path, _, query = self.path.partition("?")
        pairs = parse_qsl(query, keep_blank_values=True)
        pairs += parse_qsl(body.decode("utf-8", "replace"), keep_blank_values=True)
        params = {}
        for key, value in pairs:
            params.setdefault(key, []).append(value)
        params = {k: v[0] if len(v) == 1 else v for k, v in params.items()}
        try:
            if path == "/android/registrationapi.php":
                call = API.get(params.get("apicall"))
                data = call(self.db, params) if call else {"error": True, "message": "Invalid API Call"}
                self.send(200, "application/json; charset=utf-8", json.dumps(data).encode())
            elif path.endswith(".php") and path.startswith(("/android/", "/siteManager/")):
                page = PAGES.get(path)
                if page:
                    self.send(200, "text/html; charset=utf-8", page(self.db, params).encode("utf-8"))
                else:
                    self.send(404, "text/plain", b"Not found")
            elif path.startswith("/siteManager/"):
                self.send_file(unquote(path))
            else:
                self.send(404, "text/plain", b"Not found")
        except Exception as e:  # report it to the client and on stderr, and keep serving
            traceback.print_exc()
            self.send(500, "text/plain; charset=utf-8", ("Server error: %s" % e).encode("utf-8"))

    def send_file(self, path):
        base = os.path.realpath(FILES)
        name = os.path.realpath(os.path.join(base, path.lstrip("/")))
        if not name.startswith(base + os.sep) or not os.path.isfile(name):
            self.send(404, "text/plain", b"Not found")
            return
        with open(name, "rb") as f:
            data = f.read()
        self.send(200, mimetypes.guess_type(name)[0] or "application/octet-stream", data)

    def send(self, status, content_type, data):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, format, *args):
        pass  # quiet: a caller that never reads stderr must not block the server


def main():
    Handler.db = open_db()
    server = HTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 0), Handler)
    print("listening on port %d" % server.server_port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
