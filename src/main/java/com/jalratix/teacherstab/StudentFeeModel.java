/*
 * Holds one fee receipt's number, amount, transaction date, transaction id and PAID or UNPAID
 * status, all as display strings.
 */
package com.jalratix.teacherstab;

public class StudentFeeModel {
    public String feeno;
    public String feeamount;
    public String feetrdate;
    public String feetrid;
    public String feestatus;

    StudentFeeModel(String no, String amount, String trdate, String trid,String status){
        feeno=no;
        feeamount=amount;
        feetrdate=trdate;
        feetrid=trid;
        feestatus=status;

    }

}
