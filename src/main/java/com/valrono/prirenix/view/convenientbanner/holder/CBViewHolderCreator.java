/*
 * Factory interface whose single method creates a holder of its generic type.
 */
package com.valrono.prirenix.view.convenientbanner.holder;

public interface CBViewHolderCreator<Holder> {
	Holder createHolder();
}
