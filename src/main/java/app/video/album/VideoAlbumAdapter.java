/*
 * Grid adapter for VideoRecord albums. onCreateItemViewHolder inflates one card layout per row and
 * wraps it in an AlbumViewHolder, which looks its child views up once; bind then fills the track
 * count, the history marker, the cover image loaded by Glide and the album name for whichever
 * record the row currently shows. Click handling, paging and span sizes are set up by the caller
 * through BaseRecyclerAdapter.
 */
package app.video.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.melnodex.games.aiword.R;

import app.adapter.BaseRecyclerAdapter;
import app.adapter.BaseViewHolder;
import app.model2.VideoRecord;

import java.util.List;

public class VideoAlbumAdapter extends BaseRecyclerAdapter<VideoRecord> {
    public VideoAlbumAdapter(Context context, List<VideoRecord> data) {
        super(context, data);
    }

    @Override
    public BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int type) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.item_video_album, parent, false);
        return new AlbumViewHolder(v);
    }

    /**
     * Rows are recycled, so each bind must overwrite every view state an earlier album could have
     * set.
     */
    public class AlbumViewHolder extends BaseViewHolder<VideoRecord> {
        public ImageView coverView;
        public TextView nameView;
        public LinearLayout labelLayout;
        public TextView tracksView;
        public TextView subtitleView;
        public ImageView historyIcon;
        public TextView descView;
        public ImageView markIcon;
        /**
         * Child views are resolved here once per inflated row, so bind only assigns values.
         */
        public AlbumViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) findView(R.id.iv_video_album);
            nameView = (TextView) findView(R.id.tv_album_name);
            labelLayout = (LinearLayout) findView(R.id.ll_label);
            tracksView = (TextView) findView(R.id.tv_tracks);
            historyIcon = (ImageView) findView(R.id.iv_his);
            markIcon = (ImageView) findView(R.id.ic_mark);
        }

        @Override
        public void bind(VideoRecord album) {
            super.bind(album);

            // The album_tracks string resource is used as a format pattern with the track count as
            // its only argument.
            tracksView.setText(String.format(getContext().getString(R.string.album_tracks), album.tracks));
            // Both branches set visibility because a recycled row that last showed a history album
            // would otherwise keep its icon visible.
            if (album.isHistory) {
                historyIcon .setVisibility(View.VISIBLE);
            } else {
                historyIcon.setVisibility(View.GONE);
            }

            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) nameView.getLayoutParams();

            // The placeholder shows while the cover loads; passing the same coverView lets Glide
            // replace any earlier request still bound to the recycled view.
            Glide.with(getContext()).load(album.pic).apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.ic_default_img)).into(coverView);

            nameView.setText(album.name);
        }
    }
}
