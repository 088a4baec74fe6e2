package com.jalratix.teacherstab;

/**
 * One published result (an exam of a class) as the server gave it, all values as strings.
 */
public class ResultModel {
    public String rslid;
    public String resultdate;
    public String examid;
    public String examname;
    public String classid;
    public String classtitle;
    public String schoolid;
    public String sessionid;

    ResultModel(String resultid, String resultdate, String examid, String examname, String classid,
                String classtitle, String schoolid, String sessionid) {
        this.rslid = resultid;
        this.resultdate = resultdate;
        this.examid = examid;
        this.examname = examname;
        this.classid = classid;
        this.classtitle = classtitle;
        this.schoolid = schoolid;
        this.sessionid = sessionid;
    }
}
