package com.gq.hp.downloadlib.parentscenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

/**
 * Builds a new OSS client for every upload from short-lived STS credentials carried in the bean,
 * so nothing is cached between calls.
 */
public class OSSUtils {


    /**
     * Synchronized on the class, so two uploads never configure and start at the same time; the
     * put itself runs asynchronously and can overlap. Success is reported once the server has
     * confirmed the put, and failure from either the async failure callback or any exception
     * thrown while setting up.
     */
    public synchronized static void uploadImg(Context ctx, UploadFileBean.AliyunBean aliyunBean, Bitmap bitmap, String fileName, UploadStateInterface uploadStateInterface) {
        try {
            ClientConfiguration conf = new ClientConfiguration();
            conf.setConnectionTimeout(15 * 1000); // 连接超时，15秒
            conf.setSocketTimeout(15 * 1000); // socket超时，15秒
            conf.setMaxConcurrentRequest(5); // 最大并发请求数，5个
            conf.setMaxErrorRetry(2); // 失败后最大重试次数，2次

            OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(aliyunBean.getAccessKeyId(), aliyunBean.getAccessKeySecret(), aliyunBean.getSecurityToken());

            String endpoint = "https://" +
                    "oss" + "-" + "cn-beijing" + ".aliyuncs.com";
            OSS oss = new OSSClient(ctx, endpoint, credentialProvider, conf);


            // 构造上传请求
            PutObjectRequest put = new PutObjectRequest(aliyunBean.getBucketName(), fileName, ConvertUtils.bitmap2Bytes(bitmap, Bitmap.CompressFormat.PNG));
            //设置上传进度的回调
            put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    Log.e("PutObjecthh", "currentSize: " + currentSize + " totalSize: " + totalSize);
                }
            });

            // Completion waits for the server's answer: all bytes sent is not yet a stored object.
            oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    uploadStateInterface.complete();
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    uploadStateInterface.fail();
                }
            });
        } catch (Exception e) {
            uploadStateInterface.fail();
        }
    }

    /**
     * currentProgress is never called by uploadImg; only complete() and fail() are.
     */
    public interface UploadStateInterface {
        void currentProgress(int currentProgress);

        void complete();

        void fail();
    }
}
