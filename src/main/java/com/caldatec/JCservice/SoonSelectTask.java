/*
 * Sends a comma-separated list of numbers and a money amount to the server in one POST while a
 * non-cancellable progress dialog is on screen. The constructor stores the inputs, finds the bet
 * button in the root view and calls prepare, which counts the numbers, builds the dialog, shows
 * 50% and then sends. Two static flags are shared by every instance: buttonEnabled follows the bet
 * button and canSend blocks overlapping requests. Each callback branch sets canSend back to true
 * and re-enables both buttons, and the response code s picks the message shown.
 */
package com.caldatec.JCservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldatec.OkHttp.OkHttpClientManager;
import com.caldatec.OkHttp.SoonSelectJson;
import com.caldatec.R;
import com.caldatec.Tab.GlobalState;
import com.caldatec.websocket.WsApplication;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * Async soon-select task for submitting bet numbers in batches.
 */
public class SoonSelectTask {

    /**
     * Set to false on the worker thread just before posting. It also decides whether the dialog's
     * back button may finish the activity.
     */
    public static boolean canSend = true;
    /**
     * Read by sendRequest: while false, a new send only enables the dialog button and sends
     * nothing.
     */
    public static boolean buttonEnabled = true;

    private Activity activity;
    private String host, numbers, money, logs, zjzc, selectTime;
    private int classId;
    private boolean sizeLimited;
    private int numberCount;
    private int sizeFlag;
    /**
     * Used only to derive the batch count for progress. The whole numbers string still goes out in
     * a single request.
     */
    private int batchSize = 10000;
    private int remainingBatches = 1;
    private int currentBatch = 1;
    /**
     * Sent as the strarray parameter. Nothing in this class changes it from empty.
     */
    private String stringArray = "";
    private float percentPerStep;

    private Dialog dialog;
    private Button soonSelectButton;
    private Button confirmButton;
    private TextView messageView;
    private TextView percentView;
    private ProgressBar progressBar;
    private View rootView;
    private String versionName;

    /**
     * Static, set to 1001 when the dialog's back button finishes the activity.
     */
    private static int resultCode = 0;

    public SoonSelectTask(Activity activity, View rootView, String host, String numbers, String money, boolean sizeLimited, int classId, String logs, String zjzc, String selectTime) {
        this.activity = activity;
        this.rootView = rootView;
        this.host = host;
        this.numbers = numbers;
        this.money = money;
        this.sizeLimited = sizeLimited;
        this.classId = classId;
        this.logs = logs;
        this.zjzc = zjzc;
        this.selectTime = selectTime;
        this.soonSelectButton = (Button) rootView.findViewById(R.id.btsoonselect);
        prepare();
    }

    /**
     * Enables the soon-select button.
     */
    public static void enableButton(Button button) {
        button.setEnabled(true);
        button.setText("下注");
        buttonEnabled = true;
    }

    /**
     * Disables the soon-select button while sending.
     */
    public static void disableButton(Button button) {
        button.setEnabled(false);
        button.setText("下注中");
        buttonEnabled = false;
    }

    /**
     * Prepares progress info and starts the async request.
     */
    private void prepare() {
        // Trailing empty pieces are dropped, so "1,2," counts 2 and "," counts 0, while "" counts
        // 1.
        numberCount = numbers.split("[,]").length;
        // Ceiling division: 25000 numbers gives 2 full batches plus 1 for the remainder, so 3.
        remainingBatches = numberCount / batchSize + (numberCount % batchSize != 0 ? 1 : 0);
        // Only reached with a count of 0, such as input made only of commas. It keeps the later
        // division by remainingBatches from failing.
        remainingBatches = (remainingBatches == 0) ? 1 : remainingBatches;
        // Integer division happens before widening, so 3 batches gives 33.0, not 33.33.
        percentPerStep = 100 / remainingBatches;
        // Must run first, because the progress views and confirmButton it creates are used by the
        // next two calls.
        buildDialog();
        showInitialProgress();
        sendRequest();
    }

