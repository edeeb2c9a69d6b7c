/*
 * Shows a RecyclerView grid of local or remote images, optionally followed by one extra "add"
 * cell. The item count and the view type both come from the mediaList size, maxSelectable and
 * showAddButton, and the add cell is the slot right after the last photo. Clicks on the add cell
 * and on a photo's delete area both go to the one OnAddPicClickListener, told apart by a type
 * code. Taps on a whole cell go to the optional OnItemClickListener.
 */
package psy.brian.com.psychologist.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.image.ImageLoader;

public class PhotoGridAdapter extends RecyclerView.Adapter<PhotoGridAdapter.PhotoViewHolder> {

    public final int TYPE_ADD = 1;
    public final int TYPE_PHOTO = 2;

    private List<LocalMedia> mediaList = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Once mediaList holds this many items, the add cell is dropped from the count.
     */
    private int maxSelectable = 9;
    private int addIconRes = R.drawable.ic_photo_add;
    private OnAddPicClickListener addPicListener;
    protected OnItemClickListener itemClickListener;

    /**
     * Both flags are read only at count and bind time, so after changing them the caller must
     * notify the adapter to redraw cells already shown.
     */
    boolean showAddButton = true;

    // 是否显示删除按钮
    boolean showDelete = true;

    public PhotoGridAdapter(Context ctx, OnAddPicClickListener listener) {
        this.inflater = LayoutInflater.from(ctx);
        this.addPicListener = listener;
    }

    public void setAddIconRes(int iconRes){
        addIconRes = iconRes;
    }

    public void setShowAddButton(boolean show){
        showAddButton = show;
    }

    public void setShowDelete(boolean show){
        showDelete = show;
    }

    public void setMaxSelectable(int maxSelectable){
        this.maxSelectable = maxSelectable;
    }

    /**
     * The list is kept by reference and getMediaList returns this same object. The caller must
     * notify the adapter after replacing it.
     */
    public void setMediaList(List<LocalMedia> mediaList){
        this.mediaList = mediaList;
    }

    @Override
    public int getItemCount() {
        // The add cell exists only while there is room and it is enabled. For example, 3 photos
        // with a maximum of 9 give 4 items with the add cell at position 3, while 9 photos give 9
        // items and no add cell.
        if(mediaList.size() < maxSelectable){
            return showAddButton ? mediaList.size() + 1 : mediaList.size();
        }
        else{
            return mediaList.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The slot equal to mediaList.size() is the one after the last photo. With showAddButton
        // off that slot lies past the count, so no cell is ever typed as add.
        if(isAddPosition(position) && showAddButton){
            return TYPE_ADD;
        }
        return TYPE_PHOTO;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.grid_image_item, parent, false);
        final PhotoViewHolder holder = new PhotoViewHolder(view);
        // The listener is attached only when a holder is created, so setItemClickListener must be
        // called before the grid creates holders. Holders made earlier never report item clicks.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, so the index stays correct after
                    // items move.
                    itemClickListener.onItemClick(holder.getAdapterPosition(), v);
                }
            });
        }
        return holder;
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        LinearLayout deleteLayout;

        public PhotoViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.fiv);
            deleteLayout = (LinearLayout) view.findViewById(R.id.ll_del);
        }
    }

    /**
     * 是否添加按扭位置
     * @param position
     * @return
     */
    private boolean isAddPosition(int position){
        // Both branches give mediaList.size(), so the add slot index equals the number of photos.
        int index = mediaList.size() == 0 ? 0 : mediaList.size();
        return position == index;
    }

    @Override
    public void onBindViewHolder(final PhotoViewHolder holder, final int position) {
        final int viewType = getItemViewType(position);
        if (viewType == TYPE_ADD) {
            if(showAddButton) {
                holder.image.setImageResource(addIconRes);
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Type 0 tells the listener to add, with the add cell's current position.
                        addPicListener.onAddPicClick(0, holder.getAdapterPosition());
                    }
                });
            }
            // The add cell never shows the delete area, whatever the layout's default is.
            holder.deleteLayout.setVisibility(View.INVISIBLE);
        }
        else {
            if(showDelete)
                holder.deleteLayout.setVisibility(View.VISIBLE);
            else
                holder.deleteLayout.setVisibility(View.GONE);
            // Type 1 tells the listener to delete. This listener is bound even when showDelete has
            // hidden the area.
            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addPicListener.onAddPicClick(1, holder.getAdapterPosition());
                }
            });

            LocalMedia media = mediaList.get(position);
            String path = media.getPath();
            boolean http = PictureMimeType.isHttp(path);
            Uri uri = http ? Uri.parse(path) : Uri.fromFile(new File(path));
            // Gray is passed for both of the colour arguments.
            ImageLoader.getInstance().display(holder.itemView.getContext(), holder.image, uri, true, true,R.color.gray,R.color.gray);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * 添加或删除图片
     */
    public interface OnAddPicClickListener{
        /**
         * The type is 0 for the add cell and 1 for a delete tap. The position is the adapter
         * position at the moment of the click.
         */
        void onAddPicClick(int type, int position);
    }

    public List<LocalMedia> getMediaList() {
        return mediaList;
    }
}
