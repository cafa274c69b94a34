/*
 * A drama record that can travel between Android components as a Parcelable. The protected Parcel
 * constructor reads the fields back in exactly the order writeToParcel writes them, and CREATOR is
 * the entry point the platform uses to call that constructor. Every field has a getter and a
 * setter, and no value is checked or derived here.
 */
package com.lanvelor.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A movie or series ({@code mtype} 1 movie, 2 series, 4 anime). {@code cateid} holds
 * comma-separated categories (the first is shown); {@code duration} is a whole number;
 * {@code resolution} 1080 and non-zero {@code msub}, {@code mtrack}, {@code dolby} mark the
 * labels shown on a tile.
 */
public class DramaInfo implements Parcelable {
    private int did;
    private String dname;
    private String image;
    private int mtype;
    private String rtval;
    /**
     * Text, not an int: it can hold several ids separated by commas, unlike DramaFavorite's single
     * int cateid.
     */
    private String cateid;
    private String desc;
    /**
     * Kept as a String even though it holds a whole number, so it must be parsed before any
     * arithmetic.
     */
    private String duration;
    private String rdate;
    private int resolution;
    private int msub;
    private int mtrack;
    private int dolby;

    public int getDid() {
        return did;
    }

    public String getDname() {
        return dname;
    }

    public String getImage() {
        return image;
    }

    public int getMtype() {
        return mtype;
    }

    public void setMtype(int mtype) {
        this.mtype = mtype;
    }

    public String getRtval() {
        return rtval;
    }

    public void setRtval(String rtval) {
        this.rtval = rtval;
    }

    public String getCateid() {
        return cateid;
    }

    public void setCateid(String cateid) {
        this.cateid = cateid;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getRdate() {
        return rdate;
    }

    public void setRdate(String rdate) {
        this.rdate = rdate;
    }

    public int getResolution() {
        return resolution;
    }

    public int getMsub() {
        return msub;
    }

    public int getMtrack() {
        return mtrack;
    }

    public int getDolby() {
        return dolby;
    }

    public void setDid(int did) {
        this.did = did;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setDolby(int dolby) {
        this.dolby = dolby;
    }

    public void setMtrack(int mtrack) {
        this.mtrack = mtrack;
    }

    public void setMsub(int msub) {
        this.msub = msub;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public DramaInfo() {
    }

    /**
     * A Parcel has no field names, so this must read in the same sequence writeToParcel writes:
     * int, six Strings, then four ints. Skipping a read or adding a field on one side only shifts
     * every later value; for example, dropping the rtval read would put cateid's text into rtval.
     */
    protected DramaInfo(Parcel in) {
        did = in.readInt();
        dname = in.readString();
        image = in.readString();
        mtype = in.readInt();
        rtval = in.readString();
        cateid = in.readString();
        desc = in.readString();
        duration = in.readString();
        rdate = in.readString();
        resolution = in.readInt();
        msub = in.readInt();
        mtrack = in.readInt();
        dolby = in.readInt();
    }

    /**
     * Returns 0 because no field holds a file descriptor, the one case this bitmask would report.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is ignored. writeString accepts null and readString gives null back, so a null String
     * such as an absent rdate survives the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(did);
        dest.writeString(dname);
        dest.writeString(image);
        dest.writeInt(mtype);
        dest.writeString(rtval);
        dest.writeString(cateid);
        dest.writeString(desc);
        dest.writeString(duration);
        dest.writeString(rdate);
        dest.writeInt(resolution);
        dest.writeInt(msub);
        dest.writeInt(mtrack);
        dest.writeInt(dolby);
    }

    /**
     * Android looks up this public static field by name when it reads a DramaInfo from a Parcel;
     * removing or renaming it makes that read fail.
     */
    public static final Creator<DramaInfo> CREATOR = new Creator<DramaInfo>() {
        @Override
        public DramaInfo createFromParcel(Parcel in) {
            return new DramaInfo(in);
        }

        // Returns an array of the requested length filled with nulls, for typed-array reads.
        @Override
        public DramaInfo[] newArray(int size) {
            return new DramaInfo[size];
        }
    };
}
