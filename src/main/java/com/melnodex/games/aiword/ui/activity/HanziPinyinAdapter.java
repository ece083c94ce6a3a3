/*
 * Shows a list of hanzi ids as pinyin above the character, looking each id up in HanziRepository
 * when a row is bound. Ids in the selected list are drawn in the c_23bf4d colour and the rest in
 * c_12141a. The caller sets the selection and then has rows rebound to see the change. The nested
 * decoration reads the adapter's data count to give the last group of up to eight items a wider
 * bottom gap.
 */
package com.melnodex.games.aiword.ui.activity;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BaseRecyclerAdapter;
import app.adapter.BaseViewHolder;

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.model.Hanzi;

import app.hanzi.HanziRepository;

import java.util.ArrayList;
import java.util.List;

import androidx.core.content.ContextCompat;

import app.util.ScreenUtils;

/**
 * 汉字拼音列表适配器。
 */
public class HanziPinyinAdapter extends BaseRecyclerAdapter<Integer> {
    /**
     * Starts empty, so no item is highlighted until setSelectedIds is called.
     */
    private List<Integer> selectedIds = new ArrayList<>();

    public HanziPinyinAdapter(Context context, List<Integer> list) {
        super(context, list);
    }

    /*
     * 创建列表项视图Holder回调。
     */
    @Override
    public BaseViewHolder<Integer> onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_hanzi_pinyin, parent, false);

        return new PinyinViewHolder(view);
    }


    public List<Integer> getSelectedIds(){
        return selectedIds;
    }

    /**
     * Keeps the caller's list itself and does not refresh rows that are already bound; colours
     * change only when rows are bound again.
     */
    public void setSelectedIds(List<Integer> ids){
        selectedIds = ids;
    }

    /**
     * Linear scan over the selection on every bind; a duplicate id in the list gives the same
     * result as a single one.
     */
    private boolean containsId(int id){
        for(Integer selectedId : selectedIds){
            if(id == selectedId){
                return true;
            }
        }
        return false;
    }

    private class PinyinViewHolder extends BaseViewHolder<Integer>
    {
        private TextView pinyinView;

        private TextView hanziView;

        /*
         * 构造函数。
         */
        public PinyinViewHolder(View view)
        {
            super(view);

            pinyinView = (TextView) findView(R.id.tv_pinyin);
            hanziView = (TextView) findView(R.id.tv_hanzi);
        }

        /*
         * 数据绑定回调。
         */
        @Override
        public void bind(Integer hanziId)
        {
            Hanzi hanzi = HanziRepository.getHanziById(hanziId);
            pinyinView.setText(hanzi.pinyin);
            hanziView.setText(hanzi.zi);

            // Both branches set a colour, so a reused holder never keeps the highlight of the row
            // it showed before.
            if(containsId(hanziId)){
                hanziView.setTextColor(ContextCompat.getColor(getContext(), R.color.c_23bf4d));
            }else{
                hanziView.setTextColor(ContextCompat.getColor(getContext(), R.color.c_12141a));
            }
        }
    }

    /*
     * 列表项之间的空白。
     */
    public class ItemSpacingDecoration extends RecyclerView.ItemDecoration{
        /*
         * 最后一行底部留出更大的间距。
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int count = getDataCount();
            int position = parent.getChildAdapterPosition(view);
            // Items are taken in groups of eight, and the final group gets 30dp below it. With 20
            // items remain is 4, so positions 16 to 19 get 30dp; with 16 items remain is 0, so
            // positions 8 to 15 get it. Every other item gets 10dp.
            int remain = count % 8;
            if(remain == 0 && count - position <= 8){
                outRect.bottom = ScreenUtils.dpToPx(getContext(), 30.0F);
            }else if(remain != 0 && count - position <= remain){
                outRect.bottom = ScreenUtils.dpToPx(getContext(), 30.0F);
            }else {
                outRect.bottom = ScreenUtils.dpToPx(getContext(), 10.0F);
            }
        }
    }
}
