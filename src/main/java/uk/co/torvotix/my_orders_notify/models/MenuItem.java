package uk.co.torvotix.my_orders_notify.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The menu entry behind an order item. Parcels nothing but its internal name, which may be null;
 * callers then fall back to the order item's own name.
 */
public class MenuItem implements Parcelable {

    @SerializedName("internal_name")
    private String mInternalName;

    @SuppressWarnings("unused")
    private MenuItem(Parcel parcel) {

        mInternalName = parcel.readString();
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(mInternalName);
    }

    public static final Creator<MenuItem> CREATOR = new Creator<MenuItem>() {

        @Override
        public MenuItem createFromParcel(Parcel p) {

            return new MenuItem(p);
        }

        @Override
        public MenuItem[] newArray(int size) {

            return new MenuItem[size];
        }
    };

    public String getInternalName() {

        return mInternalName;
    }
}
