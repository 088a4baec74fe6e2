/*
 * Holds one user's values, filled once through a constructor that takes all 23 fields in
 * declaration order. Only the session id and the session title have setters, and every other field
 * is fixed after construction. Username, admission and roll numbers, email, password, mobile and
 * user date have no getter here.
 */
package com.jalratix.teacherstab;

/**
 * The logged-in user as the stafflogin reply gave it, for a staff member and for a student alike.
 * SharedPrefManager stores and restores every field; the session id and title change when another
 * academic session is chosen.
 */
public class User {

    /**
     * These fields are package-private, so classes in this package can read them without the
     * getters.
     */
    int id;
    String username, sessionid, sessiontitle, schoolid, schooltitle, staffid, staffname, studentid, studentname,
            classid, classtitle, sectionid, sectiontitle, admno, rollno, email, password, mobile, userdesi,
            usertype, userdate, userstatus;

    /**
     * Every argument after id is a String, so swapping two of them still compiles. For example,
     * passing staffname where staffid belongs would go unnoticed until the values show up wrong.
     */
    public User(int id, String username, String sessionid, String sessiontitle, String schoolid, String schooltitle,
                String staffid, String staffname, String studentid, String studentname, String classid,
                String classtitle, String sectionid, String sectiontitle, String admno, String rollno,
                String email, String password, String mobile, String userdesi, String usertype,
                String userdate, String userstatus) {
        this.id = id;
        this.username = username;
        this.sessionid = sessionid;
        this.sessiontitle = sessiontitle;
        this.schoolid = schoolid;
        this.schooltitle = schooltitle;
        this.staffid = staffid;
        this.staffname = staffname;
        this.studentid = studentid;
        this.studentname = studentname;
        this.classid = classid;
        this.classtitle = classtitle;
        this.sectionid = sectionid;
        this.sectiontitle = sectiontitle;
        this.admno = admno;
        this.rollno = rollno;
        this.email = email;
        this.password = password;
        this.mobile = mobile;
        this.userdesi = userdesi;
        this.usertype = usertype;
        this.userdate = userdate;
        this.userstatus = userstatus;
    }

    public int getId() {
        return id;
    }

    public String getSessionid() {
        return sessionid;
    }

    /**
     * Changes only the id; setSessionname must also be called to keep the title matching.
     */
    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    /**
     * The session title.
     */
    public String getSessionname() {
        // The getter and setter for the title use the name "sessionname" but read and write the
        // sessiontitle field.
        return sessiontitle;
    }

    public void setSessionname(String sessionname) {
        this.sessiontitle = sessionname;
    }

    public String getSchoolid() {
        return schoolid;
    }

    /**
     * The school title.
     */
    public String getSchoolName() {
        // The getter is called getSchoolName but returns the schooltitle field.
        return schooltitle;
    }

    public String getStaffid() {
        return staffid;
    }

    public String getStaffname() {
        return staffname;
    }

    public String getStudentID() {
        // For a student login this is the id that StudentAttendanceActivity sends as studentid.
        return studentid;
    }

    public String getStudentName() {
        return studentname;
    }

    public String getClassID() {
        return classid;
    }

    public String getClassTitle() {
        return classtitle;
    }

    public String getSectionID() {
        return sectionid;
    }

    public String getSectionTitle() {
        return sectiontitle;
    }

    public String getUserdesi() {
        return userdesi;
    }

    /**
     * "student" for a student; "A", "T" or "C" for staff.
     */
    public String getUsertype() {
        return usertype;
    }

    /**
     * "N" means the account is deactivated.
     */
    public String getUserstatus() {
        return userstatus;
    }
}
