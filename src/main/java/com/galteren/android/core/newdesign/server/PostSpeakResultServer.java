/*
 * Uploads one speaking-practice result to the URL held in the file_upload_ip string resource.
 * onHandleIntent reads dialog, task, line, type code and score from the intent extras and the user
 * id from the "userinfo" preferences. It builds a multipart form whose fields depend on the type
 * code and posts it asynchronously with OkHttp. The callback only logs success or failure.
 */
package com.galteren.android.core.newdesign.server;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.galteren.android.core.R;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;

public class PostSpeakResultServer extends IntentService {

    /**
     * These fields hold the values of the intent currently being handled and are overwritten for
     * each request.
     */
    private long dialogId;
    private int taskId;
    private long dialogLineId;
    private int typecode;
    private double score;

    private int studyVobResult;

    public PostSpeakResultServer() {
        super("PostSpeakResultServer");
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        dialogId = intent.getLongExtra("dialogid", 0);
        taskId = intent.getIntExtra("taskId", 0);
        dialogLineId = intent.getLongExtra("dialogLineId", 0);
        typecode = intent.getIntExtra("typecode", 0);
        score = intent.getDoubleExtra("score", 0);

        // The recording is found by dialog line id in the cache's speakmode folder; for example,
        // dialogLineId 42 maps to speakmode/42.raw.spx.
        File file = new File(getCacheDir() + File.separator + "speakmode" +
                File.separator + dialogLineId + ".raw.spx");
        // The user id is 0 when none was saved.
        long uid = getSharedPreferences("userinfo", 0).getLong("userId", 0);
        RequestBody multipartBody = null;
        if (typecode == 3) {
            // Type code 3 attaches the recording and sends the score scaled by 100; for example,
            // 0.5 becomes "50.0".
            multipartBody = new MultipartBuilder().type(MultipartBuilder.FORM)
                    .addFormDataPart("userId", uid + "")
                    .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file))
                    .addFormDataPart("dialogId", dialogId + "")
                    .addFormDataPart("taskId", taskId + "")
                    .addFormDataPart("dialogLineId", dialogLineId + "")
                    .addFormDataPart("typecode", typecode + "")
                    .addFormDataPart("score",score*100 + "").build();
        } else if (typecode == 2) {
            // Defaults to 2 when the intent carries no studyVobResult extra.
            studyVobResult = intent.getIntExtra("studyVobResult",2);

            // Type code 2 sends the same ids with an empty score, the study result and an empty
            // placeholder file part.
            multipartBody = new MultipartBuilder().type(MultipartBuilder.FORM)
                    .addFormDataPart("userId", uid + "")
                    .addFormDataPart("dialogId",dialogId+"")
                    .addFormDataPart("taskId", taskId + "")
                    .addFormDataPart("dialogLineId", dialogLineId + "")
                    .addFormDataPart("typecode", typecode + "")
                    .addFormDataPart("score", "")
                    .addFormDataPart("studyVobResult", studyVobResult+"")
                    .addFormDataPart("file", "", RequestBody.create(MediaType.parse("multipart/form-data"), ""))
                    .build();
        }
        Request request = new Request.Builder().url(getString(R.string.file_upload_ip))
                .post(multipartBody)
                .build();
        OkHttpClient okhttp = new OkHttpClient();
        // enqueue returns at once and the call runs on OkHttp's own thread, so onHandleIntent can
        // return before the upload finishes.
        okhttp.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e("TAG", "上传失败" + e.getMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // isSuccessful already accepts any 2xx code; the extra check means only exactly
                // 200 is logged as success.
                if(response.isSuccessful() && response.code() == 200){
                    Log.e("TAG","上传成功");
                }else{
                    Log.e("TAG","上传失败"+response.code());
                }
            }
        });

    }
}
