/*
 * Stand-in for MaterialShowcaseView (uk.co.deanwild:materialshowcaseview), which no registry serves:
 * the view and its Builder with only the members the app calls. It shows no tutorial overlay.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class MaterialShowcaseView extends FrameLayout {

    public MaterialShowcaseView(Context context) {
        super(context);
    }

    public static class Builder {

        private final MaterialShowcaseView showcaseView;

        public Builder(Activity activity) {
            showcaseView = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            return this;
        }

        public Builder setDismissText(CharSequence dismissText) {
            return this;
        }

        public Builder setContentText(CharSequence contentText) {
            return this;
        }

        public Builder setMaskColour(int maskColour) {
            return this;
        }

        public Builder setDelay(int delayInMillis) {
            return this;
        }

        public Builder setListener(IShowcaseListener listener) {
            return this;
        }

        public Builder singleUse(String showcaseID) {
            return this;
        }

        /**
         * Returns the view without attaching or showing it and never calls the listener, whereas
         * the library adds it to the activity's window and displays it.
         */
        public MaterialShowcaseView show() {
            return showcaseView;
        }
    }
}
