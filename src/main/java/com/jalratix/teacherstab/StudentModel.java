/*
 * Holds one student's sixteen text fields, filled by the student list parser and by the search
 * filter, and can be written to and rebuilt from a Parcel. writeToParcel and the Parcel
 * constructor must use the same field order, because a Parcel carries values by position, not by
 * name.
 */
package com.jalratix.teacherstab;

import android.os.Parcel;
import android.os.Parcelable;

public class StudentModel implements Parcelable {
    public String getsrno() {
        return srno;
    }

    /**
     * The fields are public and are read directly by the list screen as well as through the
     * getters below.
     */
    public String srno, studentid, classid, sectionid, studentname, dob, fathername,mothername,adharno,classname, sectionname, mobileno, address,
    rollno,admno,password;

    /**
     * The argument order differs from the field declaration: srno and studentname come first, and
     * studentid, classid, sectionid and password come last. Every argument is a String, so callers
     * must keep this order, since a swap still compiles.
     */
    StudentModel(String srno, String studentname, String dob, String fathername,String mothername,String adharno, String classname,
                 String sectionname, String mobileno, String address,
                 String rollno, String admno, String studentid,
                 String classid, String sectionid, String password) {
        this.srno = srno;
        this.studentname = studentname;
        this.dob = dob;
        this.fathername = fathername;
        this.mothername = mothername;
        this.adharno = adharno;
        this.classname = classname;
        this.sectionname = sectionname;
        this.mobileno = mobileno;
        this.address = address;
        this.rollno = rollno;
        this.admno = admno;
        this.studentid = studentid;
        this.classid = classid;
        this.sectionid = sectionid;
        this.password= password;
    }

    /**
     * Reads in exactly the order writeToParcel writes, from srno to password. A field added on one
     * side must be added at the same position on the other.
     */
    protected StudentModel(Parcel in) {
        srno = in.readString();
        studentname = in.readString();
        dob = in.readString();
        fathername = in.readString();
        mothername = in.readString();
        adharno = in.readString();
        classname = in.readString();
        sectionname = in.readString();
        mobileno = in.readString();
        address = in.readString();
        rollno=in.readString();
        admno=in.readString();
        studentid=in.readString();
        classid=in.readString();
        sectionid=in.readString();
        password= in.readString();
    }

    /**
     * Android uses CREATOR to rebuild models, and arrays of them, when a Parcel is unpacked.
     */
    public static final Creator<StudentModel> CREATOR = new Creator<StudentModel>() {
        @Override
        public StudentModel createFromParcel(Parcel in) {
            return new StudentModel(in);
        }

        @Override
        public StudentModel[] newArray(int size) {
            return new StudentModel[size];
        }
    };

    public String getStudentname() {
        return studentname;
    }

    public String getDOB() {
        return dob;
    }

    public String getFatherName() {
        return fathername;
    }

    public String getMotherName() {
        return mothername;
    }

    public String getAdharNo() {
        return adharno;
    }

    public String getClassName() {
        return classname;
    }

    public String getSectionName() {
        return sectionname;
    }

    public String getMobileNo() {
        return mobileno;
    }

    public String getAddress() {
        return address;
    }

    public String getRollno(){return rollno;}

    public String getAdmno(){return  admno;}

    public String getStudentID(){return  studentid;}

    public String getClassid(){return  classid;}

    public String getSectionid(){return  sectionid;}

    public String getPassword(){return  password;}

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(srno);
        dest.writeString(studentname);
        dest.writeString(dob);
        dest.writeString(fathername);
        dest.writeString(mothername);
        dest.writeString(adharno);
        dest.writeString(classname);
        dest.writeString(sectionname);
        dest.writeString(mobileno);
        dest.writeString(address);
        dest.writeString(rollno);
        dest.writeString(admno);
        dest.writeString(studentid);
        dest.writeString(classid);
        dest.writeString(sectionid);
        dest.writeString(password);

    }
}
