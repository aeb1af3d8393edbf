/*
 * Wraps a menu category's integer index, read from JSON by Gson and carried between Android
 * components as a Parcelable. The parcel form is a single int, written in writeToParcel and read
 * back by the private constructor, which is reached only through CREATOR.
 */
package uk.co.torvotix.my_orders_notify.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MenuCategory implements Parcelable {

    @SerializedName("index")
    private int mIndex;

    @SuppressWarnings("unused")
    private MenuCategory(Parcel parcel) {

        mIndex = parcel.readInt();
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(mIndex);
    }

    public static final Creator<MenuCategory> CREATOR = new Creator<MenuCategory>() {

        @Override
        public MenuCategory createFromParcel(Parcel p) {

            return new MenuCategory(p);
        }

        @Override
        public MenuCategory[] newArray(int size) {

            return new MenuCategory[size];
        }
    };

    public int getIndex() {

        return mIndex;
    }
}
