/*
 * Stand-in for MaterialShowcaseView's IShowcaseListener (uk.co.deanwild:materialshowcaseview), which
 * no registry serves. The stand-in shows nothing, so neither method is called.
 */
package uk.co.deanwild.materialshowcaseview;

public interface IShowcaseListener {

    void onShowcaseDisplayed(MaterialShowcaseView showcaseView);

    void onShowcaseDismissed(MaterialShowcaseView showcaseView);
}
