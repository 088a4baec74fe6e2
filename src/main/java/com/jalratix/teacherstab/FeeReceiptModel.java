/*
 * Holds one fee invoice row as strings and lets it pass between Android components as a
 * Parcelable. The plain constructor, the Parcel constructor and writeToParcel all handle the
 * fourteen fields in the same fixed order. The Parcel constructor's reads must follow
 * writeToParcel's writes exactly, or values land in the wrong fields.
 */
package com.jalratix.teacherstab;

import android.os.Parcel;
import android.os.Parcelable;

public class FeeReceiptModel implements Parcelable {
    public String feerecid;
    public String feerecno;
    public String studentid;
    public String studentname;
    public String fathername;
    public String rollno;
    public String admno;
    public String classid;
    public String sectionid;
    public String feetransid;
    public String feetransdate;
    public String feeamount;
    public String feestatus;
    public String feereceiptno;

    /**
     * Stores each argument as given, without checks, so nulls and empty strings are kept. Callers
     * must pass arguments in this order, since every parameter is a String and a swap would not
     * fail to compile.
     */
    FeeReceiptModel(String feerecid, String feerecno,  String studentid, String studentname, String fathername, String rollno, String admno,String classid,String sectionid, String feetransid, String feetransdate, String feeamount, String feestatus,String feereceiptno) {

        this.feerecid = feerecid;
        this.feerecno = feerecno;
        this.studentid = studentid;
        this.studentname = studentname;
        this.fathername = fathername;
        this.rollno = rollno;
        this.admno = admno;
        this.classid = classid;
        this.sectionid = sectionid;
        this.feetransid = feetransid;
        this.feetransdate =feetransdate;
        this.feeamount = feeamount;
        this.feestatus = feestatus;
        this.feereceiptno = feereceiptno;

    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. A field added to one of the two
     * must be added at the same place in the other.
     */
    protected FeeReceiptModel(Parcel in) {
        feerecid = in.readString();
        feerecno = in.readString();
        studentid = in.readString();
        studentname = in.readString() ;
        fathername = in.readString();
        rollno = in.readString();
        admno = in.readString();
        classid = in.readString();
        sectionid = in.readString();
        feetransid = in.readString();
        feetransdate = in.readString();
        feeamount = in.readString();
        feestatus = in.readString();
        feereceiptno = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild single objects and arrays of them when they are read back
     * from a Parcel.
     */
    public static final Creator<FeeReceiptModel> CREATOR = new Creator<FeeReceiptModel>() {
        @Override
        public FeeReceiptModel createFromParcel(Parcel in) {
            return new FeeReceiptModel(in);
        }

        @Override
        public FeeReceiptModel[] newArray(int size) {
            return new FeeReceiptModel[size];
        }
    };

    public String getrecid(){
        return feerecid;
    }
    public String getrecno(){
        return feerecno;
    }

    public String getStudentID(){
        return studentid;
    }
    public String getStudentname(){
        return studentname;
    }
    public String getfathername(){
        return fathername;
    }
    public String getRollno(){
        return rollno;
    }
    public String getAdmno() {
        return admno;
    }
    public String getClassid() {
        return classid;
    }
    public String getSectionid() {
        return sectionid;
    }

    public String getfeetransid(){
        return feetransid;
    }

    public String gettransdate(){
        return  feetransdate;
    }

    public String getFeeamount(){
        return feeamount;
    }

    public String getFeestatus(){
        return feestatus;
    }
    /**
     * Returns the last field, which the fee list screen fills with the fee_receipt_amount value.
     */
    public String getFeeReceiptNumber(){
        return feereceiptno;
    }



    @Override
    public int describeContents() {
        // Zero, because the object holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeString accepts null, so null fields come back as null when read.
        parcel.writeString(feerecid);
        parcel.writeString(feerecno);
        parcel.writeString(studentid);
        parcel.writeString(studentname);
        parcel.writeString(fathername);
        parcel.writeString(rollno);
        parcel.writeString(admno);
        parcel.writeString(classid);
        parcel.writeString(sectionid);
        parcel.writeString(feetransid);
        parcel.writeString(feetransdate);
        parcel.writeString(feeamount);
        parcel.writeString(feestatus);
        parcel.writeString(feereceiptno);
    }
}
