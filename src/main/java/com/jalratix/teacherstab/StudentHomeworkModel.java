/*
 * Holds one homework entry as display strings: formatted date, subject, detail and attached file
 * name, which is empty when there is none.
 */
package com.jalratix.teacherstab;

public class StudentHomeworkModel {
    public String hwdate;
    public String hwsubject;
    public String hwdetail;
    public String hwfile;

    StudentHomeworkModel(String date, String subject, String detail, String file) {
        hwdate = date;
        hwsubject = subject;
        hwdetail = detail;
        hwfile = file;
    }
}
