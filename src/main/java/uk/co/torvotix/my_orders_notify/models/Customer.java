package uk.co.torvotix.my_orders_notify.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The customer who placed an order. Parcel layout is name, phone, email, then the previous order
 * count; the constructor reads them back in that order.
 */
public class Customer implements Parcelable {

    @SerializedName("name")
    private String mName;
    @SerializedName("phone")
    private String mPhone;
    @SerializedName("email")
    private String mEmail;
    @SerializedName("previous_order_count")
    private int    mPreviousOrderCount;

    @SuppressWarnings("unused")
    private Customer(Parcel parcel) {

        mName = parcel.readString();
        mPhone = parcel.readString();
        mEmail = parcel.readString();
        mPreviousOrderCount = parcel.readInt();
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(mName);
        dest.writeString(mPhone);
        dest.writeString(mEmail);
        dest.writeInt(mPreviousOrderCount);
    }

    public static final Creator<Customer> CREATOR = new Creator<Customer>() {

        @Override
        public Customer createFromParcel(Parcel p) {

            return new Customer(p);
        }

        @Override
        public Customer[] newArray(int size) {

            return new Customer[size];
        }
    };

    public String getEmail() {

        return mEmail;
    }

    public String getName() {

        return mName;
    }

    public String getPhone() {

        return mPhone;
    }

    public int getPreviousOrderCount() {

        return mPreviousOrderCount;
    }
}
