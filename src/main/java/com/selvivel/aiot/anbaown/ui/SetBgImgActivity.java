/*
 * Fills a two-column grid with nine bundled backgrounds and marks the selected one with a check
 * icon. The adapter owns the selected index, seeded from the stored "bg_number" (0 when absent).
 * Tapping an image moves the selection and rebinds the grid, and the save button stores the index,
 * posts the event, shows a toast and closes the screen.
 */
package com.selvivel.aiot.anbaown.ui;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvivel.aiot.R;
import com.selvivel.aiot.anbaown.customview.CustomTitleBar;
import com.selvivel.aiot.anbaown.utils.Message;
import com.selvivel.aiot.anbaown.utils.OnSingleClickListener;
import com.selvivel.aiot.anbaown.utils.ToastUtil;
import com.selvivel.aiot.utils.NiceEffects;
import com.selvivel.aiot.utils.SPUtil;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Lets the user pick one of nine backgrounds. The choice is saved under "bg_number" and announced
 * with BG_HAS_SAVED.
 */
public class SetBgImgActivity extends BaseActivity {

    private CustomTitleBar titlebar;
    private RecyclerView list;
    private TextView save;
    /**
     * Created at field init so initView can fill its list before attaching it to the RecyclerView.
     */
    MyRecycleViewAdapter adapter = new MyRecycleViewAdapter();

    @Override
    protected void initView() {
        super.initView();
        titlebar = (CustomTitleBar) findViewById(R.id.titlebar);
        list = (RecyclerView) findViewById(R.id.list);
        save = (TextView) findViewById(R.id.save);
        titlebar.setLeftIconOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
                NiceEffects.goAnim(aContext);
            }
        });

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        list.setLayoutManager(gridLayoutManager);

        // List order defines the stored number: maintheme01 is 0, maintheme09 is 8.
        adapter.itemBeanList.add(new ItemBean(R.drawable.maintheme01));
        adapter.itemBeanList.add(new ItemBean(R.drawable.maintheme02));
        adapter.itemBeanList.add(new ItemBean(R.drawable.maintheme03));
        adapter.itemBeanList.add(new ItemBean(R.drawable.maintheme04));
        adapter.itemBeanList.add(new ItemBean(R.drawable.maintheme05));
        adapter.itemBeanList.add(new ItemBean(R.drawable.maintheme06));
        adapter.itemBeanList.add(new ItemBean(R.drawable.maintheme07));
        adapter.itemBeanList.add(new ItemBean(R.drawable.maintheme08));
        adapter.itemBeanList.add(new ItemBean(R.drawable.maintheme09));
        int savedIndex = SPUtil.getIns().getInt("bg_number", 0);
        // Set before setAdapter so the first bind already checks the stored item.
        adapter.setSelectedIndex(savedIndex);

        list.setAdapter(adapter);
        // commit writes synchronously, so the new index is stored before the event is posted and a
        // subscriber that reads "bg_number" sees it.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //保存背景序号
                SPUtil.getIns().edit().putInt("bg_number", adapter.getSelectedIndex()).commit();
                // BG_HAS_SAVED tells subscribers the saved background has changed.
                EventBus.getDefault().post(new Message(Message.BG_HAS_SAVED,null));

                ToastUtil.show(aContext,"保存成功");
                // Closes through finishLater after the toast is shown.
                finishLater();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_bg_img;
    }

    private static class ItemBean{
        /**
         * Default is replaced by the constructor argument.
         */
        int src_id=R.drawable.maintheme01;

        public ItemBean(int src_id) {
            this.src_id = src_id;
        }
    }

    private class MyRecycleViewAdapter extends RecyclerView.Adapter<MyRecycleViewAdapter.MyHolder>{

        private List<ItemBean> itemBeanList =new ArrayList<>();
        /**
         * Not range-checked: a stored value outside 0 to 8 checks no item until the user taps one.
         */
        private int selectedIndex = 0;

        public int getSelectedIndex() {
            return selectedIndex;
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(SetBgImgActivity.this).inflate(R.layout.item_themebg, parent, false);

            return new MyHolder(inflate);
        }

        @Override
        public void onBindViewHolder(MyHolder holder, final int position) {
            ItemBean itemBean = itemBeanList.get(position);
            // Glide loads the drawable resource id into the tile.
            Glide.with(aContext).load(itemBean.src_id).into(holder.img_bg);
            // Only the item at selectedIndex gets the ok icon; every other item is reset to notok,
            // which matters because holders are reused.
            if (position == selectedIndex) {
                holder.img_check.setImageResource(R.drawable.ic_check_ok);
            } else {
                holder.img_check.setImageResource(R.drawable.ic_check_notok);
            }
            holder.img_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured at bind time; notifyDataSetChanged rebinds every item,
                    // so tapping item 3 while 0 is selected sets 3 and item 0 goes back to notok.
                    selectedIndex = position;
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Nine after initView fills the list.
            return itemBeanList.size();
        }

        class MyHolder extends RecyclerView.ViewHolder{

            ImageView img_bg;
            ImageView img_check;

            MyHolder(View itemView) {
                super(itemView);
                img_bg = itemView.findViewById(R.id.img_bg);
                this.img_check =itemView.findViewById(R.id.img_check);

            }
        }
    }
}
