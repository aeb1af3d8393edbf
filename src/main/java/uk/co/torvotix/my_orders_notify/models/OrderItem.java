/*
 * Describes one line of an order: how many units, the price text, the menu category and menu item
 * it came from, and the chosen options and extras. Gson fills it from JSON, and Order reads its
 * lists to build display text, sorting the extras list in place through the getter. Parcelling
 * writes the name, quantity and amount first, then the nested objects and the two lists, and the
 * constructor reads them back in that same sequence.
 */
package uk.co.torvotix.my_orders_notify.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class OrderItem implements Comparable<OrderItem>, Parcelable {

    @SerializedName("menu_category")
    private MenuCategory mMenuCategory;

    @SerializedName("menu_item")
    private MenuItem mMenuItem;

    @SerializedName("name")
    private String mName;

    /**
     * Number of units on this line; Order.getOrderItemCount sums it across lines.
     */
    @SerializedName("quantity")
    private int mQuantity;

    @SerializedName("amount")
    private String mAmount;

    @SerializedName("menu_item_option_choices")
    private List<MenuItemOptionChoice> mMenuItemOptionChoices = new ArrayList<>();

    @SerializedName("menu_item_extra_choices")
    private List<MenuItemExtraChoice> mMenuItemExtraChoices = new ArrayList<>();

    public String getAmount() {

        return mAmount;
    }

    public MenuCategory getMenuCategory() {

        return mMenuCategory;
    }

    public MenuItem getMenuItem() {

        return mMenuItem;
    }

    /**
     * Returns the live list rather than a copy, so sorting it in Order reorders this item's
     * extras.
     */
    public List<MenuItemExtraChoice> getMenuItemExtraChoices() {

        return mMenuItemExtraChoices;
    }

    public List<MenuItemOptionChoice> getMenuItemOptionChoices() {

        return mMenuItemOptionChoices;
    }

    public String getName() {

        return mName;
    }

    public int getQuantity() {

        return mQuantity;
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.mName);
        dest.writeInt(this.mQuantity);
        dest.writeString(this.mAmount);
        dest.writeParcelable(this.mMenuCategory, flags);
        dest.writeParcelable(this.mMenuItem, flags);
        dest.writeTypedList(this.mMenuItemOptionChoices);
        dest.writeTypedList(this.mMenuItemExtraChoices);
    }

    private OrderItem(Parcel in) {

        this.mName = in.readString();
        this.mQuantity = in.readInt();
        this.mAmount = in.readString();
        this.mMenuCategory = in.readParcelable(MenuCategory.class.getClassLoader());
        this.mMenuItem = in.readParcelable(MenuItem.class.getClassLoader());
        in.readTypedList(this.mMenuItemOptionChoices, MenuItemOptionChoice.CREATOR);
        in.readTypedList(this.mMenuItemExtraChoices, MenuItemExtraChoice.CREATOR);
    }

    public static final Creator<OrderItem> CREATOR = new Creator<OrderItem>() {
        @Override
        public OrderItem createFromParcel(Parcel source) {

            return new OrderItem(source);
        }

        @Override
        public OrderItem[] newArray(int size) {

            return new OrderItem[size];
        }
    };

    /**
     * Orders items by menu category index, ascending: index 1 against 3 gives -1, and equal
     * indexes give 0. Only the sign is returned, never the difference, so large indexes cannot
     * overflow.
     */
    @Override
    public int compareTo(OrderItem orderItem) {

        return mMenuCategory.getIndex() > orderItem.getMenuCategory().getIndex() ? 1 : (mMenuCategory.getIndex() < orderItem.getMenuCategory().getIndex() ? -1 : 0);
    }
}
