"""Stand-in school server, area: exam marks and results.

API maps apicall names to handler(db, params) -> JSON-able object; PAGES maps page paths
(/android/*.php, /siteManager/*.php) to handler(db, params) -> HTML string. See school_server.py.

Term 1 is the HALF YEARLY exam, term 2 the ANNUAL one (table exam). Marks are stored as the app
sends them; a student whose four marks are all blank was not entered and is left as stored.
"""

from common import rows, one, answer, chosen, html_page, student_list

MARKS = ("ptmarks", "nbmarks", "semarks", "wrmarks", "totalmarks")
MARK_HEADS = ("PT", "NB", "SE", "WR", "Total")
TERMS = {1: "Term-1", 2: "Term-2"}


def update_marks(db, params, term):
    """term1marksupdate / term2marksupdate: studentlist={"student":[{studentid, classid, sectionid,
    ptmarks, nbmarks, semarks, wrmarks, totalmarks, ...}, ...]} for the subject titled subjecttitle."""
    sessid, school_id = params.get("sessid", ""), params.get("schid", "")
    subject = one(db, "SELECT subject_id FROM subject WHERE session_id = ? AND school_id = ?"
                      " AND subject_name = ?", (sessid, school_id, params.get("subjecttitle", "")))
    if subject is None:
        return answer(True, "Please select a subject")
    students = student_list(params)
    if students is None:
        return answer(True, "Invalid student list")
    saved = 0
    for s in students:
        marks = [str(s.get(k, "")) for k in MARKS]
        if not any(m.strip() for m in marks[:4]):
            continue
        db.execute("INSERT INTO exam_marks (session_id, school_id, student_id, class_id, section_id,"
                   " subject_id, term, ptmarks, nbmarks, semarks, wrmarks, totalmarks, staff_id)"
                   " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
                   " ON CONFLICT (session_id, student_id, subject_id, term) DO UPDATE SET"
                   " ptmarks = excluded.ptmarks, nbmarks = excluded.nbmarks, semarks = excluded.semarks,"
                   " wrmarks = excluded.wrmarks, totalmarks = excluded.totalmarks,"
                   " staff_id = excluded.staff_id",
                   [sessid, school_id, s.get("studentid", ""), s.get("classid", ""),
                    s.get("sectionid", ""), subject["subject_id"], term] + marks
                   + [params.get("staffid", "")])
        saved += 1
    if saved == 0:
        return answer(True, "No marks entered")
    return answer(False, "%s marks saved for %d student(s)" % (TERMS[term], saved))


def term1marksupdate(db, params):
    return update_marks(db, params, 1)


def term2marksupdate(db, params):
    return update_marks(db, params, 2)


def marks_columns(term):
    return ", ".join("COALESCE(m%d.%s, '') AS %s%d" % (term, k, k, term) for k in MARKS)


def getexamstudentlist(db, params):
    """The students of a section with their stored term-1 and term-2 marks of one subject."""
    return rows(db, "SELECT st.student_id, st.student_name, st.student_rollno, st.student_enroll_no,"
                    " st.class_id, st.section_id, " + marks_columns(1) + ", " + marks_columns(2) +
                    " FROM student st JOIN class c ON c.class_id = st.class_id"
                    " JOIN section s ON s.section_id = st.section_id"
                    " JOIN subject sb ON sb.session_id = st.session_id AND sb.school_id = st.school_id"
                    " AND sb.subject_name = ?"
                    " LEFT JOIN exam_marks m1 ON m1.session_id = st.session_id"
                    " AND m1.student_id = st.student_id AND m1.subject_id = sb.subject_id AND m1.term = 1"
                    " LEFT JOIN exam_marks m2 ON m2.session_id = st.session_id"
                    " AND m2.student_id = st.student_id AND m2.subject_id = sb.subject_id AND m2.term = 2"
                    " WHERE st.session_id = ? AND st.school_id = ? AND c.class_title = ?"
                    " AND s.section_title = ? ORDER BY CAST(st.student_rollno AS INTEGER), st.student_name",
                (params.get("subjecttitle", ""), params.get("sessid", ""), params.get("schoolid", ""),
                 params.get("classtitle", ""), params.get("sectiontitle", "")))


