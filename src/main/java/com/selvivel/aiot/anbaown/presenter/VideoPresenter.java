/*
 * Wraps the camera's cloud vision API and one panel service call: cloud recording lists, event
 * snapshots, month calendars of recorded days, and batch deletes of cloud files. Each request
 * method builds a parameter map, sends it asynchronously through the shared IoT API client from
 * FeiyuHTTP, and on a 200 response re-serialises the data object so fastjson can bind it to a
 * bean. Results go back either through a caller-supplied callback interface or as a Message posted
 * on the default EventBus, depending on the method. The two paged queries call themselves again
 * with pageStart + 1 while the server reports another page, so one call can produce several
 * callbacks.
 */
package com.selvivel.aiot.anbaown.presenter;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.selvivel.aiot.anbaown.ViewsIf;
import com.selvivel.aiot.anbaown.bean.CloudVideoListBean;
import com.selvivel.aiot.anbaown.bean.DeleteCloudVideoBean;
import com.selvivel.aiot.anbaown.bean.EventPicListBean;
import com.selvivel.aiot.anbaown.bean.EventsListBean;
import com.selvivel.aiot.anbaown.bean.TFHaveRecordVideoBean;
import com.selvivel.aiot.anbaown.utils.FeiyuHTTP;
import com.selvivel.aiot.anbaown.utils.FeiyuLog;
import com.selvivel.aiot.anbaown.utils.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoPresenter {
    /**
     * Single shared instance, created on the first getIns call; the presenter keeps no other
     * state, so every method depends only on its arguments.
     */
    private static VideoPresenter ins;

    private VideoPresenter() {

    }

    public static VideoPresenter getIns() {
        if (ins == null) ins = new VideoPresenter();
        return ins;
    }

    /**
     * @param iotId      传入Iotid，后台用来通过rpc转发到设备
     * @param beginTime  开始时间，单位秒
     * @param endTime    结束时间，单位秒
     * @param pageStart  页码
     * @param getCloudUI 接口回调
     */
    public void getCloudStoreVideoList(final String iotId, final int beginTime, final int endTime, final int pageStart, final ViewsIf.Event getCloudUI) {
        FeiyuLog.e("beginTime: " + beginTime + "endTime: " + endTime);

        //传入参数
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("iotId", iotId);
        params.put("beginTime", beginTime);
        params.put("endTime", endTime);
        // Asks the server to include a snapshot with each recording entry.
        params.put("needSnapshot", true);
        params.put("pageSize", 100); //一页展示的图片个数
        params.put("pageStart", pageStart); //当前页码

        // Each endpoint is pinned to its own API version and uses iotAuth, so the request is
        // signed with the logged-in account's IoT session.
        IoTRequest request = new IoTRequestBuilder()
                .setPath("vision/customer/record/query")
                .setApiVersion("2.1.3")
                .setAuthType("iotAuth")
                .setParams(params).build();

        // send returns at once; the callbacks below run later, so this method never returns a
        // result itself.
        FeiyuHTTP.getIoTAPIClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {

                EventBus.getDefault().post(new Message(Message.GET_CLOUD_VIDEO_LIST, null));//请求失败
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse response) {
                // Only code 200 counts as success; any other code is logged with the server
                // message and localized message before the empty message is posted.
                if (response.getCode() != 200) {
                    FeiyuLog.e("\u8bf7\u6c42\u5931\u8d25" + response.getCode() + response.getMessage() + "  " + response.getLocalizedMsg());
                    // Transport failure and non-200 both post GET_CLOUD_VIDEO_LIST with no payload, so
                    // subscribers cannot tell them apart.
                    EventBus.getDefault().post(new Message(Message.GET_CLOUD_VIDEO_LIST, null));//无数据

                } else {
                    // getData is cast to an org.json JSONObject and turned back into a string so
                    // fastjson can map it onto CloudVideoListBean.
                    JSONObject result = (JSONObject) response.getData();
                    FeiyuLog.d(result.toString());
                    //解析json数据
                    CloudVideoListBean cloudVideoListBean = JSON.parseObject(result.toString(), CloudVideoListBean.class);
                    // Example: called with pageStart 1 and the server says a next page exists, so
                    // page 1 goes to getCloudUI with isLast false and page 2 is requested with the
                    // same time range; the chain ends at the first page whose isNextValid is
                    // false, which is delivered with isLast true. The caller must append pages as
                    // they arrive.
                    if (cloudVideoListBean.isNextValid()) {
                        getCloudUI.onGetCloudStorageListOk(cloudVideoListBean, false);//返回列表数据,并告诉它不是最后一页数据
                        // The next request is sent only after this page has been handed to
                        // getCloudUI, so pages reach the UI in page order.
                        getCloudStoreVideoList(iotId, beginTime, endTime, pageStart + 1, getCloudUI);
                    } else {
                        getCloudUI.onGetCloudStorageListOk(cloudVideoListBean, true);//返回列表数据,并告诉它是最后一页数据
                    }

                }
            }
        });
    }


    //****************准备废弃
    /**
     * 根据时间范围查询抓图列表
     *
     * @param iotId
     */
    @Deprecated
    public void queryPicListByTime(final String iotId, final long startTime, final long endTime, final int pageStart) {
        // Neither the failure callback nor the success branch reaches any caller: the result is
        // only written to the log, and the method takes no callback parameter.
        FeiyuLog.e("\u6b63\u5728\u8c03\u7528\u67e5\u8be2\u6293\u56fe\u5217\u8868\u63a5\u53e3");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("iotId", iotId);
        // This endpoint names the lower bound startTime, while the record and event queries use
        // beginTime.
        params.put("startTime", startTime); //开始时间
        params.put("endTime", endTime); //结束时间
        params.put("pageSize", 100); //一页展示的图片个数
        params.put("pageStart", pageStart); //当前页码

        IoTRequest request = new IoTRequestBuilder()
                .setPath("vision/customer/picture/querybytime")
                .setApiVersion("2.1.1")
                .setAuthType("iotAuth")
                .setParams(params).build();

        FeiyuHTTP.getIoTAPIClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {

            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse response) {
                if (response.getCode() != 200) {
                    FeiyuLog.e("\u8bf7\u6c42\u5931\u8d25" + response.getCode() + response.getMessage() + "  " + response.getLocalizedMsg());

                } else {
                    JSONObject result = (JSONObject) response.getData();
                    FeiyuLog.e(result.toString());
                }
            }
        });

    }

    /**
     * 查询事件列表。注意，这里还没有获取到图片，只获取了事件id
     *
     * @param iotId
     * @param beginTime
     * @param endTime
     */
    public void queryEventsList(final String iotId, final long beginTime, final long endTime, final int pageStart, final ViewsIf.Event eventUI) {
        // Events come back without pictures, so each page is passed on to queryPicsByEvents before
        // anything reaches eventUI.
        FeiyuLog.e("\u6b63\u5728\u8c03\u7528\u67e5\u8be2\u4e8b\u4ef6\u5217\u8868\u63a5\u53e3");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("iotId", iotId);
        params.put("beginTime", beginTime); //开始时间
        params.put("endTime", endTime); //结束时间
        params.put("pageSize", 100); //一页展示的图片个数
        params.put("pageStart", pageStart); //当前页码

        IoTRequest request = new IoTRequestBuilder()
                .setPath("vision/customer/event/query")
                .setApiVersion("2.1.2")
                .setAuthType("iotAuth")
                .setParams(params).build();

        FeiyuHTTP.getIoTAPIClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {

                // Transport failure and a non-200 code both end in onGetEventsFail with no detail
                // about the cause.
                eventUI.onGetEventsFail();
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse response) {
                if (response.getCode() != 200) {
                    eventUI.onGetEventsFail();
                    FeiyuLog.e("\u8bf7\u6c42\u5931\u8d25" + response.getCode() + response.getMessage() + "  " + response.getLocalizedMsg());

                } else {
                    JSONObject result = (JSONObject) response.getData();

                    //解析json数据
                    EventsListBean eventsListBean = JSON.parseObject(result.toString(), EventsListBean.class);
                    //如果是分页查询的话还有下页的话，调用本方法进行下页查询
                    if (eventsListBean.isNextValid()) {
                        // The next page is requested before this page's pictures are fetched, and
                        // both requests then run at the same time, so onGetEventsPicsOk calls for
                        // different pages can arrive in any order.
                        queryEventsList(iotId, beginTime, endTime, pageStart + 1, eventUI);
                        // isLastPage is false here and true only at the final page below.
                        queryPicsByEvents(iotId, eventsListBean, eventUI, false);

                    } else {
                        queryPicsByEvents(iotId, eventsListBean, eventUI, true);
                    }

                }
            }
        });

    }

    /**
     * 根据事件id批量查询图片列表
     *
     * @param iotId
     * @param eventsListBean
     */
    private void queryPicsByEvents(String iotId, final EventsListBean eventsListBean, final ViewsIf.Event eventUI, final boolean isLastPage) {
        // Only the event ids are kept from the page; an empty event list still sends a request,
        // with an empty eventIds list.
        List<String> eventIds = new ArrayList<>();
        for (EventsListBean.EventListBean each :
                eventsListBean.getEventList()) {
            eventIds.add(each.getEventId());
        }

        FeiyuLog.d("\u6b63\u5728\u6839\u636e\u4e8b\u4ef6ID\u6279\u91cf\u67e5\u8be2\u56fe\u7247");
        Map<String, Object> params = new HashMap<>();
        params.put("iotId", iotId);//设备id
        // The id list goes into the map as a List, leaving its serialisation to the API client.
        params.put("eventIds", eventIds); //事件id列表

        IoTRequest request = new IoTRequestBuilder()
                .setPath("vision/customer/pic/getbyevent")
                .setApiVersion("2.1.0")
                .setAuthType("iotAuth")
                .setParams(params).build();

        FeiyuHTTP.getIoTAPIClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {

                // A failure at this picture step reports onGetEventsFail, the same call used when
                // the event list fails, so the UI cannot tell which step failed.
                eventUI.onGetEventsFail();
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse response) {
                if (response.getCode() != 200) {
                    FeiyuLog.e("\u8bf7\u6c42\u5931\u8d25" + response.getCode() + response.getMessage() + "  " + response.getLocalizedMsg());
                    eventUI.onGetEventsFail();

                } else {
                    JSONObject result = (JSONObject) response.getData();
                    FeiyuLog.e("\u6b63\u5728\u6253\u5370\u8fd4\u56de\u7684data\u4fe1\u606f");
                    FeiyuLog.e(result.toString());
                    //解析json数据
                    EventPicListBean eventPicListBean = JSON.parseObject(result.toString(), EventPicListBean.class);

                    // Only this batch's picture list is passed on; every page of events produces
                    // its own call.
                    eventUI.onGetEventsPicsOk(eventPicListBean.getPictureList());
                }
            }
        });

    }

    /**
     * 获取设备tf卡存储的视频有哪些天有
     *
     * @param iotId
     * @param month
     */
    public void getTfHasVideoDayList(final PanelDevice panel, String iotId, final String month) {

        //使用panelDevice的补充接口

        JSONObject object = new JSONObject();
        // Builds the service payload
        // {"identifier":"QueryMonthRecord","iotId":iotId,"args":{"Month":month}}, which the device
        // answers from its TF card.
        JSONObject subValue = new JSONObject();

        try {
            subValue.put("Month", month);
            object.put("identifier", "QueryMonthRecord");
            object.put("iotId", iotId);
            object.put("args", subValue);

        } catch (JSONException e) {
            FeiyuLog.e("json\u8f6c\u6362\u5f02\u5e38");
            // If the JSON cannot be built, nothing is sent and no message is posted.
            return;
        }

        panel.invokeService(object.toString(), new IPanelCallback() {
            @Override
            public void onComplete(boolean b, Object o) {

                // When invokeService reports failure, nothing is posted, so subscribers only ever
                // see successful months.
                if (b) {
                    // The callback object is cast to String and parsed as the whole device reply;
                    // only its data part is forwarded.
                    String retStr = (String) o;
                    TFHaveRecordVideoBean tfHaveRecordVideoBean = JSON.parseObject(retStr, TFHaveRecordVideoBean.class);
                    //实际上返回的硬件产生的数据
                    if (tfHaveRecordVideoBean != null) {
                        // Pairing the day data with the month string lets a MONTH_HAVE_VIDEO
                        // subscriber know which month it belongs to; getCloudHasVideoDayList posts
                        // the same type, so the message alone does not show whether the days came
                        // from the card or the cloud.
                        MonthHVBean monthHVBean = new MonthHVBean(month, tfHaveRecordVideoBean.getData());
                        //发送带着当前月份信息的数据
                        EventBus.getDefault().post(new Message(Message.MONTH_HAVE_VIDEO, monthHVBean));
                    }

                }
            }
        });


    }

    /**
     * 查询指定年月哪些天有云存储视屏
     *
     * @param iotId
     * @param month
     */
    public void getCloudHasVideoDayList(final String iotId, final String month) {

        //传入参数
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("iotId", iotId);
        params.put("month", month);

        //build request
        IoTRequest request = new IoTRequestBuilder()
                .setPath("vision/customer/monthrecord/query")
                .setApiVersion("2.0.0")
                .setAuthType("iotAuth")
                .setParams(params).build();

        // Transport failures are ignored, and so is any code other than 200: no message is posted
        // in either case.
        FeiyuHTTP.getIoTAPIClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse response) {
                if (response.getCode() != 200) {
                    return;
                }
                JSONObject result = (JSONObject) response.getData();
                // The cloud reply is parsed straight into TFHaveRecordVideoBean.DataBean, the same
                // shape as the data part of the TF card reply, so both sources can post one
                // MonthHVBean type.
                TFHaveRecordVideoBean.DataBean dataBean = JSON.parseObject(result.toString(), TFHaveRecordVideoBean.DataBean.class);
                //组装数据
                MonthHVBean monthHVBean = new MonthHVBean(month, dataBean);
                //发送带着当前月份信息的数据
                EventBus.getDefault().post(new Message(Message.MONTH_HAVE_VIDEO, monthHVBean));

            }
        });


    }

    /**
     * 删除云存储视屏
     *
     * @param iotId
     */
    public void deleteCloudVideo(String iotId, List<String> fileName, final DeleteCloudVideoUI ui) {

        //传入参数
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("iotId", iotId);
        // fileNameList carries the caller's list as given; each name identifies one cloud
        // recording for the batch delete.
        params.put("fileNameList", fileName);


        //build request
        IoTRequest request = new IoTRequestBuilder()
                .setPath("vision/customer/record/batchdelete")
                .setApiVersion("2.0.0")
                .setAuthType("iotAuth")
                .setParams(params).build();

        FeiyuHTTP.getIoTAPIClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse response) {
                if (response.getCode() != 200) {
                    return;
                }
                JSONObject result = (JSONObject) response.getData();
                DeleteCloudVideoBean deleteCloudVideoBean = JSON.parseObject(result.toString(), DeleteCloudVideoBean.class);

                // ui is told only when the server reports at least one deletion: deleting 2 of 3
                // names still counts as success, while zero deletions, a non-200 code or a
                // transport failure give no callback at all.
                if (deleteCloudVideoBean != null) {
                    if (deleteCloudVideoBean.getDeletedCount() > 0) {
                        //删除成功了
                        ui.onDeleteVideoOk();

                    }
                }
            }
        });


    }

    //回调
    public interface DeleteCloudVideoUI {
        /**
         * Called only after a delete that removed at least one file.
         */
        void onDeleteVideoOk();
    }

    /**
     * 方便赋值的类
     */
    public static class MonthHVBean {
        /**
         * The month string exactly as the caller passed it to the month query.
         */
        public String whichYearAndMonth;
        /**
         * Day data parsed from either the TF card reply or the cloud reply.
         */
        public TFHaveRecordVideoBean.DataBean dataBean;

        public MonthHVBean(String whichYearAndMonth, TFHaveRecordVideoBean.DataBean dataBean) {
            this.whichYearAndMonth = whichYearAndMonth;
            this.dataBean = dataBean;
        }
    }
}
