/*
 * Pages through a picture book in a ViewPager with one ImageView per sentence, loading each
 * sentence's image URL with Glide. Views removed by destroyItem go into a pool that
 * instantiateItem draws from before inflating new ones. So only a few ImageViews exist however
 * long the book is.
 */
package com.melnodex.games.aiword.ui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.model.PictureBook;
import com.melnodex.games.aiword.ui.model.Sentence;

import java.util.ArrayList;
import java.util.List;

/**
 * 绘本翻页适配器。
 */
public class PictureBookPagerAdapter extends PagerAdapter {
    private Context context;

    /**
     * Set only by the book constructor; the list constructor leaves it null.
     */
    PictureBook book;

    /*
     * 绘本每页的句子列表。
     */
    private List<Sentence> sentences;

    private List<ImageView> recycledViews = new ArrayList<>();

    /*
     * 构造函数。
     */
    public PictureBookPagerAdapter(Context context, PictureBook book){
        this.context = context;
        this.book = book;
        this.sentences = book.sen;
    }

    /*
     * 构造函数。
     */
    public PictureBookPagerAdapter(Context context, List<Sentence> sentences){
        this.sentences = sentences;
        this.context = context;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
        // The cast holds because instantiateItem returns only ImageViews, which are pooled here
        // for reuse.
        recycledViews.add((ImageView)object);
    }

    @Override
    public int getCount() {
        return sentences.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView;
        if(recycledViews.size() > 0){
            imageView = recycledViews.remove(0);
            // Clears the previous page's picture so it does not show while the new image loads.
            imageView.setImageDrawable(null);
        }else{
            LayoutInflater inflater = LayoutInflater.from(context);
            imageView = (ImageView) inflater.inflate(R.layout.item_book_page, null);
        }
        container.addView(imageView);

        // The first page loads at high priority so the opening page appears ahead of its
        // neighbours.
        Glide.with(context).load(sentences.get(position).imgUrl).placeholder(R.drawable.ic_default_img)
                .priority(position == 0 ? Priority.HIGH : Priority.NORMAL).into(imageView);

        return imageView;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // Each page object is its own view, so an identity comparison matches them.
        return view == o;
    }
}
