package com.lanvelor.model;

/**
 * A drama's score after a rating. The server does not send {@code dramaid}; the rater sets it
 * before posting this as an event.
 */
public class DramaRating {
    private Integer dramaid;
    private String ratingval;
    private Stars stars;

    public Integer getDramaid() {
        return dramaid;
    }

    public void setDramaid(Integer dramaid) {
        this.dramaid = dramaid;
    }

    public String getRatingval() {
        return ratingval;
    }

    public Stars getStars() {
        return stars;
    }
}
