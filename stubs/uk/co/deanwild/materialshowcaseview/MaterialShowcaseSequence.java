/*
 * Stand-in for MaterialShowcaseView's MaterialShowcaseSequence (uk.co.deanwild:materialshowcaseview),
 * which no registry serves: only the members the app calls. Starting it shows nothing.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.view.View;

public class MaterialShowcaseSequence {

    public MaterialShowcaseSequence(Activity activity, String sequenceID) {
    }

    public void setConfig(ShowcaseConfig config) {
    }

    public MaterialShowcaseSequence addSequenceItem(View targetView, String content, String dismissText) {
        return this;
    }

    /**
     * Shows nothing here, whereas the library displays the added items in turn.
     */
    public void start() {
    }
}
