"""Stand-in school server, area: student and staff leave.

API maps apicall names to handler(db, params) -> JSON-able object; PAGES maps page paths
(/android/*.php, /siteManager/*.php) to handler(db, params) -> HTML string. See school_server.py.

Leave requests (LeaveApplicationActivity) are stored with their dates as dd-MM-yyyy (the app sends
d-M-yyyy after a date is picked); LeaveStatusActivity lists the user's own requests; the approval
screens list every request of the school and session and set its status.
"""
from common import answer, fmt_date, parse_date, rows

STATUSES = ("Approved", "Rejected", "Pending")


def leave_dates(params):
    """(datefrom, dateto) as dd-MM-yyyy, or an error answer if they are not dates in order."""
    start, end = parse_date(params.get("datefrom", "")), parse_date(params.get("dateto", ""))
    if start is None or end is None:
        return answer(True, "Please give valid leave dates")
    if end < start:
        return answer(True, "Leave cannot end before it starts")
    return fmt_date(start), fmt_date(end)


def studentleaverequest(db, params):
    dates = leave_dates(params)
    if isinstance(dates, dict):
        return dates
    db.execute("INSERT INTO student_leave (session_id, school_id, student_id, class_id, section_id,"
               " datefrom, dateto, reason) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
               (params.get("sessid", ""), params.get("schid", ""), params.get("studentid", ""),
                params.get("classid", ""), params.get("sectionid", ""), dates[0], dates[1],
                params.get("leavereason", "")))
    return answer(False, "Leave request sent")


def staffleaverequest(db, params):
    dates = leave_dates(params)
    if isinstance(dates, dict):
        return dates
    db.execute("INSERT INTO staff_leave (session_id, school_id, staff_id, datefrom, dateto, reason)"
               " VALUES (?, ?, ?, ?, ?, ?)",
               (params.get("sessid", ""), params.get("schid", ""), params.get("staffid", ""),
                dates[0], dates[1], params.get("leavereason", "")))
    return answer(False, "Leave request sent")


def leavestatus(db, params):
    return rows(db, "SELECT datefrom, dateto, reason, leave_status FROM student_leave"
                    " WHERE session_id = ? AND school_id = ? AND student_id = ? ORDER BY leave_id DESC",
                (params.get("sessID", ""), params.get("schoolid", ""), params.get("studentid", "")))


def staffleavestatus(db, params):
    return rows(db, "SELECT datefrom, dateto, reason, leave_status FROM staff_leave"
                    " WHERE session_id = ? AND school_id = ? AND staff_id = ? ORDER BY leave_id DESC",
                (params.get("sessID", ""), params.get("schoolid", ""), params.get("staffid", "")))


def studentleaverequestslist(db, params):
    return rows(db, "SELECT l.leave_id, c.class_id, c.class_title, s.section_id, s.section_title,"
                    " st.student_id, st.student_name, st.student_enroll_no, st.student_rollno,"
                    " st.student_f_mobile, l.datefrom, l.dateto, l.reason, l.leave_status"
                    " FROM student_leave l JOIN student st ON st.student_id = l.student_id"
                    " JOIN class c ON c.class_id = l.class_id"
                    " JOIN section s ON s.section_id = l.section_id"
                    " WHERE l.session_id = ? AND l.school_id = ? ORDER BY l.leave_id DESC",
                (params.get("sessID", ""), params.get("schoolid", "")))


def staffleaverequestslist(db, params):
    return rows(db, "SELECT l.leave_id, l.staff_id, u.school_user_name, u.school_user_mobile,"
                    " l.datefrom, l.dateto, l.reason, l.leave_status"
                    " FROM staff_leave l JOIN school_user u ON u.school_user_id = l.staff_id"
                    " WHERE l.session_id = ? AND l.school_id = ? ORDER BY l.leave_id DESC",
                (params.get("sessID", ""), params.get("schoolid", "")))


def update_status(db, table, params):
    status = params.get("leavestatus", "")
    if status not in STATUSES:
        return answer(True, "Invalid leave status")
    changed = db.execute("UPDATE %s SET leave_status = ? WHERE leave_id = ?" % table,
                         (status, params.get("leaveid", ""))).rowcount
    if changed == 0:
        return answer(True, "Leave request not found")
    return answer(False, "Leave status updated: " + status)


def updatestudentleaverequests(db, params):
    return update_status(db, "student_leave", params)


def updatestaffleaverequests(db, params):
    return update_status(db, "staff_leave", params)


API = {"studentleaverequest": studentleaverequest,
       "staffleaverequest": staffleaverequest,
       "leavestatus": leavestatus,
       "staffleavestatus": staffleavestatus,
       "studentleaverequestslist": studentleaverequestslist,
       "staffleaverequestslist": staffleaverequestslist,
       "updatestudentleaverequests": updatestudentleaverequests,
       "updatestaffleaverequests": updatestaffleaverequests}
PAGES = {}
