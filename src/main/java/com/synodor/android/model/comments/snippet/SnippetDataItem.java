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
        @SerializedName("headX")
        private boolean headX;
        @SerializedName("headY")
        private boolean headY;

        public boolean headX() {
            return headX;
        }

        public boolean headY() {
            return headY;
        }

        public boolean isHeadX() {
            return headX;
        }

        public void setHeadX(boolean headX) {
            this.headX = headX;
        }

        public boolean isHeadY() {
            return headY;
        }

        public void setHeadY(boolean headY) {
            this.headY = headY;
        }
    }
}
