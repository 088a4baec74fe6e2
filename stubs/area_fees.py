"""Stand-in school server, area: fees (bills, invoices, receipts and the fee report pages).

API maps apicall names to handler(db, params) -> JSON-able object; PAGES maps page paths
(/android/*.php, /siteManager/*.php) to handler(db, params) -> HTML string. See school_server.py.

An invoice (fee_receipt row) is unpaid while fee_receipt_amount is '' (the staff list's rule,
which also takes "0") and fee_receipt_trans_date is 0 (the student list's rule); recording a
receipt sets both, with the receipt number in fee_receipt_trans_id.
"""

from common import answer, chosen, fmt_date, html_page, one, parse_date, rows, student_list

MONTHS = ["JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"]
UNPAID = "f.fee_receipt_amount IN ('', '0')"
INVOICES = (" FROM fee_receipt f JOIN student st ON st.student_id = f.student_id"
            " JOIN class c ON c.class_id = f.class_id JOIN section s ON s.section_id = f.section_id"
            " WHERE f.session_id = ? AND f.school_id = ?")
ORDER = " ORDER BY c.class_id, s.section_title, CAST(st.student_rollno AS INTEGER), f.fee_receipt_date, f.fee_receipt_id"


def number(text):
    """The amount as a float, or None if it is not a number."""
    try:
        return float(text)
    except (TypeError, ValueError):
        return None


def money(value):
    return ("%d" % value) if value == int(value) else ("%.2f" % value)


def invoice_filters(params):
    """SQL conditions and values for the class, section, month, year and status filters."""
    sql, args = "", []
    for column, key in (("c.class_title", "classtitle"), ("s.section_title", "sectiontitle"),
                        ("f.fee_month", "feemonth"), ("f.fee_year", "feeyear")):
        value = chosen(params.get(key, ""))
        if value is not None:
            sql += " AND %s = ?" % column
            args.append(value)
    status = chosen(params.get("feestatus", ""))
    if status == "PAID":
        sql += " AND NOT " + UNPAID
    elif status == "UNPAID":
        sql += " AND " + UNPAID
    return sql, args


def feebilladd(db, params):
    """Raises one invoice per listed student for the month and year (a repeat bill of an
    unpaid invoice replaces its amount; a paid one stays as it is)."""
    month, year = params.get("feemonth", ""), params.get("feeyear", "")
    billdate = parse_date(params.get("feedate", ""))
    if month not in MONTHS or not year.isdigit():
        return answer(True, "Please select the fee month and year")
    if billdate is None:
        return answer(True, "Please enter a valid fee date")
    students = student_list(params)
    if students is None:
        return answer(True, "Invalid student list")
    if not students:
        return answer(True, "No students to bill")
    sessid, schid, bills = params.get("sessid", ""), params.get("schid", ""), []
    for entry in students:
        student = one(db, "SELECT student_id, class_id, section_id FROM student"
                          " WHERE student_id = ? AND session_id = ? AND school_id = ?",
                      (str(entry.get("studentid", "")), sessid, schid))
        if student is None:
            return answer(True, "Unknown student %s" % entry.get("name", ""))
        if number(entry.get("feeamount")) is None:
            return answer(True, "Please enter the fee amount of %s" % entry.get("name", ""))
        bills.append((student, str(entry["feeamount"]).strip()))
    for student, amount in bills:
        billed = one(db, "SELECT fee_receipt_id FROM fee_receipt WHERE student_id = ? AND session_id = ?"
                         " AND fee_month = ? AND fee_year = ?",
                     (student["student_id"], sessid, month, year))
        if billed is not None:
            db.execute("UPDATE fee_receipt SET fee_receipt_tot = ?, fee_receipt_date = ?"
                       " WHERE fee_receipt_id = ? AND fee_receipt_amount IN ('', '0')",
                       (amount, billdate, billed["fee_receipt_id"]))
            continue
        cur = db.execute("INSERT INTO fee_receipt (session_id, school_id, student_id, class_id, section_id,"
                         " fee_receipt_date, fee_month, fee_year, fee_receipt_tot) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                         (sessid, schid, student["student_id"], student["class_id"], student["section_id"],
                          billdate, month, year, amount))
        db.execute("UPDATE fee_receipt SET fee_receipt_no = ? WHERE fee_receipt_id = ?",
                   ("F-%d" % cur.lastrowid, cur.lastrowid))
    return answer(False, "Fee bills saved for %d students" % len(students))


