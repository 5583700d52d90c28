/*
 * Contract for a request task: supplies the URL it will fetch.
 */
package com.valrono.prirenix.controllor;

public interface XAction {

    String getUrl();

}
