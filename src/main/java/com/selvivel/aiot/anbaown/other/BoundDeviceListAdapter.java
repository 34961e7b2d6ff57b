/*
 * Shows the user's bound devices as a paged list fed by onGetDevicesOk. Page 1 replaces the
 * contents, and each later page is appended only if the list already holds exactly the full pages
 * before it. After an accepted update the adapter notifies the view and publishes its list through
 * bindDevs. getView renders each device with a status dot, a display name and a status text from
 * getDescStr.
 */
package com.selvivel.aiot.anbaown.other;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvivel.aiot.R;
import com.selvivel.aiot.anbaown.bean.BindedDevicesBean;
import com.selvivel.aiot.anbaown.utils.FeiyuLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class BoundDeviceListAdapter extends BaseAdapter {
    /**
     * After page 1 or any non-empty page this points at the same list instance as the adapter, so later
     * changes to the adapter show through it.
     */
    public static List<BindedDevicesBean.DataBean> bindDevs;
    /**
     * Page length the append check relies on: every page before the last must return exactly this
     * many devices.
     */
    public final static int PAGE_SIZE = 30;
    private final List<BindedDevicesBean.DataBean> list = new ArrayList<>();

    /**
     * Number of the last page merged into the list, 0 until page 1 arrives; it is read through
     * getPageCountOfCurrentData.
     */
    private int  pageCountOfCurrentData=0;

    /**
     * Returns the adapter's own list, not a copy, so changes made through it need
     * notifyDataSetChanged before they show.
     */
    public List<BindedDevicesBean.DataBean> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_device_list_item, parent, false);
        ImageView deviceImg = convertView.findViewById(R.id.deviceImg);
        TextView deviceName = convertView.findViewById(R.id.deviceName);
        TextView stateDesc = convertView.findViewById(R.id.stateDesc); //状态描述
        View dot = convertView.findViewById(R.id.dot_status);
        BindedDevicesBean.DataBean device = list.get(position);
        // Status 1 gets the blue dot; every other status, known or not, gets the gray one.
        if (device.getStatus() == 1)
            dot.setBackgroundResource(R.drawable.dot_blue);
        else
            dot.setBackgroundResource(R.drawable.dot_gray);
        // A null or empty nickname falls back to the product name.
        String name = device.getNickName();
        if (name == null || name.equals("")) {
            name = device.getProductName();
        }
        deviceName.setText(name);

        stateDesc.setText(getDescStr(device.getStatus()));

        return convertView;
    }


    private void setProductImg(ImageView deviceImg, String photoURL) {

        new AsyncTask<Object, Object, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Object... params) {
                URL url = null;
                Bitmap bitmap = null;
                try {
                    url = new URL(photoURL);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection)url.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap == null) {
                    FeiyuLog.e("从网上加载图片失败");
                } else {

                    deviceImg.setImageBitmap(bitmap);
                }
            }
        }.execute();


    }

    public void onGetDevicesOk(BindedDevicesBean devicesBean) {
        int size = devicesBean.getData().size();
        int currentPageNo = devicesBean.getPageNo();

        // An empty page 1 means there are no devices, so the list is cleared; an empty later page
        // is ignored and what is already loaded stays.
        if (size == 0) { //请求到的数据量为0
            FeiyuLog.d("拿到0条数据");
            if (currentPageNo == 1) //如果是第一页返回的为空
            {
                list.clear();
                notifyDataSetChanged();
                bindDevs = list;
            }
            return;
        }
        //size > 0
        if (currentPageNo == 1) {  //第一页
            list.clear();
            list.addAll(devicesBean.getData());
            pageCountOfCurrentData = 1;
            FeiyuLog.d("此时list的数据数是:" + list.size());
        } else { //非第一页
            // Page n is accepted only when (n - 1) * 30 devices are present, e.g. page 3 needs
            // exactly 60. A skipped, repeated or out-of-order page is logged and dropped with no
            // change.
            if (list.size() != (currentPageNo - 1) * PAGE_SIZE) { //已拿到的数据量和某一页返回的数据量对不上
                FeiyuLog.e("已有数据的数量不对");
                return;
            }
            list.addAll(devicesBean.getData());
            pageCountOfCurrentData = currentPageNo;
        }

        notifyDataSetChanged();

        // Published only after the list is complete for this page.
        bindDevs = list;
    }

    public int getPageCountOfCurrentData() {
        return pageCountOfCurrentData;
    }

    /**
     * Maps the status codes 0, 1, 3 and 8 to text; any other code keeps the default text.
     */
    private String getDescStr(int status) {
        String desc = "未知";
        switch (status) {
            case 0:
                desc = "未激活";
                break;
            case 1:
                desc = "在线";
                break;
            case 3:
                desc = "离线";
                break;
            case 8:
                desc = "禁用";
                break;
        }
        return desc;
    }

}
