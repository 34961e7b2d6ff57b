/*
 * Feeds profile-style info rows from InfoListFruit, with a cached view holder per row. Each row
 * shows a title and an arrow icon, plus either a bitmap or a text value in the same slot, chosen
 * by the item's hidden flag.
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

public class InfoListAdapter extends BaseAdapter {

    /**
     * The caller's list, held by reference, so later changes show after notifyDataSetChanged.
     */
    private List<InfoListFruit> mList;
    private LayoutInflater mInflater;

    public InfoListAdapter(Context context, List<InfoListFruit> data) {
        mList = data;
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
        InfoListViewHolder holder;
        //不为null直接使用里面的内容，加快加载速度，减少资源浪费
        if (convertView == null) {
            holder = new InfoListViewHolder();
            //否则加载布局文件
            convertView = mInflater.inflate(R.layout.mine_info_list, null);
            //对其中的控件进行初始化
            holder.imageView = (ImageView)convertView.findViewById(R.id.fruit_image);//箭头
            // Header bitmap slot; it shares its place with the value text, and only one of the two
            // is visible.
            holder.headerView = (ImageView)convertView.findViewById(R.id.header_image);//显示本地图片
            holder.title = (TextView)convertView.findViewById(R.id.fruit_name);//标题
            holder.value = (TextView)convertView.findViewById(R.id.fruit_value);//显示网络或者手机号
            //这时变量holder中已就持有了加载的布局文件中的控件，通过调用convertView的setTag方法将holder放入缓存
            convertView.setTag(holder);
        } else {
            //取得已存在的holder
            holder = (InfoListViewHolder)convertView.getTag();
        }

        //对获取的回来（从布局文件来的或者缓存中的）的holder进行赋值
        InfoListFruit fruit = mList.get(position);
        holder.title.setText(fruit.getName());
        // A hidden flag of true shows the header image and hides the value text, and false does
        // the reverse. INVISIBLE keeps both slots' space, so the row layout does not shift. The
        // Boolean is unboxed here, so a null flag throws NullPointerException.
        holder.headerView.setImageBitmap(fruit.getBitmap());//显示本地图片
        holder.headerView.setVisibility(fruit.getHiddenState() ? View.VISIBLE : View.INVISIBLE);
        holder.value.setText(fruit.getValue());
        holder.value.setVisibility(fruit.getHiddenState() ? View.INVISIBLE : View.VISIBLE);
        // The arrow icon is reset on every bind, so a recycled row never keeps the icon of an
        // earlier item.
        holder.imageView.setImageResource(fruit.getImageId());
        return convertView;
    }

    //在getView中辅助convertView的初始化和缓存作用
    public static class InfoListViewHolder {
        public ImageView imageView;
        public ImageView headerView;
        public TextView title;
        public TextView value;
        public TextView valueHidden;
    }
}