def studentresult(db, params):
    """The published results of a class (of every class when classid is empty), newest first."""
    return rows(db, "SELECT r.result_id, r.result_date, r.exam_id, e.exam_name, r.class_id,"
                    " c.class_title, r.session_id, r.school_id FROM result r"
                    " JOIN exam e ON e.exam_id = r.exam_id JOIN class c ON c.class_id = r.class_id"
                    " WHERE r.session_id = ? AND r.school_id = ? AND (? IS NULL OR r.class_id = ?)"
                    " ORDER BY r.result_id DESC",
                (params.get("sessID", ""), params.get("schoolid", ""),
                 chosen(params.get("classid", "")), params.get("classid", "")))


def view_marklist(db, params):
    """A section's marks in one subject, for the term(s) chosen ("Term-1 Exam Marks",
    "Term-2 Exam Marks", else both)."""
    choice = params.get("termchoice", "")
    terms = [t for t in TERMS if TERMS[t] in choice] or list(TERMS)
    found = getexamstudentlist(db, params)
    table = [[r["student_rollno"], r["student_name"]] + [r["%s%d" % (k, t)] for t in terms for k in MARKS]
             for r in found]
    heads = ["Roll no", "Student"] + ["%s %s" % (TERMS[t], h) for t in terms for h in MARK_HEADS]
    return html_page("Mark list: %s, %s-%s" % tuple(params.get(k, "") for k in (
        "subjecttitle", "classtitle", "sectiontitle")), heads, table)


def marks_updation_status(db, params):
    """For each section, exam and subject chosen: how many of the section's students have marks."""
    klass, section, exam = (chosen(params.get(k, "")) for k in ("classtitle", "sectiontitle", "examname"))
    found = rows(db, "SELECT c.class_title, s.section_title, e.exam_name, sb.subject_name,"
                     " (SELECT COUNT(*) FROM student st WHERE st.session_id = c.session_id"
                     "  AND st.section_id = s.section_id) AS students,"
                     " (SELECT COUNT(*) FROM exam_marks m JOIN student st ON st.student_id = m.student_id"
                     "  WHERE m.session_id = c.session_id AND st.section_id = s.section_id"
                     "  AND m.subject_id = sb.subject_id AND m.term = e.term AND m.totalmarks <> '') AS entered"
                     " FROM class c JOIN section s ON s.class_id = c.class_id"
                     " JOIN subject sb ON sb.session_id = c.session_id AND sb.school_id = c.school_id"
                     " CROSS JOIN exam e"
                     " WHERE c.session_id = ? AND c.school_id = ? AND (? IS NULL OR c.class_title = ?)"
                     " AND (? IS NULL OR s.section_title = ?) AND (? IS NULL OR e.exam_name = ?)"
                     " ORDER BY c.class_id, s.section_title, e.term, sb.subject_id",
                 (params.get("sessid", ""), params.get("schoolid", ""), klass, klass, section, section,
                  exam, exam))
    table = [[r["class_title"], r["section_title"], r["exam_name"], r["subject_name"],
              "%d / %d" % (r["entered"], r["students"]),
              "Entered" if r["entered"] else "Not entered"] for r in found]
    return html_page("Marks updation status", ["Class", "Section", "Exam", "Subject",
                                               "Students with marks", "Status"], table)


