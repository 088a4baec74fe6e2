package com.jalratix.teacherstab;

/**
 * One staff user as the server's user list gave it, all values as strings. UserListActivity reads
 * the fields directly to fill the edit form.
 */
public class UserListModel {
    public String staffid;
    public String staffname;
    public String staffmobile;
    public String staffemail;
    public String staffpassword;
    public String staffdesi;
    public String stafftype;
    public String staffstatus;

    UserListModel(String staffid, String staffname, String staffmobile, String staffemail, String staffpassword,
                  String staffdesi, String stafftype, String staffstatus) {
        this.staffid = staffid;
        this.staffname = staffname;
        this.staffmobile = staffmobile;
        this.staffemail = staffemail;
        this.staffpassword = staffpassword;
        this.staffdesi = staffdesi;
        this.stafftype = stafftype;
        this.staffstatus = staffstatus;
    }
}
