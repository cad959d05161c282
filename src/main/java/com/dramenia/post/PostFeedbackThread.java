/*
 * Posts one feedback JSON object on a background thread and reports the result to the rest of the
 * app by broadcast. The constructor marks the data as sending. run() posts it only when its type
 * is "new_feedback" and parses the reply as JSON. It then updates the stored entry by feedback_id.
 * The outcome decides whether the data is marked and saved as sent or failed. Last, a
 * "postFeedbackFinished" intent carries the status and id.
 */
package com.dramenia.post;

import android.content.Context;
import android.content.Intent;

import com.dramenia.common.FeedbackHttp;
import com.dramenia.common.FeedbackJson;
import com.dramenia.common.FeedbackStore;

import org.json.JSONObject;

public class PostFeedbackThread extends Thread{
    JSONObject feedbackData;
    Context context;
    String  errorMessage;
    String  feedbackId;
    int     status;
    int     retryCount;
    static  String TAG = "PostFeedbackThread";

    public PostFeedbackThread(JSONObject feedbackData, Context context){
        // Runs on the caller's thread at construction, so the data reads as sending before run()
        // starts.
        FeedbackJson.markSending(feedbackData);
        this.feedbackData = feedbackData;
        this.context = context;
    }

    @Override
    public void run(){
        JSONObject object = null;
        String url;
        Intent i = new Intent().setAction("postFeedbackFinished");
        // Restricting the intent to this package keeps the result broadcast inside the app.
        i.setPackage(context.getPackageName());
        try {
            if ("new_feedback".equals(feedbackData.optString("type"))) {
                url = "https://feedback.whalecloud.com/feedback/feedbacks";
                String content = FeedbackHttp.post(feedbackData, url, "feedback");
                i.putExtra("type", "feedback");
                object = new JSONObject(content);
            }
        } catch (Exception e) {
            // Any network or parse failure leaves object null, and the success check below then
            // decides the outcome.
            e.printStackTrace();
            object = null;
        }

        String feedbackId = FeedbackJson.getString(feedbackData, "feedback_id");
        FeedbackStore.updateEntry(context, "feedback", feedbackId);

        String status;
        if (FeedbackJson.isSuccess(object)) {
            FeedbackJson.markSent(feedbackData);
            FeedbackStore.saveSent(context,feedbackData);
            status = "succeed";
        } else {
            FeedbackJson.markFailed(feedbackData);
            FeedbackStore.saveFailed(context,feedbackData);
            status = "fail";
        }
        // Receivers read "succeed" or "fail" from this extra.
        i.putExtra("PostFeedbackBroadcast", status);
        i.putExtra("feedback_id", feedbackId);
        context.sendBroadcast(i);
    }
}
