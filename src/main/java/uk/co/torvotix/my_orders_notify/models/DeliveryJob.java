/*
 * Holds one delivery job decoded from JSON by Gson and moves it between Android components as a
 * Parcelable. Timestamps stay raw strings until a getter turns them into Date objects through one
 * shared parser, which falls back to the current time on bad input. Status, error and cancellation
 * codes arrive as underscore-joined words, and the getters turn them into spaced text; the status
 * getter also capitalises each word.
 */
package uk.co.torvotix.my_orders_notify.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeliveryJob implements Parcelable {

    @SerializedName("my_orders_status")
    private final String mStatus;
    @SerializedName("provider_job_id")
    private final int    mProviderId;
    @SerializedName("pickup_time")
    private final String mPickupTime;
    @SerializedName("driver_eta")
    private final String mDriverEta;
    @SerializedName("last_status_update")
    private final String mLastStatusUpdate;
    @SerializedName("cancelation_reason")
    private       String mCancellationReason;
    @SerializedName("cancelation_comment")
    private       String mCancellationComment;
    @SerializedName("error")
    private       String mError;

    /**
     * Reads a String, an int and then six Strings in exactly the order writeToParcel writes them;
     * changing one side alone shifts every later field.
     */
    @SuppressWarnings("unused")
    private DeliveryJob(Parcel parcel) {

        mStatus = parcel.readString();
        mProviderId = parcel.readInt();
        mPickupTime = parcel.readString();
        mDriverEta = parcel.readString();
        mLastStatusUpdate = parcel.readString();
        mCancellationReason = parcel.readString();
        mCancellationComment = parcel.readString();
        mError = parcel.readString();
    }

    /**
     * Builds a new formatter on each call. The pattern needs three-digit milliseconds and a
     * numeric zone offset, so a string without the millisecond part fails to parse.
     */
    private Date GetDateFromString(String date) {

        final SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);

        try {

            return f.parse(date);
        }
        catch (ParseException e) {

            // A failed parse is logged and replaced by the current time, so callers never get null
            // from here.
            Log.e("My Orders", "Failed to parse time", e);
            return new Date();
        }
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(mStatus);
        dest.writeInt(mProviderId);
        dest.writeString(mPickupTime);
        dest.writeString(mDriverEta);
        dest.writeString(mLastStatusUpdate);
        dest.writeString(mCancellationReason);
        dest.writeString(mCancellationComment);
        dest.writeString(mError);
    }

    public static final Creator<DeliveryJob> CREATOR = new Creator<DeliveryJob>() {

        @Override
        public DeliveryJob createFromParcel(Parcel p) {

            return new DeliveryJob(p);
        }

        @Override
        public DeliveryJob[] newArray(int size) {

            return new DeliveryJob[size];
        }
    };

    private static final String STATUS_CREATION_ERROR = "creation_error";

    public boolean cancelled() {

        return mStatus.equals("delivery_cancelled");
    }

    public boolean creationError() {

        return mStatus.equals(STATUS_CREATION_ERROR);
    }

    public String getCancellationComment() {

        return mCancellationComment;
    }

    public String getCancellationReason() {

        // Null becomes an empty string; otherwise a code like "no_show" reads "no show".
        return mCancellationReason != null ? mCancellationReason.replace("_", " ") : "";
    }

    public Date getDriverEta() {

        // A missing ETA is returned as null without calling the parser.
        if (mDriverEta == null) {

            return null;
        }

        return GetDateFromString(mDriverEta);
    }

    public String getError() {

        return mError != null ? mError.replace("_", " ") : "";
    }

    public Date getLastStatusUpdate() {

        if (mLastStatusUpdate == null) {

            return null;
        }

        return GetDateFromString(mLastStatusUpdate);
    }

    public Date getPickupTime() {

        return GetDateFromString(mPickupTime);
    }

    public String getProviderId() {

        return Integer.toString(mProviderId);
    }

    public String getStatus() {

        return mStatus;
    }

    public String getStatusAsString() {

        // Example: "delivery_cancelled" becomes "delivery cancelled", splits into two words, and
        // yields "Delivery Cancelled" once the trailing space is trimmed.
        final String[] chunks = mStatus.replace("_", " ").split("\\s");
        final StringBuilder sb = new StringBuilder();

        for (String chunk : chunks) {

            // Each word must have at least one character for substring(0, 1).
            final String first = chunk.substring(0, 1);
            final String rest = chunk.substring(1);

            sb.append(first.toUpperCase()).append(rest).append(" ");
        }

        return sb.toString().trim();
    }
}
