/*
 * Holds one leave request's from date, to date, reason and status as strings, set from t1 to t4 in
 * that order.
 */
package com.jalratix.teacherstab;

public class LeaveStatusModel {
    public String datefrom;
    public String dateto;
    public String reason;
    public String leavestatus;

    LeaveStatusModel(String t1, String t2, String t3,String t4) {
        datefrom = t1;
        dateto = t2;
        reason = t3;
        leavestatus=t4;
    }

}
