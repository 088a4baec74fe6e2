"""Stand-in school server, area: staff users, students and passwords.

API maps apicall names to handler(db, params) -> JSON-able object; PAGES maps page paths
(/android/*.php, /siteManager/*.php) to handler(db, params) -> HTML string. See school_server.py.
"""
import time

from common import rows, one, answer, chosen, fmt_date


def getuserlist(db, params):
    """The school's staff users (UserListActivity)."""
    return rows(db, "SELECT school_user_id, school_user_name, school_user_mobile, school_user_email,"
                    " school_user_pass, school_user_designation, school_user_type, school_user_status"
                    " FROM school_user WHERE school_id = ? ORDER BY school_user_id",
                (params.get("schoolid", ""),))


def addupdateuser(db, params):
    """Adds a staff user (staffid empty or "null") or changes one (AddUsersActivity)."""
    school_id = params.get("schid", "")
    staff_id = chosen(params.get("staffid", ""))
    mobile, email = params.get("staffmobile", "").strip(), params.get("staffemail", "").strip()
    # the login finds a user by mobile or e-mail, so no two users of a school may share them
    taken = one(db, "SELECT school_user_id FROM school_user WHERE school_id = ? AND school_user_id IS NOT ?"
                    " AND (school_user_mobile = ? OR (? <> '' AND school_user_email = ?))",
                (school_id, staff_id, mobile, email, email))
    if taken:
        return answer(True, "Mobile number or e-mail already belongs to another user")
    values = (params.get("staffname", "").strip(), mobile, email, params.get("staffpassword", ""),
              params.get("staffdesi", ""), params.get("stafftype", ""), params.get("staffstatus", ""))
    if staff_id is None:
        db.execute("INSERT INTO school_user (school_user_name, school_user_mobile, school_user_email,"
                   " school_user_pass, school_user_designation, school_user_type, school_user_status,"
                   " school_id, school_user_date) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                   values + (school_id, fmt_date(time.time())))
        return answer(False, "User added successfully")
    done = db.execute("UPDATE school_user SET school_user_name = ?, school_user_mobile = ?,"
                      " school_user_email = ?, school_user_pass = ?, school_user_designation = ?,"
                      " school_user_type = ?, school_user_status = ?"
                      " WHERE school_id = ? AND school_user_id = ?", values + (school_id, staff_id))
    return answer(False, "User updated successfully") if done.rowcount else answer(True, "User not found")


def addstudent(db, params):
    """Adds a student (studentid empty) or changes one (AddStudentActivity). The class and section
    are taken by id when sent, else by title; a new student's password is "stud" + admission no."""
    sess_id, school_id = params.get("sessid", ""), params.get("schid", "")
    cls = one(db, "SELECT class_id FROM class WHERE session_id = ? AND school_id = ?"
                  " AND (class_id = ? OR (? = '' AND class_title = ?))",
              (sess_id, school_id, params.get("classid", ""), params.get("classid", ""),
               params.get("classtitle", "")))
    if cls is None:
        return answer(True, "Select a class")
    sect = one(db, "SELECT section_id FROM section WHERE class_id = ?"
                   " AND (section_id = ? OR (? = '' AND section_title = ?))",
               (cls["class_id"], params.get("sectionid", ""), params.get("sectionid", ""),
                params.get("secttitle", "")))
    if sect is None:
        return answer(True, "Select a section")
    student_id = chosen(params.get("studentid", ""))
    admno = params.get("admno", "").strip()
    # the login finds a student by admission number in the session
    if one(db, "SELECT student_id FROM student WHERE school_id = ? AND session_id = ?"
               " AND student_enroll_no = ? AND student_id IS NOT ?", (school_id, sess_id, admno, student_id)):
        return answer(True, "Admission number already exists")
    values = (cls["class_id"], sect["section_id"], params.get("studentname", "").strip(),
              params.get("rollno", ""), admno, params.get("dob", ""), params.get("fathername", ""),
              params.get("mothername", ""), params.get("adhar", ""), params.get("mobile", ""),
              params.get("address", ""))
    if student_id is None:
        db.execute("INSERT INTO student (class_id, section_id, student_name, student_rollno,"
                   " student_enroll_no, student_dob, student_fname, student_mname, student_adhar,"
                   " student_f_mobile, student_add1, school_id, session_id, student_pass, student_date)"
                   " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                   values + (school_id, sess_id, "stud" + admno, fmt_date(time.time())))
        return answer(False, "Student added successfully")
    done = db.execute("UPDATE student SET class_id = ?, section_id = ?, student_name = ?,"
                      " student_rollno = ?, student_enroll_no = ?, student_dob = ?, student_fname = ?,"
                      " student_mname = ?, student_adhar = ?, student_f_mobile = ?, student_add1 = ?"
                      " WHERE school_id = ? AND student_id = ?", values + (school_id, student_id))
    return answer(False, "Student updated successfully") if done.rowcount else answer(True, "Student not found")


def studentpassupdate(db, params):
    """A staff member sets a student's password (ResetStudentPasswordActivity)."""
    if params.get("password", "") == "":
        return answer(True, "Enter a password")
    done = db.execute("UPDATE student SET student_pass = ? WHERE school_id = ? AND student_id = ?",
                      (params["password"], params.get("schid", ""), params.get("studentid", "")))
    return answer(False, "Password changed successfully") if done.rowcount else answer(True, "Student not found")


def change_own(db, params, table, id_param):
    """Changes a user's own password (table student or school_user) when the old one matches."""
    if params.get("newpassword", "") == "":
        return answer(True, "Enter a new password")
    done = db.execute("UPDATE %s SET %s_pass = ? WHERE %s_id = ? AND %s_pass = ?" % (table, table, table, table),
                      (params["newpassword"], params.get(id_param, ""), params.get("oldpassword", "")))
    return answer(False, "Password changed successfully") if done.rowcount else answer(True, "Old password is wrong")


def passupdate(db, params):
    """A student changes their own password (StudentPasswordChangeActivity)."""
    return change_own(db, params, "student", "studentid")


def staffpassupdate(db, params):
    """A staff member changes their own password (ChangePasswordActivity)."""
    return change_own(db, params, "school_user", "staffid")


API = {"getuserlist": getuserlist, "addupdateuser": addupdateuser, "addstudent": addstudent,
       "studentpassupdate": studentpassupdate, "passupdate": passupdate, "staffpassupdate": staffpassupdate}
PAGES = {}
