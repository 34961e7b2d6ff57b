/*
 * Declares the callback interfaces that screens implement to receive results of cloud storage,
 * event, device, sharing, weather, payment, VIP and TmallGenie requests. Nested interfaces group
 * the callbacks by feature, and most of them pair a success method carrying the result bean with a
 * failure method carrying an error text or nothing. A caller runs a request and reports back
 * through exactly the interface it was given. The interfaces hold no state and set no call order.
 */
package com.selvivel.aiot.anbaown;

import com.selvivel.aiot.anbaown.bean.AliPaySignBean;
import com.selvivel.aiot.anbaown.bean.CloudCommodityListBean;
import com.selvivel.aiot.anbaown.bean.CloudVideoListBean;
import com.selvivel.aiot.anbaown.bean.EventPicListBean;
import com.selvivel.aiot.anbaown.bean.IsVipBean;
import com.selvivel.aiot.anbaown.bean.PaymentOrderBean;
import com.selvivel.aiot.anbaown.bean.ResSharedNoticeBean;
import com.selvivel.aiot.anbaown.bean.TMGIsbindBean;
import com.selvivel.aiot.anbaown.bean.WeChatSignBean;
import com.selvivel.aiot.anbaown.bean.WeatherBean;

import java.util.List;

public interface ViewsIf {

    interface CloudStorage {
        void onGetListOk(CloudCommodityListBean commodityList);

        void onGetListFail();
    }

    /**
     * Covers both event pictures and cloud recordings; a single implementer receives both result
     * kinds, and onGetEventsFail takes no argument, so it does not say which request failed.
     */
    interface Event {
        void onGetEventsPicsOk(List<EventPicListBean.PictureListBean> dataList);

        void onGetEventsFail();

        /**
         * hasNext tells the implementer whether another page of recordings can be requested after
         * this one.
         */
        void onGetCloudStorageListOk(CloudVideoListBean eventVideoBean, boolean hasNext);
    }

    interface ShareDevice {
        void onShareOk();

        void onShareFail(String error);
    }

    /**
     * Device groups only nested interfaces, so an implementer picks the single callback set it
     * needs.
     */
    interface Device {
        interface UnBind {
            void onUnbindSuccess();

            void onFailure(String errorMsg);
        }

        interface OnGetShareNoticeList {
            void onGetShareNoticeListOk(ResSharedNoticeBean shareNoticeList);

            void onGetShareNoticeListFail(String errorMsg);
        }

        interface OnConfirmShare {
            void onConfirmShareOk();

            void onConfirmShareFail(String errorMsg);
        }

        /**
         * Result and failure both arrive as untyped Object, so implementers must cast to whatever
         * the caller passes.
         */
        interface OnGetObjAttrs {
            void onGetAttrsOk(Object o);

            void onGetAttrsFail(Object o);
        }

        interface OnObjAttrsChanged {
            void onSetPropertiesOk();

            void onSetPropertiesFail();
        }

        interface OnSetDeviceNick {
            void onNickSetOk();

            void onNickSetFailed(String errorMsg);
        }

        interface OnNotificationSetting {
            /**
             * A single callback covers both outcomes: errorMsg carries the failure text and
             * isTurnOn the switch state the operation concerned.
             */
            void onNotificationOprateResult(String errorMsg, boolean isTurnOn);
        }
    }

    interface User {
        interface GetWeather {
            void onGetWeatherOk(WeatherBean weatherBean);
            void onGetWeatherFailed();
        }
    }

    /**
     * Implementing Payment requires only the three direct methods below; the nested PayOrder and
     * PayAgainUI are separate contracts.
     */
    interface Payment {
        interface PayOrder {
            void onGetOrdersOk(PaymentOrderBean orderList);

            void onGetOrdersFail(String failream);
        }

        /**
         * Used when retrying payment of an existing order: the implementer gets either an Alipay
         * sign string, a WeChat sign data bean, or the order id that failed.
         */
        interface PayAgainUI {
            void onPayAgainOrderInfoFail(String oriderId);
            void payAgainAliPay(String aliPaySign);
            void payAgainWechat(WeChatSignBean.DataBean resultsBean);
        }

        void onGetAliPaySignOk(AliPaySignBean aliPaySignBean);

        void onGetWeChatSignOk(WeChatSignBean weChatSignBean);
        void onfail(String errorInfo);
    }

    /**
     * Has no failure method, so implementers only ever hear of a successful result.
     */
    interface GetVipExpireTime {
        void onGetExpireTime(IsVipBean isVip);
    }

    interface TmallGenie {
        interface IsBindUI {
            /**
             * flag reports the bound state, and result carries the full response alongside it.
             */
            void isBinded(boolean flag, TMGIsbindBean result);
            void reqFailure();
        }

        interface BindUI {
            void bindOk();
            void bindFail(String errorInfo);
        }

        interface UnBindUI {
            void unBindOk();
            void unBindFail(String errorInfo);
        }
    }
}
