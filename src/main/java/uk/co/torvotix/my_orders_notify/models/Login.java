/*
 * Receives a login response decoded by Gson: an auth token, a business name, a pusher key and
 * channel id, and a boolean delivery flag. It has no constructor or setters, so only
 * deserialization sets its fields, and it is not Parcelable.
 */
package uk.co.torvotix.my_orders_notify.models;

import com.google.gson.annotations.SerializedName;

public class Login {

    @SerializedName("token")
    private String mUserAuthToken;
    @SerializedName("business_name")
    private String mBusinessName;
    @SerializedName("pusher_key")
    private String mPusherKey;
    @SerializedName("pusher_channel_id")
    private String mPusherChannelId;
    @SerializedName("delivery_by_stuart")
    private boolean mDeliveryByStuart;

    public String getUserAuthToken() {

        return mUserAuthToken;
    }

    public String getBusinessName() {

        return mBusinessName;
    }

    public String getPusherKey() {

        return mPusherKey;
    }

    public String getPusherChannelId() {

        return mPusherChannelId;
    }

    public boolean deliveryByStuart() {

        return mDeliveryByStuart;
    }
}
