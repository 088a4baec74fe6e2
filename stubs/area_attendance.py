"""Stand-in school server, area: attendance.

API maps apicall names to handler(db, params) -> JSON-able object; PAGES maps page paths
(/android/*.php, /siteManager/*.php) to handler(db, params) -> HTML string. See school_server.py.
"""

API = {}
PAGES = {}
