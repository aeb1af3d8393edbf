/*
 * Holds one named charge on an order, filled by Gson from the "name" and "amount" keys and carried
 * through Parcels as part of an Order's charge list. The writer and the private Parcel constructor
 * both handle the name first, then the amount, and must stay in that sequence.
 */
package uk.co.torvotix.my_orders_notify.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class OrderCharge implements Parcelable {

    @SuppressWarnings("unused")
    @SerializedName("name")
    private String mName;

    @SuppressWarnings("unused")
    @SerializedName("amount")
    private String mAmount;

    public String getAmount() {

        return mAmount;
    }

    public String getName() {

        return mName;
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.mName);
        dest.writeString(this.mAmount);
    }

    private OrderCharge(Parcel in) {

        this.mName = in.readString();
        this.mAmount = in.readString();
    }

    /**
     * Order's Parcel constructor passes this creator to readTypedList to rebuild its charges.
     */
    public static final Creator<OrderCharge> CREATOR = new Creator<OrderCharge>() {
        @Override
        public OrderCharge createFromParcel(Parcel source) {

            return new OrderCharge(source);
        }

        @Override
        public OrderCharge[] newArray(int size) {

            return new OrderCharge[size];
        }
    };
}
