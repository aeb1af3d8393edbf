package app.fulfilment.callbacks;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import uk.co.torvotix.my_orders_notify.FulfilmentTimeActivity;

/**
 * Listener of the fulfilment screen's radio groups. group 0 and 1 are the two collection groups,
 * 2 and 3 the two delivery groups, 4 quick collect. Each pair acts as one choice: a check in one
 * group clears the other.
 */
public class RadioCheckedListener implements RadioGroup.OnCheckedChangeListener {

    private final FulfilmentTimeActivity activity;
    private final int group;

    public RadioCheckedListener(FulfilmentTimeActivity activity, int group) {
        this.activity = activity;
        this.group = group;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Clearing the other group of a pair calls its listener with its unchecked button, then
        // with -1. Those calls are ignored, so they don't clear back the group just checked; the
        // check that caused them updates Apply.
        if (checkedId == -1 || !((RadioButton) radioGroup.findViewById(checkedId)).isChecked()) {
            return;
        }
        switch (group) {
            case 0:
                activity.collectionRadioGroup2.clearCheck();
                break;
            case 1:
                activity.collectionRadioGroup1.clearCheck();
                break;
            case 2:
                activity.deliveryRadioGroup2.clearCheck();
                break;
            case 3:
                activity.deliveryRadioGroup1.clearCheck();
                break;
            default:
                // Quick collect is a single group.
                break;
        }
        activity.updateApplyButton();
    }
}
