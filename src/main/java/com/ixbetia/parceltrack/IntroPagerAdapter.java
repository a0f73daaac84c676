/*
 * Supplies the five pages of the premium feature pager: four numbered feature pages followed by an
 * unnumbered support page, each built by PremiumFeatureFragment.newInstance from a feature key,
 * its page number and the total of four numbered features.
 */
package com.ixbetia.parceltrack;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.q;

import java.util.Locale;

public class IntroPagerAdapter extends q {


    public IntroPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        String myLang = Locale.getDefault().getLanguage();

        // switch statement
        switch (position) {
            case 0:
                // first page, first feature
                return PremiumFeatureFragment.newInstance("sync", 1, 4);
            case 1:
                return PremiumFeatureFragment.newInstance("inbox", 2, 4);
            case 2:
                return PremiumFeatureFragment.newInstance("pushs", 3, 4);
            case 3:
                return PremiumFeatureFragment.newInstance("widget", 4, 4);
            case 4:
                // always last page, lists additional feature of support
                return PremiumFeatureFragment.newInstance("support", 0, 4);

        }
        // Any position outside 0 to 4 falls back to the first page, the sync feature numbered 1 of
        // 4.
        return PremiumFeatureFragment.newInstance("sync", 1, 4);
    }

    @Override
    public int getCount() {
        String myLang = Locale.getDefault().getLanguage();

        if( myLang.contains("de") || myLang.equals("de") ) {
            // The pager and PremiumFragment's page dots both size themselves from this count, so
            // it must match the five cases in getItem.
            return 5;
        }
        return 5;
    }

}
