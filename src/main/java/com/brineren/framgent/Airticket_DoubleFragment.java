/*
 * Declares an empty support-library Fragment subclass with no added behavior.
 */
package com.brineren.framgent;

import android.support.v4.app.Fragment;

public class Airticket_DoubleFragment extends Fragment {
}
