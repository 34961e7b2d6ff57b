/*
 * Backs a list that shows either event pictures or cloud video recordings, chosen by tfChecked.
 * getCount, getItem and getView all read the list the flag selects, so after flipping it the
 * caller must call notifyDataSetChanged. Video rows can be swiped to reveal a delete button that
 * passes the recording to OnDeleteClick, while picture rows have swiping disabled.
 */
package com.selvivel.aiot.anbaown.other;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvivel.aiot.R;
import com.selvivel.aiot.anbaown.bean.CloudVideoListBean;
import com.selvivel.aiot.anbaown.bean.EventPicListBean;
import com.bumptech.glide.Glide;
import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends BaseAdapter {
    OnDeleteClick onDeleteClick;

    /**
     * true selects picBeanList and false selects beanlist; the adapter starts in picture mode.
     */
    public boolean tfChecked = true;

    /**
     * Appends to the video list instead of replacing it; to replace the contents, clear the list
     * from getBeanlist first.
     */
    public void setNewData(List<CloudVideoListBean.RecordFileListBean> list) {
        beanlist.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnDeleteClick(OnDeleteClick onDeleteClick) {
        this.onDeleteClick = onDeleteClick;
    }

    public List<CloudVideoListBean.RecordFileListBean> getBeanlist() {
        return beanlist;
    }

    private List<CloudVideoListBean.RecordFileListBean> beanlist = new ArrayList<>();

    /**
     * Returns the live picture list, which is filled through this reference and then shown with
     * notifyDataSetChanged.
     */
    public List<EventPicListBean.PictureListBean> getPicBeanList() {
        return picBeanList;
    }

    private List<EventPicListBean.PictureListBean> picBeanList = new ArrayList<>();

    @Override
    public int getCount() {
        List tmp = tfChecked ? picBeanList : beanlist;
        return tmp.size();
    }

    @Override
    public Object getItem(int position) {
        List tmp = tfChecked ? picBeanList : beanlist;
        return tmp.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_item, parent, false);

        // The root of the row layout must be a SwipeLayout, or this cast fails.
        SwipeLayout sv = (SwipeLayout)convertView;
        View delete = sv.findViewById(R.id.delete);
        TextView occuredTime = convertView.findViewById(R.id.occured_time);
        ImageView snapImg = convertView.findViewById(R.id.snapshot);

        sv.setRightSwipeEnabled(!tfChecked); //图片时禁用删除，否则可用删除


        if (tfChecked) {//展示图片
            EventPicListBean.PictureListBean t = picBeanList.get(position);
            occuredTime.setText(t.getPictureTime());
            // Glide loads the thumbnail into the row's ImageView, scoped to the row view, on each
            // bind.
            Glide
                    .with(convertView)
                    .load(t.getThumbUrl())
                    .into(snapImg);
        } else {//展示视频

            CloudVideoListBean.RecordFileListBean t = beanlist.get(position);
            occuredTime.setText(t.getBeginTime());

            Glide
                    .with(convertView)
                    .load(t.getSnapshotUrl())
                    .into(snapImg);
            // The listener is set on each video bind and captures this row's recording, so a
            // recycled row reports the item it now shows.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onDeleteClick == null)
                        return;
                    onDeleteClick.onDeleteClick(t);
                }
            });
        }


        return convertView;
    }

    public interface OnDeleteClick {
        void onDeleteClick(CloudVideoListBean.RecordFileListBean t);
    }
}
