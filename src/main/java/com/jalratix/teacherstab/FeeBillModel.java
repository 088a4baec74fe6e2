/*
 * Holds one student's fee bill row as eight strings and lets it travel between components as a
 * Parcelable. writeToParcel writes the fields in a fixed order, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order.
 */
package com.jalratix.teacherstab;

import android.os.Parcel;
import android.os.Parcelable;

public class FeeBillModel implements Parcelable {

    public String srno,studentname,rollno,admno,studentid,feeamount,classid,sectionid;


    FeeBillModel(String srno,String studentname,String rollno,String admno,String studentid,String feeamount,String classid,String sectionid) {
        this.srno=srno;
        this.studentname=studentname;
        this.rollno=rollno;
        this.admno=admno;
        this.studentid=studentid;
        this.feeamount=feeamount;
        this.classid=classid;
        this.sectionid=sectionid;
    }

    /**
     * The reads must follow writeToParcel's order exactly. Reordering either side would silently
     * put values into the wrong fields, such as a roll number in admno.
     */
    protected FeeBillModel(Parcel in) {
        srno = in.readString();
        studentname = in.readString();
        rollno = in.readString();
        admno = in.readString();
        studentid = in.readString();
        feeamount = in.readString();
        classid = in.readString();
        sectionid = in.readString();

    }

    /**
     * Android uses this to rebuild single objects and arrays when unparceling.
     */
    public static final Creator<FeeBillModel> CREATOR = new Creator<FeeBillModel>() {
        @Override
        public FeeBillModel createFromParcel(Parcel in) {
            return new FeeBillModel(in);
        }

        @Override
        public FeeBillModel[] newArray(int size) {
            return new FeeBillModel[size];
        }
    };

    public String getsrno() {
        return srno;
    }

    public String getStudentname() {
        return studentname;
    }

    public String getRollno() {
        return rollno;
    }

    public String getAdmno() {
        return admno;
    }

    public String getStudentID() {
        return studentid;
    }

    public String getFeeamount() {
        return feeamount;
    }

    public String getClassid() {
        return classid;
    }

    public String getSectionid() {
        return sectionid;
    }



    @Override
    public int describeContents() {
        // Returns 0 because the object holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(srno);
        parcel.writeString(studentname);
        parcel.writeString(rollno);
        parcel.writeString(admno);
        parcel.writeString(studentid);
        parcel.writeString(feeamount);
        parcel.writeString(classid);
        parcel.writeString(sectionid);

    }
}
