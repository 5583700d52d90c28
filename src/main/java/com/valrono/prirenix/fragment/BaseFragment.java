/*
 * Empty support-library Fragment base that adds no behavior of its own.
 */
package com.valrono.prirenix.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment{

}
