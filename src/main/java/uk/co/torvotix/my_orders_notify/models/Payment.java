/*
 * Records how an order was paid: payment type, transaction id and a success flag, filled by Gson
 * and carried inside an Order's Parcel. Order shows the type in its payment text, and a null
 * Payment there selects the pay-on-collection or pay-on-delivery wording instead.
 */
package uk.co.torvotix.my_orders_notify.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Payment implements Parcelable {

    @SerializedName("payment_type")
    private String mPaymentType;

    @SerializedName("tx_id")
    private String mTxId;

    @SerializedName("succeeded")
    private boolean mSucceeded;

    public String getPaymentType() {

        return mPaymentType;
    }

    public String getTxId() {

        return mTxId;
    }

    public boolean succeeded() {

        return mSucceeded;
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.mPaymentType);
        dest.writeString(this.mTxId);
        // The success flag goes into the Parcel as one byte, 1 or 0, and the constructor reads any
        // nonzero byte as true.
        dest.writeByte(this.mSucceeded ? (byte) 1 : 0);
    }

    private Payment(Parcel in) {

        this.mPaymentType = in.readString();
        this.mTxId = in.readString();
        this.mSucceeded = in.readByte() != 0;
    }

    public static final Creator<Payment> CREATOR = new Creator<Payment>() {
        @Override
        public Payment createFromParcel(Parcel source) {

            return new Payment(source);
        }

        @Override
        public Payment[] newArray(int size) {

            return new Payment[size];
        }
    };
}
