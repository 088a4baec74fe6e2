"""Stand-in school server, area: attendance.

API maps apicall names to handler(db, params) -> JSON-able object; PAGES maps page paths
(/android/*.php, /siteManager/*.php) to handler(db, params) -> HTML string. See school_server.py.

updateattendance     stores a day's statuses sent by AttendanceActivity (a GET with the batch as JSON)
studentattendance    one student's stored days, newest first (StudentAttendanceActivity)
attendance_status    the admin page: every student of the chosen class(es)/section(s) and the
                     status stored for that day, or "Not marked" (AttendanceStatusActivity)
"""

from common import rows, answer, chosen, parse_date, fmt_date, html_page, student_list


def updateattendance(db, params):
    """studentlist = {"student":[{"studentid","name","rollno","admno","attstatus","classid","sectionid"}, ...]};
    a student whose attstatus is empty is left as it was (not marked)."""
    day = parse_date(params.get("attendancedate", ""))
    if day is None:
        return answer(True, "Invalid attendance date")
    students = student_list(params)
    if students is None:
        return answer(True, "Invalid student list")
    marked = [s for s in students if s.get("attstatus", "").strip()]
    if not marked:
        return answer(True, "No attendance marked")
    for s in marked:
        db.execute("INSERT INTO attendance (session_id, school_id, student_id, class_id, section_id,"
                   " attendance_date, attendance_status, staff_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?)"
                   " ON CONFLICT (student_id, attendance_date) DO UPDATE SET"
                   " attendance_status = excluded.attendance_status, staff_id = excluded.staff_id",
                   (params.get("sessid", ""), params.get("schid", ""), s.get("studentid", ""),
                    s.get("classid", ""), s.get("sectionid", ""), day, s["attstatus"].strip(),
                    params.get("staffid", "")))
    return answer(False, "Attendance saved for %s: %d marked" % (fmt_date(day), len(marked)))


def studentattendance(db, params):
    found = rows(db, "SELECT attendance_date, attendance_status FROM attendance"
                     " WHERE session_id = ? AND school_id = ? AND student_id = ?"
                     " ORDER BY attendance_date DESC",
                 (params.get("sessid", ""), params.get("schoolid", ""), params.get("studentid", "")))
    for r in found:
        r["attendance_date"] = fmt_date(r["attendance_date"])
    return found


def attendance_status(db, params):
    day = parse_date(params.get("attendancedate", ""))
    if day is None:
        return html_page("Attendance Status", [], [], "Invalid date: " + params.get("attendancedate", ""))
    found = rows(db, "SELECT c.class_title, s.section_title, st.student_rollno, st.student_enroll_no,"
                     " st.student_name, COALESCE(a.attendance_status, 'Not marked') AS status"
                     " FROM student st JOIN class c ON c.class_id = st.class_id"
                     " JOIN section s ON s.section_id = st.section_id"
                     " LEFT JOIN attendance a ON a.student_id = st.student_id AND a.attendance_date = ?"
                     " WHERE st.session_id = ? AND st.school_id = ?"
                     " AND (? IS NULL OR c.class_title = ?) AND (? IS NULL OR s.section_title = ?)"
                     " ORDER BY c.class_id, s.section_title, CAST(st.student_rollno AS INTEGER), st.student_name",
                 (day, params.get("sessid", ""), params.get("schoolid", ""),
                  chosen(params.get("classtitle")), chosen(params.get("classtitle")),
                  chosen(params.get("sectiontitle")), chosen(params.get("sectiontitle"))))
    counts = {}
    for r in found:
        counts[r["status"]] = counts.get(r["status"], 0) + 1
    note = "Date %s. " % fmt_date(day, "/") + ", ".join("%s: %d" % kv for kv in sorted(counts.items()))
    return html_page("Attendance Status", ["Class", "Section", "Roll No", "Adm No", "Student", "Status"],
                     [tuple(r.values()) for r in found], note)


API = {"updateattendance": updateattendance, "studentattendance": studentattendance}
PAGES = {"/android/attendance_status.php": attendance_status}
