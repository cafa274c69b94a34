/*
 * Problem-report dialog that lets the user pick one of six fixed problems for the current channel
 * and send the report to the feedback server. setChannel supplies the channel and path index that
 * each report carries and shows the problem list; picking an item, or calling send, switches to
 * the loading view and posts the report. The HTTP callback sends 1 or 0 to resultHandler, which
 * passes the outcome to the activity's UI thread to show the success or failure view, and the OK
 * button closes the dialog.
 */
package com.lanvelor.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.util.ActivityUtil;
import app.util.MacAddressUtil;
import app.util.AppConfig;
import app.util.AppInfoUtil;
import app.common.util.CryptoUtil;
import app.common.util.HttpRequest;

import com.lanvelor.adapter.FeedbackAdapter;
import com.lanvelor.model.FeedbackInfo;
import com.lanvelor.model.LiveChannelInfo;
import com.fun.tv.go.south.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class FeedbackDialog extends BaseDialog {

    private ListView problemList;
    /**
     * Filled once in the constructor; each entry sits at the position one below its id, which send
     * relies on to turn an id into a position.
     */
    private List<FeedbackInfo> problems;
    private FeedbackAdapter problemAdapter;

    private LiveChannelInfo channel;
    /**
     * Path index taken from setChannel and sent in the report as a string.
     */
    private int pathPos;

    private LinearLayout loadingView;
    private LinearLayout feedbackListView;
    private LinearLayout commitResultView;
    private ImageView resultIcon;
    private TextView resultText;

    public FeedbackDialog(Context context) {
        super(context, -1);

        setContentView(R.layout.dialog_user_feedback);

        problemList = findViewById(R.id.problemList);

        // initProblems reads context, which BaseDialog has already stored, and it must run before
        // the adapter is created from the list.
        initProblems();

        problemAdapter = new FeedbackAdapter(context, problems);
        problemList.setAdapter(problemAdapter);
        problemAdapter.setFeedbacks(problems);
        problemList.setOnItemClickListener(this::onProblemSelected);

        loadingView = findViewById(R.id.loadingView);
        feedbackListView = findViewById(R.id.feedbackListView);
        commitResultView = findViewById(R.id.commitResultView);
        resultText = findViewById(R.id.tv_result);
        resultIcon = findViewById(R.id.iv_resultIcon);

        findViewById(R.id.btn_commitOk).setOnClickListener(this::onCommitOkClick);
    }

    /**
     * Builds the report as JSON, encrypts its text with CryptoUtil and puts the result under the
     * JSONObject parameter. If any step throws, for example because channel is still null, the
     * exception is printed and the request is still posted without that parameter.
     */
    private void sendFeedback(int pid) {
        AjaxParams params = new AjaxParams();

        JSONObject jsonObject = new JSONObject();

        try {
            // Ids are sent as strings; problem 3 goes out as "3".
            jsonObject.put("exceptionId", pid + "");
            jsonObject.put("programId", channel.getSeq());
            jsonObject.put("programType", "1");
            jsonObject.put("programName", channel.getDname());
            jsonObject.put("appName", context.getResources().getString(R.string.app_name));
            jsonObject.put("appVersion", "202403071800");
            jsonObject.put("boxModel", Build.MODEL);
            jsonObject.put("mac", MacAddressUtil.getEth0Mac());
            jsonObject.put("pathPos", String.valueOf(pathPos));

            String key = "YOUR_ENCRYPTION_KEY";

            String content = CryptoUtil.getInstance().encrypt(jsonObject.toString(), key);

            params.put("JSONObject", content);

        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpRequest httpRequest = new HttpRequest();

        // The result view shows what the request gave: 1 for an answer, 0 for a failure.
        httpRequest.post(AppConfig.FEEDBACK_URL, params, new HttpRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // Any response counts as success; the body is not examined.
                resultHandler.sendEmptyMessage(1);
            }

            @Override
            public void onFailure(String message) {
                resultHandler.sendEmptyMessage(0);
            }
        });
    }

    private void initProblems() {
        // Ids 1 to 6 are paired in order with the strings set6 to set11.
        problems = new ArrayList<FeedbackInfo>();
        problems.add(new FeedbackInfo(1, context.getResources().getString(R.string.set6)));
        problems.add(new FeedbackInfo(2, context.getResources().getString(R.string.set7)));
        problems.add(new FeedbackInfo(3, context.getResources().getString(R.string.set8)));
        problems.add(new FeedbackInfo(4, context.getResources().getString(R.string.set9)));
        problems.add(new FeedbackInfo(5, context.getResources().getString(R.string.set10)));
        problems.add(new FeedbackInfo(6, context.getResources().getString(R.string.set11)));
    }

    /**
     * Only position is read, so send can pass null for the other arguments; the loading view stays
     * up until resultHandler reports back.
     */
    private void onProblemSelected(AdapterView parent, View view, int position, long id) {
        loadingView.setVisibility(View.VISIBLE);
        feedbackListView.setVisibility(View.GONE);
        commitResultView.setVisibility(View.GONE);

        // position indexes problems directly, so position 2 sends id 3.
        sendFeedback(problems.get(position).getId());
    }

    private void onCommitOkClick(View view) {
        if (isShowing()) {
            // The overridden dismiss below also clears any result messages still queued.
            dismiss();
        }
    }

    /**
     * Changes views, so it has to run on the UI thread; postResult makes sure of that.
     */
    private void showResult(boolean success) {
        loadingView.setVisibility(View.GONE);
        feedbackListView.setVisibility(View.GONE);
        commitResultView.setVisibility(View.VISIBLE);

        if (success) {
            resultText.setText(context.getResources().getString(R.string.commit_problem_success));
            resultIcon.setImageResource(R.drawable.feedback_success);
        } else {
            resultText.setText(context.getResources().getString(R.string.commit_problem_failed));
            resultIcon.setImageResource(R.drawable.feedback_failed);
        }
    }

    private void postResult(boolean success) {
        // ActivityUtil finds the hosting Activity from context; when none is found or it is
        // finishing, the result is dropped and the loading view stays.
        Activity activity = ActivityUtil.getActivity(context);

        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(() -> {showResult(success);});
        }
    }

    @SuppressLint("HandlerLeak")
    private final Handler resultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // 1 shows the success view, 0 the failure view.
            postResult(msg.what == 1);
        }
    };

    @Override
    public void dismiss() {
        // The window closes first, then result messages already in the queue are removed so they
        // do not switch views on the closed dialog.
        super.dismiss();

        if (resultHandler != null) {
            resultHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Sends problem {@code problemId} (1 to 6, numbered as in the list) chosen elsewhere, e.g. in
     * the F6 chooser, for the channel and path, with the same progress and result views.
     */
    public void send(LiveChannelInfo info, int pos, int problemId) {
        setChannel(info, pos);
        // Subtracting 1 turns an id into a list position, so id 4 gives position 3; an id outside
        // 1 to 6 makes problems.get throw.
        onProblemSelected(null, null, problemId - 1, 0);
    }

    /**
     * Stores the channel and the path index, then shows the dialog at its problem list. A null
     * info leaves the dialog hidden and the previous channel in place.
     */
    public void setChannel(LiveChannelInfo info, int pos) {
        if (info != null) {
            this.channel = info;
            this.pathPos = pos;
            loadingView.setVisibility(View.GONE);
            feedbackListView.setVisibility(View.VISIBLE);
            commitResultView.setVisibility(View.GONE);

            show();
        }
    }
}
