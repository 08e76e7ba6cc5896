/*
 * Supplies the four pages of a ViewPager, in a fixed order: recents, contacts, win minutes and
 * profile. The caller creates the fragments, and getItem hands back those same instances. The page
 * titles are read from string resources once, when the adapter is built. getItem and getPageTitle
 * use the same position order, so a page and its title must be changed together.
 */
package com.evnetro.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.evnetro.R;
import com.evnetro.fragments.ContactsFragment;
import com.evnetro.fragments.ProfileFragment;
import com.evnetro.fragments.RecentFragment;
import com.evnetro.fragments.WinMinutesFragment;

public class MainAdapter extends FragmentStatePagerAdapter {

    private final RecentFragment recentFragment;
    private final ContactsFragment contactsFragment;
    private final WinMinutesFragment winMinutesFragment;
    private final ProfileFragment profileFragment;

    private final CharSequence recents;
    private final CharSequence contacts;
    private final CharSequence winMinutes;
    private final CharSequence profile;

    public MainAdapter(Context context, FragmentManager fm,
                       RecentFragment recentFragment, ContactsFragment contactsFragment,
                       WinMinutesFragment winMinutesFragment, ProfileFragment profileFragment) {
        super(fm);
        this.recentFragment = recentFragment;
        this.contactsFragment = contactsFragment;
        this.winMinutesFragment = winMinutesFragment;
        this.profileFragment = profileFragment;

        // Titles are resolved once here, so a later change of locale shows only in an adapter
        // built after it.
        this.recents = context.getText(R.string.recents);
        this.contacts = context.getText(R.string.contacts);
        this.winMinutes = context.getText(R.string.win_minutes);
        this.profile = context.getText(R.string.profile);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment result;
        switch (position) {
            case 0:
                result = recentFragment;
                break;
            case 1:
                result = contactsFragment;
                break;
            case 2:
                result = winMinutesFragment;
                break;
            case 3:
                result = profileFragment;
                break;
            // Reached only for positions outside 0 to 3, which the count of 4 keeps the pager from
            // asking for; an empty Fragment is returned there instead of null.
            default:
                result = new Fragment();
        }
        return result;
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence result;
        switch (position) {
            case 0:
                result = recents;
                break;
            case 1:
                result = contacts;
                break;
            case 2:
                result = winMinutes;
                break;
            case 3:
                result = profile;
                break;
            // The matching fallback for titles outside the four pages.
            default:
                result = "Page";
        }
        return result;
    }

}
