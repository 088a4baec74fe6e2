"""Small helpers shared by the stand-in school server's core and its area modules."""
import calendar
import html
import json
import re
import time


def rows(db, sql, args=()):
    """All rows of a query as a list of dicts (column name -> value)."""
    return [dict(r) for r in db.execute(sql, args)]


def one(db, sql, args=()):
    """The first row of a query as a dict, or None."""
    r = db.execute(sql, args).fetchone()
    return dict(r) if r is not None else None


def answer(error, message):
    """The {"error": ..., "message": ...} object the app's write calls expect."""
    return {"error": error, "message": message}


def student_list(params):
    """The students of a batch sent as studentlist={"student":[...]}, or None if it is not one."""
    try:
        return json.loads(params.get("studentlist", ""))["student"]
    except (ValueError, KeyError, TypeError):
        return None


def chosen(value):
    """A filter value, or None when it means "all": empty, "null", a "Select ..." placeholder,
    or an "All ..."/"ALL ..." entry such as "ALL Classes", "All Sections", "All Months", "ALL"."""
    if value is None:
        return None
    v = value.strip()
    if v in ("", "null") or v.startswith("Select") or v.lower() == "all" or v.lower().startswith("all "):
        return None
    return v


def parse_date(text):
    """Unix seconds (12:00 UTC of that day, so every time zone shows the same day) of a date
    written d-M-yyyy, dd-MM-yyyy or dd/MM/yyyy; None if it is not such a date."""
    m = re.fullmatch(r"\s*(\d{1,2})[-/](\d{1,2})[-/](\d{4})\s*", text or "")
    if not m:
        return None
    day, month, year = int(m.group(1)), int(m.group(2)), int(m.group(3))
    try:
        return calendar.timegm((year, month, day, 12, 0, 0))
    except ValueError:
        return None


def fmt_date(seconds, sep="-"):
    """dd-MM-yyyy (or dd/MM/yyyy with sep="/") of Unix seconds."""
    return time.strftime("%d" + sep + "%m" + sep + "%Y", time.gmtime(int(seconds)))


def html_page(title, headers, table_rows, note=""):
    """A plain HTML page (no JavaScript) with a heading, an optional note and a table."""
    esc = lambda v: html.escape("" if v is None else str(v))
    out = ["<!DOCTYPE html><html><head><meta charset=\"utf-8\">",
           "<meta name=\"viewport\" content=\"width=device-width\">",
           "<title>%s</title>" % esc(title),
           "<style>table{border-collapse:collapse}td,th{border:1px solid #888;padding:4px}</style>",
           "</head><body><h2>%s</h2>" % esc(title)]
    if note:
        out.append("<p>%s</p>" % esc(note))
    if table_rows:
        out.append("<table><tr>%s</tr>" % "".join("<th>%s</th>" % esc(h) for h in headers))
        for r in table_rows:
            out.append("<tr>%s</tr>" % "".join("<td>%s</td>" % esc(v) for v in r))
        out.append("</table>")
    else:
        out.append("<p>No records found.</p>")
    out.append("</body></html>")
    return "\n".join(out)