def feeinvoiceslist(db, params):
    """The invoices of the chosen class, section, month, year and status; the search term
    matches a student's name, admission number or the invoice number."""
    sql, args = invoice_filters(params)
    term = params.get("searchterm", "").strip()
    if term:
        sql += " AND (st.student_name LIKE ? OR st.student_enroll_no = ? OR f.fee_receipt_no = ?)"
        args += ["%" + term + "%", term, term]
    found = rows(db, "SELECT f.fee_receipt_id, f.fee_receipt_no, st.student_id, st.student_name,"
                     " st.student_fname, st.student_enroll_no, st.student_rollno, f.class_id,"
                     " f.section_id, f.fee_receipt_tot, f.fee_receipt_trans_id, f.fee_receipt_trans_date,"
                     " f.fee_receipt_amount" + INVOICES + sql + ORDER,
                 [params.get("sessid", ""), params.get("schoolid", "")] + args)
    for r in found:  # the list shows the receipt date as it comes: a date, or nothing if unpaid
        r["fee_receipt_trans_date"] = fmt_date(r["fee_receipt_trans_date"]) if r["fee_receipt_trans_date"] else ""
    return found


def updatefeereceipt(db, params):
    """Records the receipt (payment) of an unpaid invoice."""
    invoice = one(db, "SELECT fee_receipt_id, fee_receipt_amount FROM fee_receipt"
                      " WHERE fee_receipt_id = ? AND session_id = ? AND school_id = ?",
                  (params.get("feerecid", ""), params.get("sessid", ""), params.get("schid", "")))
    paid = params.get("feeamount", "").strip()
    recdate = parse_date(params.get("feerecdate", ""))
    if invoice is None:
        return answer(True, "Fee invoice not found")
    if invoice["fee_receipt_amount"] not in ("", "0"):
        return answer(True, "This fee invoice is already paid")
    if recdate is None:
        return answer(True, "Please enter a valid receipt date")
    if not params.get("feereceiptno", "").strip():
        return answer(True, "Please enter the receipt number")
    if (number(paid) or 0) <= 0:
        return answer(True, "Please enter the amount received")
    db.execute("UPDATE fee_receipt SET fee_receipt_amount = ?, fee_receipt_trans_id = ?,"
               " fee_receipt_trans_date = ?, staff_id = ? WHERE fee_receipt_id = ?",
               (paid, params.get("feereceiptno", "").strip(), recdate, params.get("staffid") or None,
                invoice["fee_receipt_id"]))
    return answer(False, "Fee receipt saved")


def feereceiptlist(db, params):
    """A student's invoices; fee_receipt_trans_date is Unix seconds once paid, "" before."""
    return rows(db, "SELECT fee_receipt_no, fee_receipt_tot, fee_receipt_trans_id,"
                    " CASE fee_receipt_trans_date WHEN 0 THEN '' ELSE CAST(fee_receipt_trans_date AS TEXT) END"
                    " AS fee_receipt_trans_date FROM fee_receipt"
                    " WHERE student_id = ? AND session_id = ? AND school_id = ?"
                    " ORDER BY fee_receipt_date, fee_receipt_id",
                (params.get("studentid", ""), params.get("sessid", ""), params.get("schoolid", "")))


