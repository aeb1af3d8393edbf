/*
 * Saved view state that carries, besides the parent state, a map of named Bundles so that several
 * parts of a view can each save their own. Parcelling writes the parent state, the entry count,
 * all keys and then all Bundles. The private constructor reads these back in exactly that order
 * and rebuilds the map, so the two must be changed together.
 */
package savedstate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

public class ExtendableSavedState extends AbsSavedState {
    /** Internal hash to hold the various Bundled added **/
    public final SimpleArrayMap<String, Bundle> bundles;

    /**
     * Restores the saved state from a parcel written by
     * {@link #writeToParcel(android.os.Parcel, int) freeze}
     *
     * @param in the unfrozen saved state
     * @param loader the classloader to initialize this saved state with
     */
    private ExtendableSavedState(Parcel in, ClassLoader loader) {
        // The parent reads the nested super state first, matching writeToParcel, which writes it
        // before the count.
        super(in, loader);

        int size = in.readInt();
        // Arrays are sized from the count before reading because readStringArray and
        // readTypedArray fill existing arrays of the length that was written.
        String[] keys = new String[size];
        Bundle[] values = new Bundle[size];

        in.readStringArray(keys);
        in.readTypedArray(values, Bundle.CREATOR);
        // Sized in advance so the puts do not grow the map; a count of 0 leaves it empty.
        bundles = new SimpleArrayMap<>(size);

        for(int i = 0; i < size; i++){
            bundles.put(keys[i], values[i]);
        }
    }

    /**
     * Called to make a "frozen" instance of this saved state
     *
     * @param superState the result from View.onSaveInstanceState() for this view
     */
    public ExtendableSavedState(Parcelable superState) {
        super(superState);
        bundles = new SimpleArrayMap<>();
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("ExtendableSavedState{")
                .append(Integer.toHexString(System.identityHashCode(this)))
                .append(" states=").append(bundles)
                .append("}");

        return builder.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int size = bundles.size();
        String[] keys = new String[size];
        Bundle[] values = new Bundle[size];

        // keyAt and valueAt share an index, so keys[i] and values[i] stay paired for the restoring
        // constructor.
        for (int i = 0; i < size; i++) {
            keys[i] = bundles.keyAt(i);
            values[i] = bundles.valueAt(i);
        }

        dest.writeParcelable(getSuperState(), flags);
        dest.writeInt(size);
        dest.writeStringArray(keys);
        // The Bundles are written with flags 0 instead of the caller's flags.
        dest.writeTypedArray(values, 0);
    }

    /**
     * ClassLoaderCreator lets the system pass a loader for the nested view state and Bundle
     * contents; the single-argument overload uses null.
     */
    public static final Creator<ExtendableSavedState> CREATOR =
            new Parcelable.ClassLoaderCreator<ExtendableSavedState>() {
                public ExtendableSavedState createFromParcel(Parcel in) {
                    return new ExtendableSavedState(in, null);
                }

                @Override
                public ExtendableSavedState createFromParcel(Parcel in, ClassLoader loader) {
                    return new ExtendableSavedState(in, loader);
                }

                @Override
                public ExtendableSavedState[] newArray(int size) {
                    return new ExtendableSavedState[size];
                }
            };
}
