package com.calbelia.CalbeLiaForJiangMin;

import android.os.Bundle;

/**
 * First tab of MAToolBoxs: the vendor's home page (ma_www_address), shown by MAHelpView's web
 * view under the moanworld title.
 */
public class MAWorld extends MAHelpView {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// MAHelpView.loadHelp reads the title and the page from these two extras.
		getIntent().putExtra("xz_url_form_title", getResources().getString(R.string.moanworld));
		getIntent().putExtra("xz_url_toload", getResources().getString(R.string.ma_www_address));
		super.onCreate(savedInstanceState);
	}
}
