/*
 * Holds the "animation" push payload, which is a list of entries. Each entry has a URL, a loop
 * count and an action string. Each entry is Parcelable so it can travel in an Intent. The Parcel
 * constructor and writeToParcel read and write the same three fields in the same order.
 */
package com.valrovan.sdk.notifications.websocket.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * "animation" 推送内容：{"list":[{"url":"…svga","loops":1,"action":"click"}]}
 */
public class AnimationContent {

    /**
     * This class never initializes the list, so it is null unless deserialization fills it, and
     * callers of getList must check for null.
     */
    private List<AnimationData> list;

    public List<AnimationData> getList() {
        return list;
    }

    /**
     * 经 Intent 传给 LNNotificationsAnimationActivity，所以是 Parcelable
     */
    public static class AnimationData implements Parcelable {

        private String url;
        private int loops;
        /** "click"：点击可跳过当前动画 */
        private String action;

        public AnimationData() {
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them (url, loops, action).
         * Changing one order without the other gives each field the wrong value.
         */
        protected AnimationData(Parcel in) {
            url = in.readString();
            loops = in.readInt();
            action = in.readString();
        }

        public String getUrl() {
            return url;
        }

        public int getLoops() {
            return loops;
        }

        public String getAction() {
            return action;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
            dest.writeInt(loops);
            dest.writeString(action);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The Parcelable contract requires this creator, which rebuilds entries from a Parcel and
         * allocates typed arrays of a given size.
         */
        public static final Creator<AnimationData> CREATOR = new Creator<AnimationData>() {
            @Override
            public AnimationData createFromParcel(Parcel in) {
                return new AnimationData(in);
            }

            @Override
            public AnimationData[] newArray(int size) {
                return new AnimationData[size];
            }
        };
    }
}
