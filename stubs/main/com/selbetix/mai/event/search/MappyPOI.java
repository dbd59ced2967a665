/*
 * Stand-in for the MAI SDK's MappyPOI (the SDK is not served by any registry): a place, with its
 * centre and the point a route guides to.
 */
package com.selbetix.mai.event.search;

public class MappyPOI {
    public String poiName;
    public String address;
    public String poiId;
    public double centerLon;
    public double centerLat;
    public double guideLon;
    public double guideLat;

    /** For MAIPacket, which fills the fields when it reads a packet. */
    public MappyPOI() {
    }

    public MappyPOI(String poiName, String address, String poiId, double centerLon, double centerLat, double guideLon, double guideLat) {
        this.poiName = poiName;
        this.address = address;
        this.poiId = poiId;
        this.centerLon = centerLon;
        this.centerLat = centerLat;
        this.guideLon = guideLon;
        this.guideLat = guideLat;
    }
}
