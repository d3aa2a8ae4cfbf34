/*
 * Stand-in for MaterialShowcaseView's ShowcaseConfig (uk.co.deanwild:materialshowcaseview), which no
 * registry serves: only the members the app calls.
 */
package uk.co.deanwild.materialshowcaseview;

/**
 * Setters here store nothing, unlike the library's.
 */
public class ShowcaseConfig {

    public void setDelay(long delay) {
    }

    public void setMaskColor(int maskColor) {
    }
}
