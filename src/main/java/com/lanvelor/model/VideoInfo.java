/*
 * Describes one playable item and can be passed between Android components as a Parcel.
 * writeToParcel and the Parcel constructor move the seven fields in the same fixed order, and
 * CREATOR is what Android uses to rebuild the object on the receiving side.
 */
package com.lanvelor.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An episode of a drama, or a recorded programme; {@code p2purl} is the URL it plays.
 */
public class VideoInfo implements Parcelable {
    private int season;
    private int episode;
    private String videoname;
    private int videoid;
    private String p2purl;
    private String subtitle;
    private String image;

    public int getSeason() {
        return season;
    }

    public int getEpisode() {
        return episode;
    }

    public void setVideoname(String videoname) {
        this.videoname = videoname;
    }

    public int getVideoid() {
        return videoid;
    }

    public void setVideoid(int videoid) {
        this.videoid = videoid;
    }

    public String getP2purl() {
        return p2purl;
    }

    public void setP2purl(String p2purl) {
        this.p2purl = p2purl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public VideoInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them (int, int, string, int,
     * string, string, string). A change to one method must be made to the other too, or an int
     * would be read from where a string was written.
     */
    protected VideoInfo(Parcel in) {
        season = in.readInt();
        episode = in.readInt();
        videoname = in.readString();
        videoid = in.readInt();
        p2purl = in.readString();
        subtitle = in.readString();
        image = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(season);
        dest.writeInt(episode);
        dest.writeString(videoname);
        dest.writeInt(videoid);
        dest.writeString(p2purl);
        dest.writeString(subtitle);
        dest.writeString(image);
    }

    /**
     * Android needs this public static CREATOR field to unparcel the type. newArray returns an
     * array of nulls of the requested size.
     */
    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };
}
