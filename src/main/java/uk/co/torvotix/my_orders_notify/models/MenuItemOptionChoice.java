/*
 * Describes a chosen option on a menu item: a display name, an internal name and the
 * MenuItemOption it belongs to, under the menu_item_option key. Gson fills it from JSON. As a
 * Parcelable it writes the two strings and then the nested option, and the private constructor
 * reads them back in that order through CREATOR.
 */
package uk.co.torvotix.my_orders_notify.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MenuItemOptionChoice implements Parcelable {

    @SerializedName("name")
    private String     mName;
    @SerializedName("internal_name")
    private String     mInternalName;
    @SerializedName("menu_item_option")
    private MenuItemOption mMenuItemOption;

    @SuppressWarnings("unused")
    private MenuItemOptionChoice(Parcel parcel) {

        mName = parcel.readString();
        mInternalName = parcel.readString();
        // The nested class's loader lets the parcel find MenuItemOption when it rebuilds the
        // nested object.
        mMenuItemOption = parcel.readParcelable(MenuItemOption.class.getClassLoader());
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(mName);
        dest.writeString(mInternalName);
        // writeParcelable also accepts a null option, which readParcelable then returns as null.
        dest.writeParcelable(mMenuItemOption, flags);
    }

    public static final Creator<MenuItemOptionChoice> CREATOR = new Creator<MenuItemOptionChoice>() {

        @Override
        public MenuItemOptionChoice createFromParcel(Parcel p) {

            return new MenuItemOptionChoice(p);
        }

        @Override
        public MenuItemOptionChoice[] newArray(int size) {

            return new MenuItemOptionChoice[size];
        }
    };

    public String getInternalName() {

        return mInternalName;
    }

    public MenuItemOption getMenuItemOption() {

        return mMenuItemOption;
    }

    public String getName () {

        return mName;
    }
}
