package com.selvivel.aiot.anbaown.utils;

import java.io.Serializable;

/**
 * Being Serializable lets an instance travel in an Intent extra or a Bundle.
 */
public class BtnStateManager implements Serializable {

    /**
     * Each of the four button state fields holds one of these values and starts as STATUS_ENABLE.
     */
    public static final int STATUS_ACTIVE = 2;
    public static final int STATUS_ENABLE = 1;

    /**
     * These are ARGB ints with alpha FF, so both colours are fully opaque.
     */
    public static final int TXT_COLOR_ACTIVE = 0XFFF62856;
    public static final int TXT_COLOR_ENABLE = 0XFF000000;




    /**
     * 拍照按钮的状态
     */
    /**
     * 录制、识别按钮的状态
     */
    /**
     * 对讲按钮的状态
     */
    /**
     * 报警按钮的状态
     */
    public int paizhao_btn_state = STATUS_ENABLE;
    public int luzhi_btn_state = STATUS_ENABLE;
    public int jianghua_btn_state = STATUS_ENABLE;
    public int baojing_btn_state = STATUS_ENABLE;
    /**
     * 播放器控制栏——播放暂停状态
     * isPlaying == true 视频播放状态
     * isPlaying == false 视频暂停状态
     */
    public boolean menus_bar_play_state_is_playing = false;
    /**
     * 播放器控制栏——声音状态控制
     * isOpen == true 声音开启状态
     * isOpen == false 声音静音状态
     */
    public boolean menus_bar_voice_state_is_on = false;
    /**
     * 播放器控制栏——画质状态控制
     * isHign == true 高清
     * isHign == false 标清
     */
    public boolean menus_bar_mp4quality_state_is_hign = true;
    /**
     * 标识码
     * 拍照状态改变
     */
    public static final int PAIZHAO_HAS_CHANGED = 0x01;
    /**
     * Each change flag is a single bit so several can be OR-ed into one mask; for example, PAIZHAO
     * | BAOJING gives 0x09.
     */
    public static final int LUZHI_HAS_CHANGED = 0x02;
    public static final int JIANGHUA_HAS_CHANGED = 0x04;
    public static final int BAOJING_HAS_CHANGED = 0x08;
    public static final int MENUSBAR_HAS_CHANGED = 0x20;

}
