package com.garritia.hd.ui.rank;

/**
 * Called after the display screen returns RESULT_OK.
 */
public interface BillboardFragment$OnBuyDisplayRequestRefresh {
	void onRefresh();
}
