/*
 * Holds one gallery entry as strings: id, formatted date, number, subject, detail (the file count
 * when files exist) and the first file name, read directly by the adapter and activity.
 */
package com.jalratix.teacherstab;

public class GalleryModel {

    public String galleryid;
    public String gallerydate;
    public String galleryno;
    public String gallerysubject;
    public String gallerydetail;
    public String galleryfile;


    GalleryModel(String id, String mdate, String mno, String msubject, String mdetail, String mfile) {
        this.galleryid = id;
        this.gallerydate = mdate;
        this.galleryno = mno;
        this.gallerysubject = msubject;
        this.gallerydetail = mdetail;
        this.galleryfile = mfile;
    }

}