def view_fee(db, params):
    """The fee report: invoices of the chosen filters with what was billed, received and is due."""
    sql, args = invoice_filters(params)
    found = rows(db, "SELECT f.*, st.student_name, st.student_enroll_no, c.class_title, s.section_title"
                 + INVOICES + sql + ORDER, [params.get("sessid", ""), params.get("schoolid", "")] + args)
    table, billed, received = [], 0.0, 0.0
    for r in found:
        unpaid = r["fee_receipt_amount"] in ("", "0")
        billed += number(r["fee_receipt_tot"]) or 0
        received += 0 if unpaid else number(r["fee_receipt_amount"]) or 0
        table.append([r["fee_receipt_no"], fmt_date(r["fee_receipt_date"]), r["student_name"],
                      r["student_enroll_no"], r["class_title"] + "-" + r["section_title"],
                      r["fee_month"] + " " + r["fee_year"], r["fee_receipt_tot"], r["fee_receipt_amount"],
                      r["fee_receipt_trans_id"], "" if unpaid else fmt_date(r["fee_receipt_trans_date"]),
                      "UNPAID" if unpaid else "PAID"])
    shown = [chosen(params.get(k, "")) or "All" for k in ("classtitle", "sectiontitle", "feemonth", "feestatus")]
    note = "Class %s, section %s, month %s, status %s. Billed %s, received %s, due %s." % tuple(
        shown + [money(billed), money(received), money(billed - received)])
    return html_page("Fee report", ["Invoice No", "Date", "Student", "Adm No", "Class", "Month",
                                    "Billed", "Paid", "Receipt No", "Receipt Date", "Status"], table, note)


def receipts_page(db, params, title, first, last):
    """The receipts recorded from day first to day last (Unix seconds at 12:00 UTC) and their total."""
    found = rows(db, "SELECT f.*, st.student_name, st.student_enroll_no, c.class_title, s.section_title"
                 + INVOICES + " AND NOT " + UNPAID + " AND f.fee_receipt_trans_date BETWEEN ? AND ?"
                 " ORDER BY f.fee_receipt_trans_date, f.fee_receipt_trans_id",
                 (params.get("sessid", ""), params.get("schoolid", ""), first, last))
    table = [[fmt_date(r["fee_receipt_trans_date"]), r["fee_receipt_trans_id"], r["fee_receipt_no"],
              r["student_name"], r["student_enroll_no"], r["class_title"] + "-" + r["section_title"],
              r["fee_month"] + " " + r["fee_year"], r["fee_receipt_amount"]] for r in found]
    total = sum(number(r["fee_receipt_amount"]) or 0 for r in found)
    return html_page(title, ["Receipt Date", "Receipt No", "Invoice No", "Student", "Adm No", "Class",
                             "Month", "Amount"], table,
                     "Receipts: %d, total received %s." % (len(table), money(total)))


def daily_fee_receipt(db, params):
    day = parse_date(params.get("feerecdate", ""))
    if day is None:
        return html_page("Daily fee receipts", [], [], "Please choose a valid date.")
    return receipts_page(db, params, "Daily fee receipts " + fmt_date(day), day, day)


def periodic_fee_receipt(db, params):
    first, last = parse_date(params.get("datefrom", "")), parse_date(params.get("dateto", ""))
    if first is None or last is None:
        return html_page("Periodic fee receipts", [], [], "Please choose valid dates.")
    first, last = min(first, last), max(first, last)
    return receipts_page(db, params, "Fee receipts %s to %s" % (fmt_date(first), fmt_date(last)), first, last)


API = {"feebilladd": feebilladd, "feeinvoiceslist": feeinvoiceslist,
       "updatefeereceipt": updatefeereceipt, "feereceiptlist": feereceiptlist}
PAGES = {"/android/view_fee.php": view_fee, "/android/daily_fee_receipt.php": daily_fee_receipt,
         "/android/periodic_fee_receipt.php": periodic_fee_receipt}
