/*
 * Carries one discount's description and amount, filled from JSON by Gson and passed between
 * Android components as a Parcelable. The amount stays a string, so no numeric formatting or
 * arithmetic happens here.
 */
package uk.co.torvotix.my_orders_notify.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Discount implements Parcelable {

    @SerializedName("description")
    private String mDescription;
    @SerializedName("amount")
    private String mAmount;

    /**
     * Reads the two strings in the same order writeToParcel writes them; swapping either side
     * would swap description and amount.
     */
    @SuppressWarnings("unused")
    private Discount(Parcel parcel) {

        mDescription = parcel.readString();
        mAmount = parcel.readString();
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(mDescription);
        dest.writeString(mAmount);
    }

    public static final Creator<Discount> CREATOR = new Creator<Discount>() {

        @Override
        public Discount createFromParcel(Parcel p) {

            return new Discount(p);
        }

        @Override
        public Discount[] newArray(int size) {

            return new Discount[size];
        }
    };

    public String getAmount() {

        return mAmount;
    }

    public String getDescription() {

        return mDescription;
    }
}
