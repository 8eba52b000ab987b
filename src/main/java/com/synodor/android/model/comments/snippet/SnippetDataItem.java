package com.synodor.android.model.comments.snippet;

import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.base.ConvoObject;

/**
 * One drawn shape of an image snippet: its tool type, colour and flat x,y coordinates.
 */
public class SnippetDataItem extends ConvoObject {
    @SerializedName("type")
    private int type;
    @SerializedName("version")
    private int version;
    @SerializedName("color")
    private Object color;
    @SerializedName("coordinates")
    private float[] coordinates;
    @SerializedName("data")
    private Data data;

    public void setColor(int color) {
        this.color = color;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public Object getColor() {
        return color;
    }

    public void setColor(Object color) {
        this.color = color;
    }

    public float[] getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(float[] coordinates) {
        this.coordinates = coordinates;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        /** 1 when the arrow's start lies beyond its end on that axis, else 0; tail is the other. */
        @SerializedName("headX")
        private int headX;
        @SerializedName("headY")
        private int headY;
        @SerializedName("tailX")
        private int tailX;
        @SerializedName("tailY")
        private int tailY;

        public boolean headX() {
            return headX == 1;
        }

        public boolean headY() {
            return headY == 1;
        }

        public void setHeadX(int headX) {
            this.headX = headX;
        }

        public void setHeadY(int headY) {
            this.headY = headY;
        }

        public void setTailX(int tailX) {
            this.tailX = tailX;
        }

        public void setTailY(int tailY) {
            this.tailY = tailY;
        }
    }
}
