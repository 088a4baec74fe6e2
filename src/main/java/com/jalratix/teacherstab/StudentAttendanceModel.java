/*
 * Holds one attendance record's date and status as plain display strings.
 */
package com.jalratix.teacherstab;

public class StudentAttendanceModel {
    public String attdate;
    public String attstatus;

    StudentAttendanceModel(String date, String status){
        attdate=date;
        attstatus=status;
    }
}
