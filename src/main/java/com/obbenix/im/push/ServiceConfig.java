/*
 * Carries an icon resource, content text, two flags and a notification id between components as a
 * Parcelable. writeToParcel and the Parcel constructor must keep the same field order (int,
 * string, byte, byte, int), or values are read into the wrong fields. Android uses CREATOR to
 * rebuild instances.
 */
package com.obbenix.im.push;

import android.os.Parcel;
import android.os.Parcelable;

public class ServiceConfig implements Parcelable {

    public int icon = 0;

    public String contentText = "";

    public boolean isShowCloseButton = true;

    public boolean autoStartService = true;

    public int notifyId;

    public static final Creator<ServiceConfig> CREATOR = new Creator<ServiceConfig>() {
        @Override
        public ServiceConfig createFromParcel(Parcel in) {
            return new ServiceConfig(in);
        }

        @Override
        public ServiceConfig[] newArray(int size) {
            return new ServiceConfig[size];
        }
    };

    public ServiceConfig(){}

    protected ServiceConfig(Parcel in) {
        icon = in.readInt();
        contentText = in.readString();
        // Each boolean travels as one byte, and any nonzero byte reads back as true.
        isShowCloseButton = in.readByte() != 0;
        autoStartService = in.readByte() != 0;
        notifyId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(icon);
        dest.writeString(contentText);
        dest.writeByte((byte) (isShowCloseButton ? 1 : 0));
        dest.writeByte((byte) (autoStartService ? 1 : 0));
        dest.writeInt(notifyId);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
