/*
 * Shows one search result with a thumbnail, a title and a like-count label. It reports taps on the
 * whole row and taps on the article button as separate callbacks with the adapter position. Both
 * click handlers are attached in the constructor and do nothing until setListener supplies a
 * listener.
 */
package com.beltatra.tici.module.holder;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.client.core.module.image.ImageLoader;

import com.csdn.roundview.RoundImageView;
import com.beltatra.tici.R;
import com.beltatra.tici.module.bean.HASearchResultItem;

public class HASearchResultVH extends RvBaseViewHolder<HASearchResultItem> {
    public final RoundImageView thumbView;
    public final TextView titleView, likeCountView;
    public final Button articleButton;
    public OnResultClickListener listener;

    public interface OnResultClickListener {
        void onItemClick(View v, int pos);

        void onArticleClick(View v, int pos);
    }

    public HASearchResultVH(@NonNull View itemView) {
        super(itemView);

        thumbView = itemView.findViewById(R.id.riv_thumb);
        titleView = itemView.findViewById(R.id.tv_title);
        likeCountView = itemView.findViewById(R.id.tv_like_count);
        articleButton = itemView.findViewById(R.id.btn_get_article);
        bindClickListeners();
    }

    public void setListener(OnResultClickListener listener) {
        this.listener = listener;
    }

    public void bind(HASearchResultItem item) {
        if (item == null) return;

        final String thumbUrl = item.getPicUrl();
        final String title = item.getTitle();
        final String likeText = item.getLikeText();

        // The thumbnail is loaded by URL through the shared ImageLoader. The same square picture
        // drawable is passed for both drawable arguments.
        ImageLoader.getInstance().load(itemView, thumbView, thumbUrl, R.drawable.ic_square_picture, R.drawable.ic_square_picture);
        titleView.setText(title);
        likeCountView.setText(likeText);
    }

    public final void bindClickListeners() {
        // The button has its own click listener, so tapping it reports onArticleClick rather than
        // onItemClick.
        itemView.setOnClickListener(this::onItemClick);
        articleButton.setOnClickListener(this::onArticleClick);
    }

    private void onItemClick(View v) {
        if (listener == null) return;
        listener.onItemClick(v, getAdapterPosition());
    }

    private void onArticleClick(View v) {
        if (listener == null) return;
        listener.onArticleClick(v, getAdapterPosition());
    }

}
