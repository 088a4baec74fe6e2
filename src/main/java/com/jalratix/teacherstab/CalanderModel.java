package com.jalratix.teacherstab;

/**
 * One calendar event as the server gave it; CalanderAdapter reads the fields directly.
 */
public class CalanderModel {
    public String calanderid;
    public String calanderdatefrom;
    public String calanderdateto;
    public String calanderevent;
    public String calanderremarks;

    CalanderModel(String calanderid, String calanderdatefrom, String calanderdateto, String calanderevent, String calanderremarks) {
        this.calanderid = calanderid;
        this.calanderdatefrom = calanderdatefrom;
        this.calanderdateto = calanderdateto;
        this.calanderevent = calanderevent;
        this.calanderremarks = calanderremarks;
    }
}
