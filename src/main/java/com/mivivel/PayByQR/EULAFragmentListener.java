/*
 * Gives the host activity the user's answer on the EULA page it shows.
 */
package com.mivivel.PayByQR;

/** Implemented by the activity that shows the EULA page. */
public interface EULAFragmentListener {

    void setEULAState(boolean isAccepted);
}
