/*
 * Sets the activity_triple_fragment layout and fills its three containers. For each container, the
 * matching abstract create method is called only when the value first obtained for that container
 * id is null. Subclasses decide what each container holds.
 */
package com.ixbetia.parceltrack;

import android.os.Bundle;

public abstract class TripleFragmentActivity extends android.support.v4.app.i {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_triple_fragment);

		android.support.v4.app.m fm = f();
		android.support.v4.app.h fragment1 = fm
				.a(R.id.fragmentContainer1);
		android.support.v4.app.h fragment2 = fm
				.a(R.id.fragmentContainer2);
		android.support.v4.app.h fragment3 = fm
				.a(R.id.fragmentContainer3);
		// A non-null value skips creation, so onCreate adds at most one new object per container.
		if (fragment1 == null) {
			fragment1 = createFirstFragment();
			fm.a()
					.a(R.id.fragmentContainer1, fragment1).c();
		}
		if (fragment2 == null) {
			fragment2 = createSecondFragment();
			fm.a()
					.a(R.id.fragmentContainer2, fragment2).c();
		}
		if (fragment3 == null) {
			fragment3 = createThirdFragment();
			fm.a()
					.a(R.id.fragmentContainer3, fragment3).c();
		}
	}

	protected abstract android.support.v4.app.h createFirstFragment();

	protected abstract android.support.v4.app.h createSecondFragment();

	protected abstract android.support.v4.app.h createThirdFragment();
	
	/**
	 * Returns a fixed string joined from two literal parts.
	 */
	public static String getStoredValue() {
		String value = "DyaZ2eGrtmwubMpNcjEmXE+LUiUlCeF4qs+swFb3fgogku7pc9w8lMNdoQs+mlPL5IMRY/kN/";
		value += "vVaqE";
		return value;
	}
}
