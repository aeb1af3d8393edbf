/*
 * Holds the name of a menu item extra, decoded from JSON by Gson and passed between Android
 * components as a Parcelable whose only content is that one string.
 */
package uk.co.torvotix.my_orders_notify.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MenuItemExtra implements Parcelable {

    @SerializedName("name")
    private String mName;

    /**
     * Reads back the single string that writeToParcel writes; CREATOR.createFromParcel is the only
     * caller.
     */
    @SuppressWarnings("unused")
    private MenuItemExtra(Parcel parcel) {

        mName = parcel.readString();
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(mName);
    }

    public static final Creator<MenuItemExtra> CREATOR = new Creator<MenuItemExtra>() {

        @Override
        public MenuItemExtra createFromParcel(Parcel p) {

            return new MenuItemExtra(p);
        }

        @Override
        public MenuItemExtra[] newArray(int size) {

            return new MenuItemExtra[size];
        }
    };

    public String getName() {

        return mName;
    }
}
