/*
 * Builds a bottom bar of five equal-width tabs in the activity's main_bottom_tab container and
 * keeps one tab highlighted. attach() stores the activity and runs setup(), which inflates a view
 * per tab, tags it with its index and registers this object as its click handler. A click or a
 * setCurrentTab() call records the index, tells the OnTabChangeListener the index as a string and
 * recolours the icons and labels. The three resource arrays are read by the same index, so their
 * lengths must match.
 */
package app.ui2;

import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melnodex.games.aiword.R;

import java.util.ArrayList;
import java.util.List;

public class MainTabController implements View.OnClickListener {
    FragmentActivity activity;
    LayoutInflater mInflater;
    int selectColor = Color.parseColor("#00aaff");
    int unselectColor = Color.parseColor("#949da6");

    int[] tabResIds = {R.drawable.ic_video_normal, R.drawable.ic_tab_read_normal, R.drawable.ic_tab_works_normal, R.drawable.ic_tab_library_normal, R.drawable.ic_tab_mine_normal};
    int[] tabActiveResIds = {R.drawable.ic_video_checked, R.drawable.ic_tab_read_checked, R.drawable.ic_tab_works_checked, R.drawable.ic_tab_library_checked, R.drawable.ic_tab_mine_checked};
    int[] tabTextIds = {R.string.video, R.string.read, R.string.works_wall, R.string.library, R.string.mine};

    /**
     * False until setup() has built the tabs. The public setCurrentTab ignores calls before then.
     */
    private boolean mInitialized = false;
    private int mTabCount = 0;

    int mCurrentTab;
    LinearLayout bottomTabContainer;
    /**
     * Icon and label views are appended in tab order by createView, so a list index equals a tab
     * index.
     */
    List<ImageView> items = new ArrayList<>();
    List<TextView> texts = new ArrayList<>();

    public interface OnTabChangeListener {
        public void onTabChange(String tag, boolean byUser);
    }

    OnTabChangeListener listener = null;

    private View createView(int pos) {

        View view = mInflater.inflate(R.layout.main_tab_item, null);
        ImageView icon = view.findViewById(R.id.iv_tab_icon);
        TextView text = view.findViewById(R.id.iv_tab_name);
        icon.setImageResource(tabResIds[pos]);
        text.setText(tabTextIds[pos]);
        items.add(icon);
        texts.add(text);
        return view;
    }

    public void attach(FragmentActivity activity) {
        this.activity = activity;
        setup();
    }

    void setup() {
        mInflater = LayoutInflater.from(activity);
        bottomTabContainer = activity.findViewById(R.id.main_bottom_tab);
        // Width 0 with weight 1 gives every tab an equal share of the container width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1.0f;
        mTabCount = 0;
        items.clear();
        texts.clear();
        for(int i = 0; i < tabResIds.length; i++){
            View view = createView(i);
            // onClick parses this index tag to learn which tab was hit.
            view.setTag(i);
            view.setOnClickListener(this);
            view.setBackgroundResource(R.color.white);
            bottomTabContainer.addView(view, params);
            mTabCount++;
        }
        mInitialized = true;
        // Selects the first tab during setup. The listener hears about it only if it was
        // registered before attach().
        setCurrentTab(0, false);
    }

    private void setCurrentTab(int tabIndex, boolean byUser) {
        if(tabIndex >=0&&tabIndex<=mTabCount){
            mCurrentTab = tabIndex;
            if(listener !=null){
                // The listener receives the index as text, e.g. "2" for the third tab. byUser is
                // true only for clicks.
                listener.onTabChange(String.valueOf(tabIndex), byUser);
            }

            updateTabSwitch(mCurrentTab, byUser);
        }
    }

    public void setCurrentTab(int tabIndex) {
        if (!mInitialized) return;

        // Indexes outside 0 to mTabCount - 1 are ignored, and selections made through this method
        // report byUser false.
        if(tabIndex>=0&&tabIndex<mTabCount){
            setCurrentTab(tabIndex, false);
        }
    }

    /**
     * Set the listener that will be notified when tab changes.
     */
    public void setOnTabChangeListener(OnTabChangeListener onTabChangeListener){
        listener = onTabChangeListener;
    }


    /**
     * Each pass resets every tab, so only the selected one keeps the select colour and its checked
     * icon.
     */
    private void updateTabSwitch(int selectedTabIndex, boolean byUser) {
        for(int i = 0; i < items.size(); i++){
            texts.get(i).setTextColor(i == selectedTabIndex ? selectColor : unselectColor);
            items.get(i).setImageResource( i == selectedTabIndex ? tabActiveResIds[i] : tabResIds[i]);
        }
    }

    @Override
    public void onClick(View view) {
        try{
            int tabIndex = Integer.parseInt(view.getTag().toString());
            Log.i("onTabChanged", mCurrentTab + "  " + tabIndex);
            // Clicking the already selected tab does nothing and sends no notification. A missing
            // or non-numeric tag throws, and the exception is swallowed, so that click is ignored.
            if(mCurrentTab != tabIndex){
                setCurrentTab(tabIndex, true);
            }
        } catch (Exception e) {

        }

    }


}
