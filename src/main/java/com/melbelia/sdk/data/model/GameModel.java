package com.melbelia.sdk.data.model;

/**
 * The game's config as the SDK server sends it at init.
 */
public class GameModel {

    private int[] fuQianList;
    private int tpOpen;
    private int storeStatus;
    private String supportMail;
    private int assativeOpen;

    /** The pay types, in order of preference. */
    public int[] getFuQianList() {
        return fuQianList;
    }

    public int getTpOpen() {
        return tpOpen;
    }

    public int getStoreStatus() {
        return storeStatus;
    }

    public String getSupportMail() {
        return supportMail;
    }

    public int getAssativeOpen() {
        return assativeOpen;
    }
}
