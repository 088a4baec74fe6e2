package com.jalratix.teacherstab;

/**
 * One academic session as the server lists it: id, title and status.
 */
public class SessModel {
    public String sessid;
    public String sesstitle;
    public String sessstatus;

    SessModel(String sessid, String sesstitle, String sessstatus) {
        this.sessid = sessid;
        this.sesstitle = sesstitle;
        this.sessstatus = sessstatus;
    }
}