def report_card(db, params, terms=None):
    """A student's marks in every subject for the result's exam term (or the terms given)."""
    result = one(db, "SELECT r.result_date, e.exam_name, e.term FROM result r JOIN exam e"
                     " ON e.exam_id = r.exam_id WHERE r.result_id = ? AND r.session_id = ?"
                     " AND r.school_id = ?", (params.get("resultid", ""), params.get("sessionID", ""),
                                              params.get("schoolID", "")))
    student = one(db, "SELECT st.student_name, st.student_rollno, st.student_enroll_no, c.class_title,"
                      " s.section_title FROM student st JOIN class c ON c.class_id = st.class_id"
                      " JOIN section s ON s.section_id = st.section_id WHERE st.student_id = ?"
                      " AND st.session_id = ?", (params.get("studentID", ""), params.get("sessionID", "")))
    if result is None or student is None:
        return html_page("Report card", [], [], "Result not found.")
    terms = terms or [result["term"]]
    table = []
    for sb in rows(db, "SELECT subject_id, subject_name FROM subject WHERE session_id = ? AND school_id = ?"
                       " ORDER BY subject_id", (params.get("sessionID", ""), params.get("schoolID", ""))):
        row = [sb["subject_name"]]
        for t in terms:
            m = one(db, "SELECT " + ", ".join(MARKS) + " FROM exam_marks WHERE session_id = ?"
                        " AND student_id = ? AND subject_id = ? AND term = ?",
                    (params.get("sessionID", ""), params.get("studentID", ""), sb["subject_id"], t))
            row += [m[k] if m else "" for k in MARKS]
        table.append(row)
    note = "%s, class %s-%s, roll no %s, admission no %s. Result date %s." % (
        student["student_name"], student["class_title"], student["section_title"],
        student["student_rollno"], student["student_enroll_no"], result["result_date"])
    return html_page("Report card: " + result["exam_name"],
                     ["Subject"] + ["%s %s" % (TERMS[t], h) for t in terms for h in MARK_HEADS], table, note)


def rc_cbsenew(db, params):
    return report_card(db, params)


def rc_cbsenew_annual(db, params):
    return report_card(db, params, [1, 2])


def view_result(db, params):
    """The marks of the result's class for the result's exam: each student's total per subject."""
    result = one(db, "SELECT r.class_id, r.result_date, c.class_title, e.exam_name, e.term FROM result r"
                     " JOIN exam e ON e.exam_id = r.exam_id JOIN class c ON c.class_id = r.class_id"
                     " WHERE r.result_id = ? AND r.session_id = ? AND r.school_id = ?",
                 (params.get("resultid", ""), params.get("sessid", ""), params.get("schoolid", "")))
    if result is None:
        return html_page("Result", [], [], "Result not found.")
    subjects = rows(db, "SELECT subject_id, subject_name FROM subject WHERE session_id = ? AND school_id = ?"
                        " ORDER BY subject_id", (params.get("sessid", ""), params.get("schoolid", "")))
    table = []
    for st in rows(db, "SELECT st.student_id, st.student_name, st.student_rollno, s.section_title"
                       " FROM student st JOIN section s ON s.section_id = st.section_id"
                       " WHERE st.session_id = ? AND st.class_id = ?"
                       " ORDER BY s.section_title, CAST(st.student_rollno AS INTEGER)",
                   (params.get("sessid", ""), result["class_id"])):
        marks = dict((r["subject_id"], r["totalmarks"]) for r in rows(
            db, "SELECT subject_id, totalmarks FROM exam_marks WHERE session_id = ? AND student_id = ?"
                " AND term = ?", (params.get("sessid", ""), st["student_id"], result["term"])))
        table.append([st["section_title"], st["student_rollno"], st["student_name"]]
                     + [marks.get(sb["subject_id"], "") for sb in subjects])
    return html_page("Result: %s, class %s" % (result["exam_name"], result["class_title"]),
                     ["Section", "Roll no", "Student"] + [sb["subject_name"] for sb in subjects], table,
                     "Result date %s." % result["result_date"])


API = {"term1marksupdate": term1marksupdate, "term2marksupdate": term2marksupdate,
       "getexamstudentlist": getexamstudentlist, "studentresult": studentresult}
PAGES = {"/android/view_marklist.php": view_marklist,
         "/android/marks_updation_status.php": marks_updation_status,
         "/siteManager/rc_cbsenew.php": rc_cbsenew,
         "/siteManager/rc_cbsenew_annual.php": rc_cbsenew_annual,
         "/android/view_result.php": view_result}