    /**
     * Sends the actual soon-select HTTP request.
     */
    private void sendRequest() {
        // The dialog's button is enabled so the user can still leave, while the bet button is left
        // as it is.
        if (!buttonEnabled) {
            // an earlier send still holds the button: the dialog can at least be closed
            confirmButton.setEnabled(true);
            return;
        }
        disableButton(soonSelectButton);

        PackageInfo packageInfo = null;
        try {
            packageInfo = WsApplication.getAppContext().getPackageManager().getPackageInfo(WsApplication.getAppContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The version name read from the package manager goes to the server as the versionName
        // parameter.
        versionName = packageInfo.versionName;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Checked on the worker thread. If another request is still pending, this run
                // sends nothing and the buttons stay disabled.
                if (canSend) {
                    canSend = false;
                    // Converts the boolean to the 1/0 value sent as sizixian.
                    if (sizeLimited) {
                        sizeFlag = 1;
                    } else {
                        sizeFlag = 0;
                    }
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("post_number_money", numbers);
                    params.put("post_money", money);
                    params.put("sizixian", String.valueOf(sizeFlag));
                    params.put("lujingstat", "3");
                    params.put("selectlogsclassid", String.valueOf(classId));
                    params.put("selectnumbertotal_hidden", String.valueOf(numberCount));
                    params.put("selectlogs", logs);
                    params.put("zjzc", zjzc);
                    params.put("selecttime", selectTime);
                    params.put("strarray", stringArray);
                    params.put("versionName", versionName);
                    // The URL is built from the host given to the constructor. The parameters are
                    // posted and the parsed SoonSelectJson reaches handleResponse.
                    OkHttpClientManager.postAsyn("http://" + host + "/appindex.php?action=soonselectnumber", new OkHttpClientManager.ResultCallback<SoonSelectJson>() {
                        @Override
                        public void onResponse(SoonSelectJson object) {
                            handleResponse(object);
                        }

                        @Override
                        public void onError(Request request, Exception e) {
                            canSend = true;
                            enableButton(soonSelectButton);
                            confirmButton.setEnabled(true);
                            DialogUtils.showAlert(activity, "错误提示", "手机网络不稳定，请重新登录！");
                        }

                        public void handleResponse(SoonSelectJson response) {
                            // Order matters: 9001 and above ends with an exit alert, 8888 is
                            // success, and other values from 8001 up, such as 8500, show an error
                            // alert.
                            if (response.s > 9000) {
                                canSend = true;
                                enableButton(soonSelectButton);
                                confirmButton.setEnabled(true);
                                DialogUtils.showAlertWithExit(activity, "提示框", "" + response.m);
                            } else if (response.s == 8888) {
                                confirmButton.setEnabled(true);
                                canSend = true;
                                enableButton(soonSelectButton);
                                messageView.setText("发送号码完成！");
                                percentView.setText("100%");
                                progressBar.setProgress(100);
                                // Success, and every code that falls through to the last branch,
                                // set these two GlobalState flags to 1. The error branches leave
                                // them untouched.
                                GlobalState.setBetsChanged(1);
                                GlobalState.setDetailSource(1);
                            } else if (response.s > 8000) {
                                canSend = true;
                                enableButton(soonSelectButton);
                                confirmButton.setEnabled(true);
                                DialogUtils.showAlert(activity, "错误提示", response.m);
                            } else if (response.s == 4) {
                                canSend = true;
                                enableButton(soonSelectButton);
                                confirmButton.setEnabled(true);
                                DialogUtils.showAlert(activity, "错误提示", response.m);
                            } else {
                                // Any code not matched above, such as 200 or 5, lands here and
                                // counts one batch as done.
                                remainingBatches -= 1;
                                // Only 200 reports the number count and fills the bar. Every other
                                // code here shows the server message in an alert.
                                if (response.s == 200) {
                                    confirmButton.setEnabled(true);
                                    canSend = true;
                                    enableButton(soonSelectButton);
                                    messageView.setText("发送:" + numberCount + "个号码完成！");
                                    percentView.setText("100%");
                                    progressBar.setProgress(100);
                                } else {
                                    canSend = true;
                                    enableButton(soonSelectButton);
                                    confirmButton.setEnabled(true);
                                    DialogUtils.showAlert(activity, "错误提示", response.m);
                                }
                                GlobalState.setBetsChanged(1);
                                GlobalState.setDetailSource(1);
                            }
                        }
                    }, params);
                }
            }
        }).start();
    }

    /**
     * Updates UI to indicate the send is starting.
     */
    private void showInitialProgress() {
        progressBar.setProgress(50);
        percentView.setText("50%");
        confirmButton.setEnabled(false);
    }

    /**
     * Creates the progress dialog.
     */
    private void buildDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("发送号码");
        LayoutInflater inflater = LayoutInflater.from(activity);
        View content = inflater.inflate(R.layout.fg_soonselectpro, null);
        progressBar = (ProgressBar) content.findViewById(R.id.soonSelectProgressBar);
        messageView = (TextView) content.findViewById(R.id.soonselectmsg);
        messageView.setText("正在处理请稍等");
        percentView = (TextView) content.findViewById(R.id.baifenbi);
        // With cancelling off, back press and outside taps cannot close the dialog, so the
        // positive button is the only way out.
        builder.setCancelable(false);
        builder.setView(content);
        builder.setPositiveButton("返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The activity is finished only when no request is pending. During a send, the
                // click does not finish it.
                if (canSend) {
                    resultCode = 1001;
                    // Returns result code 1001 with a credits_use extra of 0 added to the
                    // activity's own intent.
                    activity.setResult(resultCode, activity.getIntent().putExtra("credits_use", 0));
                    activity.finish();
                    dialog.dismiss();
                }
            }
        });
        dialog = builder.create();
        dialog.show();
        // AlertDialog.getButton returns null until the dialog is shown, so show must come first.
        confirmButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
    }
}
