/*
 * Holds one leave request as public, mutable strings copied from the list reply. The activity
 * overwrites leavestatus in place for a chosen status and writes it back on failure. The adapter
 * reads the fields to fill a row.
 */
package com.jalratix.teacherstab;

public class StudentLeaveApprovalModel {

    /**
     * All values are kept as the text read from JSON; dates and ids are not parsed or checked.
     */
    public String leaveid, studentid, studentname, mobileno,
            admno, rollno, classid, classname, sectionid,
            sectionname, datefrom, dateto, reason, leavestatus;


    StudentLeaveApprovalModel(String leaveid, String studentid, String studentname, String mobileno,
                              String admno, String rollno, String classid, String classname,
                              String sectionid, String sectionname, String datefrom,
                              String dateto, String reason, String leavestatus) {
        this.leaveid = leaveid;
        this.studentid = studentid;
        this.studentname = studentname;
        this.mobileno = mobileno;
        this.admno = admno;
        this.rollno=rollno;
        this.classid = classid;
        this.classname = classname;
        this.sectionid = sectionid;
        this.sectionname = sectionname;
        this.datefrom = datefrom;
        this.dateto = dateto;
        this.reason = reason;
        this.leavestatus = leavestatus;
    }
}
