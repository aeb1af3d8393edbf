/*
 * Holds the name of a menu item option, filled by Gson from the name key and parcelled as one
 * string. MenuItemOptionChoice and MenuItemExtraChoice both nest it and write it with
 * writeParcelable, which records the class name before calling writeToParcel here.
 */
package uk.co.torvotix.my_orders_notify.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MenuItemOption implements Parcelable {

    @SerializedName("name")
    private String mName;

    @SuppressWarnings("unused")
    private MenuItemOption(Parcel parcel) {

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

    public static final Creator<MenuItemOption> CREATOR = new Creator<MenuItemOption>() {

        @Override
        public MenuItemOption createFromParcel(Parcel p) {

            return new MenuItemOption(p);
        }

        @Override
        public MenuItemOption[] newArray(int size) {

            return new MenuItemOption[size];
        }
    };

    public String getName() {

        return mName;
    }
}
