/*
 * Describes a chosen extra on a menu item: a display name, an internal name and a nested object
 * under the menu_item_extra key, typed as MenuItemOption. Gson fills it from JSON, and Android
 * moves it as a Parcelable that writes the two strings and then the nested object. The constructor
 * reads them back in that same order.
 */
package uk.co.torvotix.my_orders_notify.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MenuItemExtraChoice implements Parcelable {

    @SerializedName("name")
    private String     mName;
    @SerializedName("internal_name")
    private String     mInternalName;
    @SerializedName("menu_item_extra")
    private MenuItemOption mMenuItemExtra;

    @SuppressWarnings("unused")
    private MenuItemExtraChoice(Parcel parcel) {

        mName = parcel.readString();
        mInternalName = parcel.readString();
        // The class loader passed to readParcelable is MenuItemExtra's; the parcel uses it to
        // resolve the class name it recorded for the nested object.
        mMenuItemExtra = parcel.readParcelable(MenuItemExtra.class.getClassLoader());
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
        dest.writeParcelable(mMenuItemExtra, flags);
    }

    public static final Creator<MenuItemExtraChoice> CREATOR = new Creator<MenuItemExtraChoice>() {

        @Override
        public MenuItemExtraChoice createFromParcel(Parcel p) {

            return new MenuItemExtraChoice(p);
        }

        @Override
        public MenuItemExtraChoice[] newArray(int size) {

            return new MenuItemExtraChoice[size];
        }
    };

    public String getInternalName() {

        return mInternalName;
    }

    public MenuItemOption getMenuItemExtra() {

        return mMenuItemExtra;
    }

    public String getName () {

        return mName;
    }
}
