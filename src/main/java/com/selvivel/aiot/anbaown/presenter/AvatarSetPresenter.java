/*
 * Uploads a user's avatar through a chain of asynchronous steps. Luban first compresses the chosen
 * image. The IoT API then returns upload credentials for the compressed size: access key, policy,
 * signature, host and dir. OkHttp posts the file as a multipart form to that host, and the
 * OpenAccount profile's avatarUrl is then set to the host-plus-dir URL. Each step starts only from
 * the previous step's success callback, and the view is read from a weak reference before every
 * notification. Failures up to and including the credential request are only logged; the view
 * hears setAvatarFail only from the form upload or the profile update.
 */
package com.selvivel.aiot.anbaown.presenter;

import android.content.Context;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.alibaba.sdk.android.openaccount.ui.OpenAccountUIService;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.selvivel.aiot.anbaown.contract.AvatarSetContract;
import com.selvivel.aiot.anbaown.utils.FeiyuHTTP;
import com.selvivel.aiot.anbaown.utils.FeiyuLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class AvatarSetPresenter implements AvatarSetContract.Presenter {

    /**
     * Held weakly, so a pending upload does not keep the screen reachable; getView returns null
     * once it has been collected.
     */
    private WeakReference<AvatarSetContract.View> viewWeakRef;
    /**
     * Needed by Luban for compression and by the OpenAccount UI service when the profile is
     * updated.
     */
    private Context context;

    public AvatarSetPresenter(Context context, WeakReference<AvatarSetContract.View> viewWeakRef) {
        this.context = context;
        this.viewWeakRef = viewWeakRef;
    }

    //获取文件的大小
    public static long getFileSize(File fi) throws Exception {
        // Size comes from FileInputStream.available(). A missing file is logged and gives 0, while
        // a failure to open the stream is thrown to the caller.
        long size = 0;
        if (fi.exists()) {
            FileInputStream fis = new FileInputStream(fi);
            size = fis.available();
            fis.close();
        } else {
            FeiyuLog.e("文件不存在!");
        }
        return size;
    }

    /**
     * Returns quietly if the file is missing or its size cannot be read. Otherwise the work
     * continues asynchronously and the method returns before any upload has happened.
     */
    @Override
    public void uploadAvatar(File file) {
        if (!file.exists()) {
            FeiyuLog.e("您要上传的头像不存在");
            return;
        }
        try {
            long size = getFileSize(file);
            FeiyuLog.e("压缩前文件的大小是:" + size);
        } catch (Exception e) {
            return;
        }
        // launch() runs the compression in the background, and the listener receives the
        // compressed file or the error. ignoreBy(100) sets Luban's threshold for leaving small
        // images uncompressed.
        Luban.with(context)
                .load(file)
                .ignoreBy(100)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() { }

                    @Override
                    public void onSuccess(File file) {
                        // Only the compressed file goes on to the upload. The original file passed
                        // to uploadAvatar is not used after this point.
                        start(file);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The view is not told about a compression error, so the screen gets no
                        // result callback.
                        FeiyuLog.e("压缩文件出错");
                    }
                }).launch();
    }

    /**
     * Step two: sends the compressed size as fileSize to get upload credentials, then posts the
     * file. An error while sizing the file stops the chain before any request is made.
     */
    private void start(final File file) {
        Map<String, Object> params = new HashMap<>();
        try {
            long size = getFileSize(file);
            FeiyuLog.d("压缩后文件的大小是:" + size);
            params.put("fileSize", size);
        } catch (Exception e) {
            FeiyuLog.e("计算文件大小时出错");
            return;
        }
        IoTRequest request = new IoTRequestBuilder()
                .setPath("living/user/avatar/upload/signature/get")
                .setApiVersion("1.0.0")
                .setAuthType("iotAuth").setParams(params).build();
        FeiyuHTTP.getIoTAPIClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                FeiyuLog.e("异常" + e.toString());
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                // A non-200 code ends the chain here with only a log line, and the view is not
                // notified.
                if (response.getCode() != 200) {
                    FeiyuLog.e("请求失败" + response.getCode() + response.getMessage());
                    return;
                }
                // All five keys must be present. If any one is missing, the JSONException aborts
                // the upload.
                JSONObject jsonObject = (JSONObject) response.getData();
                String accessKey;
                String dir;
                String host;
                String signature;
                String policy;
                try {
                   accessKey  = jsonObject.getString("accessKey");
                   dir = jsonObject.getString("dir");
                   host = jsonObject.getString("host");
                   signature = jsonObject.getString("signature");
                   policy = jsonObject.getString("policy");
                } catch (JSONException e) {
                    FeiyuLog.e("json里没有指定的key");
                    return;
                }

                FeiyuLog.d("dir: " + dir + ", host: " + host);

                // The final image URL is https plus host plus "/" plus dir. This is the same
                // object key that is sent as the "key" form field below.
                String imageNetPath = "https://" + host + "/" + dir;
                FeiyuLog.e("将来的图片路径会是:" + imageNetPath);

                // The last path segment of dir becomes the form file name. For example, dir
                // "u/1/a.png" gives "a.png", and a dir without "/" is used whole.
                String[] pathSegment = dir.split("/");
                String fileName = pathSegment[pathSegment.length - 1];

                OkHttpClient client = FeiyuHTTP.getHttpClient();
                RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), file);
                //2.2:用MultipartBody.Builder来上传多组表单
                MultipartBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("OSSAccessKeyId", accessKey)
                        .addFormDataPart("policy", policy)
                        .addFormDataPart("Signature", signature)
                        .addFormDataPart("key", dir)
                        .addFormDataPart("file", fileName, fileBody)
                        .build();
                // 2.3:构建Request对象
                Request uploadRequest = new Request.Builder()
                        .header("x-oss-forbid-overwrite","false") //如果有重名图片,允许覆盖
                        .url("https://" + host)
                        .post(requestBody)
                        .build();
                // 2.4:构建call对象
                Call call = client.newCall(uploadRequest);
                // enqueue is asynchronous, so these callbacks run on OkHttp's worker thread and
                // not on the caller's thread.
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        FeiyuLog.e("上传图片第二步异常" + e.toString());
                        if (getView() != null) { getView().setAvatarFail(); }
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is never read, so the response is closed at once. code() and
                        // message() are still available afterwards.
                        response.close();
                        // Any 2xx status counts as a successful upload and moves on to the profile
                        // update.
                        if (response.code() >= 200 && response.code() <= 299) {
                            toThirdStep(imageNetPath);
                        } else {
                            FeiyuLog.e("code:" + response.code() + "msg:" + response.message());
                            if (getView() != null) { getView().setAvatarFail(); }
                        }
                    }
                });
            }
        });
    }

    /**
     * Step three: writes the uploaded URL into the OpenAccount profile as avatarUrl. On success
     * the view receives that same URL, and on any failure code it receives setAvatarFail.
     */
    private void toThirdStep(final String imageNetPath) {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("avatarUrl", imageNetPath);
        OpenAccountUIService uiService = OpenAccountSDK.getService(OpenAccountUIService.class);
        uiService.updateProfile(context, params, new LoginCallback() {
            @Override
            public void onSuccess(OpenAccountSession session) {
                if (getView() != null) { getView().setAvatarSuccess(imageNetPath); }
            }
            @Override
            public void onFailure(int code, String msg) {
                if (getView() != null) { getView().setAvatarFail(); }
            }
        });
    }

    /**
     * May return null at any time after the view is collected, which is why every caller checks
     * the result before using it.
     */
    private AvatarSetContract.View getView() {
        return viewWeakRef.get();
    }
}
