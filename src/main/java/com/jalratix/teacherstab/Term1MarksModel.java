/*
 * Holds one student's row of term-one marks as thirteen strings and implements Parcelable, so an
 * instance can be flattened into an Android Parcel and rebuilt from it. writeToParcel and the
 * private Parcel constructor, which CREATOR calls, must handle the fields in the same order. A
 * Parcel is read back sequentially without field names, so any mismatch shifts values into the
 * wrong fields.
 */
package com.jalratix.teacherstab;

import android.os.Parcel;
import android.os.Parcelable;

public class Term1MarksModel implements Parcelable {

    /**
     * All fields are public and mutable; the getters return these same references.
     */
    public String srno, studentname, rollno, admno, studentid, attstatus, classid, sectionid, ptmarks, nbmarks, semarks, wrmarks, totalmarks;

    /**
     * Package-private, so only code in this package creates rows. Values are stored without
     * checks, and nulls are allowed.
     */
    Term1MarksModel(String srno, String studentname, String rollno, String admno, String studentid, String attstatus, String classid, String sectionid, String ptmarks, String nbmarks, String semarks, String wrmarks, String totalmarks) {
        this.srno = srno;
        this.studentname = studentname;
        this.rollno = rollno;
        this.admno = admno;
        this.studentid = studentid;
        this.attstatus = attstatus;
        this.classid = classid;
        this.sectionid = sectionid;
        this.ptmarks = ptmarks;
        this.nbmarks = nbmarks;
        this.semarks = semarks;
        this.wrmarks = wrmarks;
        this.totalmarks = totalmarks;
    }

    /**
     * Reads in exactly the order writeToParcel writes, srno first and totalmarks last; swapping
     * any two reads would put values in the wrong fields.
     */
    private Term1MarksModel(Parcel in) {
        srno = in.readString();
        studentname = in.readString();
        rollno = in.readString();
        admno = in.readString();
        studentid = in.readString();
        attstatus = in.readString();
        classid = in.readString();
        sectionid = in.readString();
        ptmarks = in.readString();
        nbmarks = in.readString();
        semarks = in.readString();
        wrmarks = in.readString();
        totalmarks = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances from a Parcel.
     */
    public static final Creator<Term1MarksModel> CREATOR = new Creator<Term1MarksModel>() {
        @Override
        public Term1MarksModel createFromParcel(Parcel in) {
            return new Term1MarksModel(in);
        }

        @Override
        public Term1MarksModel[] newArray(int size) {
            // Returns an array of the requested size with every slot null.
            return new Term1MarksModel[size];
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

    public String getAttstatus() {
        return attstatus;
    }

    public String getClassid() {
        return classid;
    }

    public String getSectionid() {
        return sectionid;
    }

    public String getPTmarks() {
        return ptmarks;
    }

    public String getNBmarks() {
        return nbmarks;
    }

    public String getSEmarks() {
        return semarks;
    }

    public String getWRmarks() {
        return wrmarks;
    }

    public String getTotalmarks() {
        return totalmarks;
    }

    @Override
    public int describeContents() {
        // Zero means the parceled data contains no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString returns null for it, so null fields survive a
        // round trip.
        dest.writeString(srno);
        dest.writeString(studentname);
        dest.writeString(rollno);
        dest.writeString(admno);
        dest.writeString(studentid);
        dest.writeString(attstatus);
        dest.writeString(classid);
        dest.writeString(sectionid);
        dest.writeString(ptmarks);
        dest.writeString(nbmarks);
        dest.writeString(semarks);
        dest.writeString(wrmarks);
        dest.writeString(totalmarks);
    }


}
