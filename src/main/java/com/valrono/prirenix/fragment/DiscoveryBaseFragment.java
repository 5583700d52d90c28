/*
 * Refreshable page with a joinFinish hook that does nothing by default.
 */
package com.valrono.prirenix.fragment;

public class DiscoveryBaseFragment extends BaseNoDataRefreshFragment {

    public void joinFinish(boolean success) {

    }

}
