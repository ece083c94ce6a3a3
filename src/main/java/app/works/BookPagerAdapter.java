/*
 * Supplies the book pager's pages: each position gets a new PictureBookListFragment whose argument
 * Bundle carries that position's category key from keys.
 */
package app.works;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import androidx.annotation.NonNull;

public class BookPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    public BookPagerAdapter(@NonNull FragmentManager fm, String[] keys) {
        super(fm);
        this.keys = keys;
    }

    public String[] keys;

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = PictureBookListFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_delay", position != 0);
        bundle.putString("book_type_id_key", keys[position]);
        bundle.putBoolean("for_main", true);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        // Fixed at four, so keys must hold at least four entries or getItem indexes past its end.
        return 4;
    }

}
