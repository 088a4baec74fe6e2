/*
 * Holds one circular's six text fields as read from the server's JSON, kept in public fields that
 * the list screen reads directly when opening the edit screen.
 */
package com.jalratix.teacherstab;

public class CircularModel {

    public String circularid;
    public String circulardate;
    public String circularno;
    public String circularsubject;
    public String circulardetail;
    public String circularfile;

    CircularModel(String mcircularid, String mcirculardate, String mcircularno, String mcirsubject, String mdetail, String mfile) {
        this.circularid = mcircularid;
        this.circulardate = mcirculardate;
        this.circularno = mcircularno;
        this.circularsubject = mcirsubject;
        this.circulardetail = mdetail;
        this.circularfile = mfile;
    }

}
