package app.works;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.video.album.VideoPageFragment;

/**
 * The five pages of the main screen, in tab order: video, read, works wall, library, mine. Built
 * with the one-argument constructor, so each page gets setUserVisibleHint when it becomes current.
 */
public class MainPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    public MainPagerAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 1:
                return BooksFragment.newInstance();
            case 2:
                return WorksWallFragment.newInstance();
            case 3:
                return LibraryTabFragment.newInstance();
            case 4:
                return MineFragment.newInstance();
            default:
                return VideoPageFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        return 5;
    }

}
