/*
 * Feeds a list of menu rows, each an icon and a title from CenterListFruit. A view holder kept in
 * each row's tag lets recycled rows skip the findViewById lookups. The public hasUnreadNews flag
 * controls the red point on the third row, the one at position 2.
 */
package com.selvivel.aiot.anbaown.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvivel.aiot.R;

import java.util.List;

public class CenterListAdapter extends BaseAdapter {
    private List<CenterListFruit> mList;
    private LayoutInflater mInflater;
    /**
     * This is read only in getView, so after changing it the caller must call notifyDataSetChanged
     * for the visible rows to update.
     */
    public boolean hasUnreadNews = false;
    //用构造函数对适配器进行外观上的构造
    public CenterListAdapter(Context context, List<CenterListFruit> data) {
        // Keeps the caller's list itself, so adding or removing items there changes what getCount
        // and getView see; the view picks this up after notifyDataSetChanged.
        mList = data;
        //因为mInflater没有被初始化
        mInflater = LayoutInflater.from(context);

    }
    //获取列表的长度，就是记录的个数
    @Override
    public int getCount() {
        return mList.size();
    }
    //获取列表某一项的内容，这里的position就是重用getView方法的position参数
    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }
    //获取列表某一项的id，这里的position就是重用getView方法的position参数
    @Override
    public long getItemId(int position) {
        return position;
    }
    //返回视图，这里使用的是getView(int, View, ViewGroup)传入了一个View类型的变量covertView，这是一种优化策略
    //在android中如果初始的布局里面有很多fruit_item实例，如果不使用这种优化策略，就得每次都要重新加载布局文件
    //很明显，这是非常耗时的，这种使用covertView的方法会对协商进行判断，如果converitView是null再去加载，如果不是null直接使用
    //可以大幅度提升加载速度并节约资源
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CenterListViewHolder holder;
        //不为null直接使用里面的内容，加快加载速度，减少资源浪费
        if (convertView == null) {
            holder = new CenterListViewHolder();
            //否则加载布局文件
            convertView = mInflater.inflate(R.layout.mine_center_list, parent, false);
            //对其中的控件进行初始化
            holder.imageView = (ImageView)convertView.findViewById(R.id.fruit_image);
            holder.title = (TextView)convertView.findViewById(R.id.fruit_name);
            holder.red_point = (ImageView)convertView.findViewById(R.id.red_point);
            //这时变量holder中已就持有了加载的布局文件中的控件，通过调用convertView的setTag方法将holder放入缓存
            convertView.setTag(holder);
        } else {
            //取得已存在的holder
            holder = (CenterListViewHolder)convertView.getTag();
        }

        //对获取的回来（从布局文件来的或者缓存中的）的holder进行赋值
        CenterListFruit fruit = mList.get(position);
        // Icon and title are set on every bind, which overwrites whatever a recycled row showed
        // before.
        holder.imageView.setImageResource(fruit.getImageId());
        holder.title.setText(fruit.getName());


        // Only row 2 may show its red point; every other row hides it, also on a recycled view.
        if (position == 2 && hasUnreadNews) {
            holder.red_point.setVisibility(View.VISIBLE);
        } else {
            holder.red_point.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }
    //在getView中辅助convertView的初始化和缓存作用
    public static class CenterListViewHolder {
        /**
         * Child views of one row, looked up once when the row is inflated.
         */
        public ImageView imageView;
        public TextView title;
        public ImageView red_point;
    }
}
