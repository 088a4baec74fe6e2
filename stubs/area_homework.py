"""Stand-in school server, area: homework and the timetable.

API maps apicall names to handler(db, params) -> JSON-able object; PAGES maps page paths
(/android/*.php, /siteManager/*.php) to handler(db, params) -> HTML string. See school_server.py.
"""
from common import rows, one, answer, chosen, parse_date, html_page

DAYS = ["", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"]


def homework(db, params):
    """The homework of a session's class and section, newest first (StudentHomeworkActivity)."""
    return rows(db, "SELECT h.homework_date, s.subject_name, h.homework_detail,"
                    " h.upload_file FROM homework h JOIN subject s ON s.subject_id = h.subject_id"
                    " WHERE h.session_id = ? AND h.class_id = ? AND h.section_id = ?"
                    " ORDER BY h.homework_date DESC, h.homework_id DESC",
                (params.get("sessionid", ""), params.get("classid", ""), params.get("sectionid", "")))


def addhomework(db, params):
    """Stores homework given for a class, section and subject named by their titles
    (GiveHomeworkActivity)."""
    sessid, schid = params.get("sessid", ""), params.get("schid", "")
    section = one(db, "SELECT c.class_id, s.section_id FROM class c"
                      " JOIN section s ON s.class_id = c.class_id"
                      " WHERE c.session_id = ? AND c.school_id = ? AND c.class_title = ?"
                      " AND s.section_title = ?",
                  (sessid, schid, params.get("classtitle", ""), params.get("sectiontitle", "")))
    if section is None:
        return answer(True, "Please select a valid class and section")
    subject = one(db, "SELECT subject_id FROM subject WHERE session_id = ? AND school_id = ?"
                      " AND subject_name = ?", (sessid, schid, params.get("subjecttitle", "")))
    if subject is None:
        return answer(True, "Please select a valid subject")
    date = parse_date(params.get("hwdate", ""))
    if date is None:
        return answer(True, "Invalid homework date")
    detail = params.get("hwdetail", "").strip()
    if not detail:
        return answer(True, "Please enter the homework detail")
    db.execute("INSERT INTO homework (session_id, school_id, class_id, section_id, subject_id,"
               " staff_id, homework_date, homework_detail) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
               (sessid, schid, section["class_id"], section["section_id"], subject["subject_id"],
                chosen(params.get("staffid", "")), date, detail))
    return answer(False, "Homework added successfully")


def view_timetable(db, params):
    """The periods of a class and section (classid, sectionid), or else of a teacher (staffid)."""
    sql = ("SELECT t.day_no, t.period_no, t.time_from, t.time_to, s.subject_name,"
           " c.class_title || '-' || se.section_title AS class_section, u.school_user_name"
           " FROM timetable t JOIN subject s ON s.subject_id = t.subject_id"
           " JOIN class c ON c.class_id = t.class_id JOIN section se ON se.section_id = t.section_id"
           " JOIN school_user u ON u.school_user_id = t.staff_id"
           " WHERE t.session_id = ? AND t.school_id = ? AND ")
    args = [params.get("sessid", ""), params.get("schoolid", "")]
    classid, sectionid = chosen(params.get("classid", "")), chosen(params.get("sectionid", ""))
    if classid and sectionid:
        sql += "t.class_id = ? AND t.section_id = ?"
        args += [classid, sectionid]
        who = one(db, "SELECT c.class_title || '-' || s.section_title AS name FROM class c"
                      " JOIN section s ON s.class_id = c.class_id WHERE s.section_id = ?",
                  (sectionid,))
    else:
        sql += "t.staff_id = ?"
        args.append(params.get("staffid", ""))
        who = one(db, "SELECT school_user_name AS name FROM school_user WHERE school_user_id = ?",
                  (params.get("staffid", ""),))
    periods = rows(db, sql + " ORDER BY t.day_no, t.period_no", args)
    table = [(DAYS[p["day_no"]] if 0 < p["day_no"] < len(DAYS) else p["day_no"], p["period_no"],
              p["time_from"] + " - " + p["time_to"], p["subject_name"], p["class_section"],
              p["school_user_name"]) for p in periods]
    return html_page("Time Table", ["Day", "Period", "Time", "Subject", "Class", "Teacher"], table,
                     who["name"] if who else "")


API = {"homework": homework, "addhomework": addhomework}
PAGES = {"/android/view_timetable.php": view_timetable}
