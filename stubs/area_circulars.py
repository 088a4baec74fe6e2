"""Stand-in school server, area: circulars, the school calendar and the gallery.

API maps apicall names to handler(db, params) -> JSON-able object; PAGES maps page paths
(/android/*.php, /siteManager/*.php) to handler(db, params) -> HTML string. See school_server.py.
"""
import html
from urllib.parse import quote

from common import answer, chosen, one, rows


def circular(db, params):
    """The session's circulars (CircularListActivity, CircularActivity)."""
    return rows(db, "SELECT circular_id, circular_date, circular_no, circular_subject, circular_detail,"
                    " upload_file FROM circular WHERE session_id = ? ORDER BY circular_id",
                (params.get("sessid", ""),))


def addupdatecircular(db, params):
    """Inserts a circular (cirid "null") or updates the one with that id (AddCircularActivity)."""
    values = [params.get(k, "") for k in ("cirdate", "cirno", "cirsub", "cirdetail")]
    cirid = chosen(params.get("cirid", ""))
    if cirid is None:
        db.execute("INSERT INTO circular (session_id, school_id, circular_date, circular_no,"
                   " circular_subject, circular_detail, created_by) VALUES (?, ?, ?, ?, ?, ?, ?)",
                   [params.get("sessid", ""), params.get("schid", "")] + values + [params.get("uid", "")])
        return answer(False, "Circular added successfully")
    changed = db.execute("UPDATE circular SET circular_date = ?, circular_no = ?, circular_subject = ?,"
                         " circular_detail = ? WHERE circular_id = ?", values + [cirid]).rowcount
    if not changed:
        return answer(True, "Circular not found")
    return answer(False, "Circular updated successfully")


def calander(db, params):
    """The school calendar of a session (CalanderActivity, CalanderListActivity)."""
    return rows(db, "SELECT calendar_id, datefrom, dateto, description, remarks FROM calendar"
                    " WHERE session_id = ? AND school_id = ? ORDER BY calendar_id",
                (params.get("sessionid", ""), params.get("schoolid", "")))


def addupdatecalendar(db, params):
    """Inserts a calendar entry (calid "null") or updates the one with that id (AddCalendarActivity)."""
    values = [params.get(k, "") for k in ("caldatefrom", "caldateto", "calevent", "calremarks")]
    calid = chosen(params.get("calid", ""))
    if calid is None:
        db.execute("INSERT INTO calendar (session_id, school_id, datefrom, dateto, description, remarks,"
                   " created_by) VALUES (?, ?, ?, ?, ?, ?, ?)",
                   [params.get("sessid", ""), params.get("schid", "")] + values + [params.get("uid", "")])
        return answer(False, "Calendar entry added successfully")
    changed = db.execute("UPDATE calendar SET datefrom = ?, dateto = ?, description = ?, remarks = ?"
                         " WHERE calendar_id = ?", values + [calid]).rowcount
    if not changed:
        return answer(True, "Calendar entry not found")
    return answer(False, "Calendar entry updated successfully")


def gallery(db, params):
    """Every gallery, newest first, with its file names joined by commas (GalleryActivity)."""
    return rows(db, "SELECT g.gallery_id, g.gallery_date, g.gallery_no, g.gallery_subject, g.gallery_detail,"
                    " COALESCE((SELECT group_concat(f.file_name, ',') FROM (SELECT file_name FROM gallery_file"
                    " WHERE gallery_id = g.gallery_id ORDER BY file_id) f), '') AS upload_file"
                    " FROM gallery g ORDER BY g.gallery_date DESC, g.gallery_id DESC")


def view_gallery(db, params):
    """The page WebsiteActivity shows: a gallery's pictures, served from /siteManager/gallery/."""
    esc = html.escape
    found = one(db, "SELECT gallery_subject, gallery_detail FROM gallery WHERE gallery_id = ?",
                (params.get("galleryid", ""),))
    out = ["<!DOCTYPE html><html><head><meta charset=\"utf-8\">",
           "<meta name=\"viewport\" content=\"width=device-width\">"]
    if found is None:
        out.append("<title>Gallery</title></head><body><p>No records found.</p></body></html>")
        return "\n".join(out)
    out.append("<title>%s</title></head><body><h2>%s</h2><p>%s</p>"
               % (esc(found["gallery_subject"]), esc(found["gallery_subject"]), esc(found["gallery_detail"])))
    for f in rows(db, "SELECT file_name FROM gallery_file WHERE gallery_id = ? ORDER BY file_id",
                  (params.get("galleryid", ""),)):
        out.append("<p><img src=\"/siteManager/gallery/%s\" alt=\"%s\" style=\"max-width:100%%\"></p>"
                   % (esc(quote(f["file_name"])), esc(f["file_name"])))
    out.append("</body></html>")
    return "\n".join(out)


API = {"circular": circular, "addupdatecircular": addupdatecircular, "calander": calander,
       "addupdatecalendar": addupdatecalendar, "gallery": gallery}
PAGES = {"/android/view_gallery.php": view_gallery}
