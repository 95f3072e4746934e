/*
 * Supplies the two invest-page tabs to a ViewPager: position 0 builds the fixed-term fragment, any
 * other position builds the current-account one, and each title is TITLES at the same index.
 */
package com.bririria.financeapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bririria.financeapp.fragment.MoneyBabyFragment;
import com.bririria.financeapp.fragment.MoneymanagementFragment;

/**
 * 投资页：定期理财 / 活期理财
 */
public class InvestpagerAdapter extends FragmentPagerAdapter {
	/**
	 * Its length sets the page count, so each title needs a matching branch in getItem.
	 */
	private static final String[] TITLES = {"定期理财", "活期理财"};

	public InvestpagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when no fragment for the position is already held,
		// so returning a new instance each time is expected.
		if (position == 0) {
			return new MoneymanagementFragment();
		}
		return new MoneyBabyFragment();
	}

	@Override
	public int getCount() {
		return TITLES.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return TITLES[position];
	}
}
