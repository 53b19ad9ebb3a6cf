/*
 * RecyclerView adapter that shows one row per game id, inflating item_recommend for each row. The
 * holder looks up its image and two text views once at creation. onBindViewHolder sets no data, so
 * rows show the layout as inflated. A click listener can be stored through setItemClick.
 */
package com.gq.hp.downloadlib.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gq.hp.downloadlib.R;

import java.util.ArrayList;

public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.RecommendVH> {

    private Context mContext;
    private ArrayList<String> mGameIds;
    private ItemClick itemClick;

    public RecommendAdapter(Context context, ArrayList<String> gameIds) {
        mContext = context;
        mGameIds = gameIds;
    }


    @NonNull
    @Override
    public RecommendVH onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // attachToRoot is false because the RecyclerView attaches the row view itself.
        return new RecommendVH(inflater.inflate(R.layout.item_recommend, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecommendVH recommendVH, int position) {

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        return mGameIds == null ? 0 : mGameIds.size();
    }

    class RecommendVH extends RecyclerView.ViewHolder {

        private ImageView pic;
        private TextView name;
        private TextView num;

        public RecommendVH(@NonNull View itemView) {
            super(itemView);
            pic = itemView.findViewById(R.id.item_recommend_pic);
            name = itemView.findViewById(R.id.item_recommend_name);
            num = itemView.findViewById(R.id.item_recommend_num);
        }
    }

    public void setItemClick(ItemClick itemClick) {
        this.itemClick = itemClick;
    }


    /**
     * Callback that receives the game id of a tapped row.
     */
    public interface ItemClick {
        public void onClick(String gameId);
    }

}
