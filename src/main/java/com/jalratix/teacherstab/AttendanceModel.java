/*
 * Holds one student's attendance as eight public strings, set by the constructor in parameter
 * order. attstatus is later overwritten in place when the student is marked.
 */
package com.jalratix.teacherstab;

/**
 * One student's attendance row, kept as strings.
 */
public class AttendanceModel {
    public String srno, studentname, rollno, admno, studentid, attstatus, classid, sectionid;

    AttendanceModel(String srno, String studentname, String rollno, String admno, String studentid, String attstatus, String classid, String sectionid) {
        this.srno = srno;
        this.studentname = studentname;
        this.rollno = rollno;
        this.admno = admno;
        this.studentid = studentid;
        this.attstatus = attstatus;
        this.classid = classid;
        this.sectionid = sectionid;
    }
}
