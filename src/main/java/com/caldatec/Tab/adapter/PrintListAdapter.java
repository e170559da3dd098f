/*
 * Backs a print-preview screen. A list adapter holds order rows as eight-string lists and fills
 * the list view and header text views found in rootView. It also drives a Bluetooth receipt
 * printer through WorkService. Rows arrive from the server in two ways: refreshPrintData rebuilds
 * the views with initViews and then fills them with loadPrintTop, while handlePrintResponse
 * appends pushed rows; both pad the list with '--' placeholder rows up to minRows. Printing checks
 * Bluetooth, posts print stats to the server, and only on a 200 reply encodes the receipt from
 * buildReceipt and hands it to the worker thread. Static fields carry connection and paging state
 * between the adapter and the static PrintHandler.
 */
package com.caldatec.Tab.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldatec.R;
import com.caldatec.Bluetooth.BTthread.WorkService;
import com.caldatec.Bluetooth.BluetoothActivity;
import com.caldatec.Bluetooth.ReceiptFormatter;
import com.caldatec.JCservice.DialogUtils;
import com.caldatec.MainActivity;
import com.caldatec.OkHttp.OkHttpClientManager;
import com.caldatec.OkHttp.OkHttpClientManager.ResultCallback;
import com.caldatec.OkHttp.SoonHitJson;
import com.caldatec.Tab.BigPrint;
import com.caldatec.Tab.BigPrintJieTu;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PrintListAdapter extends BaseAdapter {
	public static int pendingPrintCount = 0;
	/**
	 * Static so that PrintHandler, which holds no adapter reference, can dismiss the wait dialog
	 * shown by connectPrinter or doPrint.
	 */
	private static ProgressDialog progressDialog = null;
	/**
	 * When true, PrintHandler shows neither the success toast nor the Bluetooth screen for the
	 * next connect result; it is reset after each connect result and on each print click.
	 */
	public static boolean connectCancelled = false;
	/**
	 * Counts rows added since the last page reset. handlePrintResponse counts it up and zeroes it
	 * once it reaches maxItemsPerPage or printCount is 1; the clear button and a successful print
	 * also zero it.
	 */
	public static int pageItemCount = 0;
	public static int printPageIndex = 0;
	private TextView printNumberText, timeText, userText, totalText, numText, countText, titleText, issueText, psText, orderIdText;
	private Button printButton, closeButton, clearButton, receiptButton, bigPrintButton;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Row 0 is the header. Every other row holds eight strings in the order number, frank, money,
	 * statsizi, stattuima, hotstat, classid, id; rows whose number is '--' are placeholders.
	 */
	private List<List<String>> rows;
	private ListView printList;
	/**
	 * printType is the simple class name of the hosting context; the values 'BigPrintJieTu' and
	 * 'BigPrint' decide which buttons and layouts updateButtons and resetPrintView show.
	 */
	private String printType, versionName, serverHost;
	/**
	 * The word inserted into the attempt-count label, set by updateButtons to the screenshot or
	 * the print wording.
	 */
	private String printLabel;
	private boolean isScreenshot;
	private ImageView backImage;
	/**
	 * Page size used for pageCount and for the pageItemCount reset; the constructor fixes it at
	 * 500.
	 */
	private int maxItemsPerPage;
	private Activity activity;
	/**
	 * totalRecords is the last count passed to updateButtons and pageCount its page count.
	 * minPageCount is the smallest page count seen. resultCode is returned when the screen closes
	 * and becomes 1 after a successful clear. itemCount counts real rows, and minRows is the row
	 * count the list is padded to.
	 */
	private int totalRecords, pageCount, minPageCount, resultCode, itemCount, minRows;
	/**
	 * minRows minus itemCount, recomputed before padding; a positive value is the number of
	 * placeholder rows needed.
	 */
	public int remainingRows;
	private LinearLayout row3Layout, row4Layout;
	/**
	 * Sent with each print request as orderpagestat: 1 when the order spans more than one page,
	 * otherwise 0.
	 */
	private int orderPageStat;
	private String deviceAddress;
	private BluetoothAdapter bluetoothAdapter;
	private String orderIds = "";
	/**
	 * buildReceipt fills these from the text views and rows, and doPrint and submitScreenshot then
	 * read them to build request parameters.
	 */
	private String orderId = "", orderRecordId = "", bsCount = "";
	private PrintHandler printHandler;
	/**
	 * Running sum of the money column, rounded to two places by DialogUtils at each step and
	 * stored as a float.
	 */
	private float totalAmount;
	/**
	 * Mirrors psText. A value above 0 makes the print button ask for confirmation before printing
	 * again.
	 */
	public int printCount;
	private String memberName;
	/**
	 * Receipt text built before the print request and written to the printer only after the server
	 * answers 200.
	 */
	private String printContent;
	private View rootView;

	// 持有Activity弱引用的静态Handler
	static class PrintHandler extends Handler {
		/**
		 * A weak reference, so a message arriving after the activity is gone does not keep it
		 * alive; handleMessage drops such messages.
		 */
		WeakReference<Activity> activityRef;

		PrintHandler(Activity activity) {
			activityRef = new WeakReference<Activity>(activity);
		}

		/**
		 * Reacts to WorkService messages. Connect results either report success or open the
		 * Bluetooth screen, and MSG_READY connects to the saved address. Write results toast
		 * success or failure, and MSG_STATE copies arg1 into the worker's state. In both result
		 * cases, arg1 of 1 means success.
		 */
		@Override
		public void handleMessage(Message msg) {
			Activity activity = activityRef.get();
			if (activity == null) {
				// the screen is gone: nothing left to tell
				return;
			}
			switch (msg.what) {
			case WorkService.MSG_CONNECT_RESULT:
				// Records the connect outcome on the shared worker thread even when the user
				// cancelled the attempt.
				WorkService.workThread.state = msg.arg1;
				// A cancelled attempt gets no toast and no settings screen; the flag is then
				// cleared for the next attempt.
				if (!connectCancelled) {
					if (msg.arg1 == 1) {
						Toast.makeText(activity, "连接成功，请再试点击打印！", Toast.LENGTH_SHORT).show();
					} else {
						openBluetoothSettings(activity);
					}
				}
				connectCancelled = false;
				if (progressDialog != null)
					progressDialog.dismiss();
				break;
			case WorkService.MSG_READY:
				// Reads the same BondSelect preference that initViews reads. With no saved device,
				// the wait dialog is simply closed.
				SharedPreferences sharedPreferences = activity.getSharedPreferences("BondSelect", Context.MODE_PRIVATE);
				String address = sharedPreferences.getString("deviceAddress", null);
				if (address != null) {
					WorkService.workThread.connect(address);
				} else {
					if (progressDialog != null)
						progressDialog.dismiss();
				}
				break;
			case WorkService.MSG_WRITE_RESULT:
				if (msg.arg1 == 1) {
					Toast.makeText(activity, "打印完成！", Toast.LENGTH_SHORT).show();
				} else {
					WorkService.workThread.state = msg.arg1;
					Toast.makeText(activity, "未知错误，无法正常打印内容！", Toast.LENGTH_SHORT).show();
				}
				break;
			case WorkService.MSG_STATE:
				WorkService.workThread.state = msg.arg1;
				break;
			}
		}
	}

	/**
	 * Sets defaults, reads the app version sent with print requests, and then calls initViews,
	 * which binds the views and installs this adapter on the list. host is the server host used in
	 * every request URL.
	 */
	public PrintListAdapter(Activity mActivity, Context mContext, String host, View rootView) {
		printCount = 0;
		this.isScreenshot = false;
		this.maxItemsPerPage = 500;
		this.totalRecords = 0;
		this.pageCount = 0;
		this.minPageCount = 0;
		this.resultCode = 0;
		this.minRows = 3;
		this.remainingRows = 0;
		this.orderPageStat = 0;
		this.deviceAddress = null;
		this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		this.orderIds = "";
		this.orderId = "";
		this.orderRecordId = "";
		this.bsCount = "";
		this.memberName = "";
		this.printContent = "";

		this.context = mContext;
		this.rootView = rootView;
		this.activity = mActivity;
		this.serverHost = host;
		this.inflater = LayoutInflater.from(this.context);
		// printType must be set before initViews runs, because initViews ends with updateButtons,
		// which branches on it.
		this.printType = DialogUtils.getContextSimpleName(mContext);

		PackageInfo packageInfo = null;
		try {
			packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		this.versionName = packageInfo.versionName;
		initViews();
	}

	/**
	 * Derives the page count from recordCount, rounding up, and chooses which buttons and extra
	 * rows are visible for the host screen. For example, 1200 records at 500 per page give 2 + 1 =
	 * 3 pages, 500 records give exactly 1, and 0 records give 0.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void updateButtons(int recordCount) {
		this.totalRecords = recordCount;
		this.pageCount = this.totalRecords / this.maxItemsPerPage + (this.totalRecords % this.maxItemsPerPage != 0 ? 1 : 0);
		// While minPageCount is 0 it takes the current count; after that it only ever falls to a
		// smaller count.
		if (this.minPageCount == 0)
			minPageCount = this.pageCount;
		if (this.minPageCount > this.pageCount)
			minPageCount = this.pageCount;
		// On the screenshot screen only the clear button stays visible, and the back arrow returns
		// resultCode under the BigPrintJieTu extra.
		if (printType.equals("BigPrintJieTu")) {
			this.printLabel = "截图";
			this.isScreenshot = true;
			this.row3Layout.setVisibility(View.VISIBLE);
			this.row4Layout.setVisibility(View.GONE);

			this.bigPrintButton.setVisibility(View.GONE);
			this.printButton.setVisibility(View.GONE);
			this.closeButton.setVisibility(View.GONE);
			this.clearButton.setVisibility(View.VISIBLE);
			this.receiptButton.setVisibility(View.GONE);
			this.backImage = (ImageView) this.rootView.findViewById(R.id.iv_back);
			this.backImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					activity.setResult(resultCode, activity.getIntent().putExtra("BigPrintJieTu", resultCode));
					activity.finish();
				}
			});
		} else {
			this.printLabel = "打印";
			this.isScreenshot = false;
			// Multi-page orders are flagged with orderPageStat 1. The BigPrint screen shows both
			// extra rows and its own print and clear buttons. Other screens hide print and clear
			// and offer the big-print and receipt buttons instead.
			if (this.pageCount > 1) {
				this.orderPageStat = 1;
				if (printType.equals("BigPrint")) {
					this.row3Layout.setVisibility(View.VISIBLE);
					this.row4Layout.setVisibility(View.VISIBLE);

					this.bigPrintButton.setVisibility(View.GONE);
					this.printButton.setVisibility(View.VISIBLE);
					this.closeButton.setVisibility(View.VISIBLE);
					this.clearButton.setVisibility(View.VISIBLE);
					this.receiptButton.setVisibility(View.GONE);
				} else {
					this.bigPrintButton.setVisibility(View.VISIBLE);
					this.printButton.setVisibility(View.GONE);
					this.clearButton.setVisibility(View.GONE);
					this.receiptButton.setVisibility(View.VISIBLE);
				}
			} else {
				// Covers a single page and the initial call with 0 records: the extra rows are
				// hidden and the normal print, clear and receipt buttons are shown.
				this.orderPageStat = 0;
				this.row3Layout.setVisibility(View.GONE);
				this.row4Layout.setVisibility(View.GONE);
				this.bigPrintButton.setVisibility(View.GONE);
				this.printButton.setVisibility(View.VISIBLE);
				this.clearButton.setVisibility(View.VISIBLE);
				this.receiptButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Re-arms the button after a print attempt. doPrint and its callbacks call this on each path
	 * that ends, so a failed request or a cancelled confirmation does not leave the button stuck.
	 */
	private void enablePrintButton() {
		this.printButton.setClickable(true);
		this.printButton.setText("打印");
	}

	/**
	 * Blocks repeat clicks while the confirmation dialog or the print request is pending.
	 */
	private void disablePrintButton() {
		this.printButton.setClickable(false);
		this.printButton.setText("打印中");
	}

	/**
	 * Rebuilds the list as just the header row, rebinds the views from rootView, zeroes the
	 * counters and shown totals, attaches the click listeners, and ends with updateButtons(0).
	 * refreshPrintData and resetPrintView call it before adding rows, so any rows held before are
	 * dropped.
	 */
	public void initViews() {
		// 获取绑定的蓝牙地址
		SharedPreferences sharedPreferences = activity.getSharedPreferences("BondSelect", Context.MODE_PRIVATE);
		deviceAddress = sharedPreferences.getString("deviceAddress", null);
		this.printList = (ListView) rootView.findViewById(R.id.LVprint);
		// The header keeps the eight-column shape of data rows. The loops that read data rows
		// start at index 1 to skip it.
		List<List<String>> rowList = new ArrayList<List<String>>();
		List<String> header = new ArrayList<String>();
		header.add("号码");
		header.add("赔率");
		header.add("金额");
		header.add("");
		header.add("0");
		header.add("0");
		header.add("0");
		header.add("0");
		rowList.add(header);
		this.rows = rowList;
		// Each call replaces the list contents with this single header row.
		this.printList.setAdapter(this);
		this.titleText = (TextView) rootView.findViewById(R.id.TVtitle);
		this.printNumberText = (TextView) rootView.findViewById(R.id.TVprintnumber);
		this.timeText = (TextView) rootView.findViewById(R.id.setTVtime);
		this.userText = (TextView) rootView.findViewById(R.id.setTVuser);
		this.numText = (TextView) rootView.findViewById(R.id.setTVnum);
		this.countText = (TextView) rootView.findViewById(R.id.setTVbishu);
		this.totalText = (TextView) rootView.findViewById(R.id.setTVallmoney);
		this.issueText = (TextView) rootView.findViewById(R.id.setTVissueno);
		this.psText = (TextView) rootView.findViewById(R.id.TVps);
		this.orderIdText = (TextView) rootView.findViewById(R.id.TVoid);
		this.row3Layout = (LinearLayout) rootView.findViewById(R.id.RLnext3);
		this.row4Layout = (LinearLayout) rootView.findViewById(R.id.RLnext4);
		this.itemCount = 0;
		this.totalAmount = 0f;
		this.timeText.setText("");
		this.numText.setText("");
		this.countText.setText("0");
		this.totalText.setText("0");
		this.closeButton = (Button) rootView.findViewById(R.id.BTprintClose);
		this.clearButton = (Button) rootView.findViewById(R.id.BTqc);
		this.receiptButton = (Button) rootView.findViewById(R.id.BTxiaopiao);
		this.printButton = (Button) rootView.findViewById(R.id.BTprint);
		this.bigPrintButton = (Button) rootView.findViewById(R.id.BTprintBig);
		this.enablePrintButton();
		this.clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the local counters at once; the list itself is reset only when
				// requestPrintStat gets a 200 reply.
				pageItemCount = 0;
				requestPrintStat();
				printNumberText.setText("(第1次" + printLabel + ")");
				psText.setText("0");
				printCount = 0;
			}
		});
		this.printButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				connectCancelled = false;
				boolean btCheckResult;
				// Printing needs both a ready WorkService and Bluetooth switched on. Otherwise
				// connectPrinter starts the service or asks to enable Bluetooth, and the user must
				// tap print again.
				if (WorkService.isReady) {
					btCheckResult = bluetoothAdapter.isEnabled();
				} else {
					btCheckResult = false;
				}
				if (btCheckResult) {
					// psText holds the server's print count, and parseInt throws if it is not a
					// number. A count above 0 means the ticket was already printed or
					// screenshotted, so the user must confirm before printing again.
					printCount = Integer.parseInt(psText.getText().toString());
					if (printCount > 0) {
						disablePrintButton();
						new AlertDialog.Builder(activity).setCancelable(false).setTitle("打印对话框").setIcon(R.drawable.delete)
								.setMessage("你已经打印或全截过该票，还要打印吗？")
								.setPositiveButton("确认", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										doPrint();
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										enablePrintButton();
									}
								}).create().show();
					} else {
						doPrint();
					}
				} else {
					connectPrinter();
				}
			}
		});
		this.receiptButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				// Opens the screenshot screen for a result with request code 0.
				intent.setClass(activity, BigPrintJieTu.class);
				activity.startActivityForResult(intent, 0);
			}
		});
		this.bigPrintButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the same readiness test as the print button; when it passes, the big-print
				// screen opens for a result with request code 0.
				boolean btCheckResult;
				if (WorkService.isReady) {
					btCheckResult = bluetoothAdapter.isEnabled();
				} else {
					btCheckResult = false;
				}
				if (btCheckResult) {
					Intent intent = new Intent();
					intent.setClass(activity, BigPrint.class);
					activity.startActivityForResult(intent, 0);
				} else {
					connectPrinter();
				}
			}
		});
		this.closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns resultCode under the BigPrint extra; it is 1 only after a clear
				// succeeded.
				activity.setResult(resultCode, activity.getIntent().putExtra("BigPrint", resultCode));
				activity.finish();
			}
		});
		this.updateButtons(0);
	}

	/**
	 * Unregisters the handler from WorkService; a later connectPrinter registers a new one.
	 */
	public void releasePrintHandler() {
		WorkService.removeHandler(printHandler);
		this.printHandler = null;
	}

	// 连接打印机
	public void connectPrinter() {
		progressDialog = ProgressDialog.show(activity, "请稍等...", "正在启动蓝牙服务...", true);
		// With Bluetooth off, the system enable dialog opens with request code 1 and the wait
		// dialog closes at once, so nothing connects in this call.
		if (!bluetoothAdapter.isEnabled()) {
			Intent enableAdapterIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			activity.startActivityForResult(enableAdapterIntent, 1);
			progressDialog.dismiss();
		} else {
			// 注册Handler
			WorkService.removeHandler(printHandler);
			// The previous handler is removed first, so this adapter keeps at most one handler
			// registered.
			printHandler = new PrintHandler(activity);
			WorkService.addHandler(printHandler);
			// The service is started only when no worker thread exists. Its MSG_READY then makes
			// the handler connect to the saved device.
			if (WorkService.workThread == null) {
				Intent startSrv = new Intent(activity, WorkService.class);
				activity.startService(startSrv);
			}
		}
	}

	/**
	 * Static so that PrintHandler can call it without an adapter. It opens BluetoothActivity with
	 * name 'BluetoothActivity' in the extras and toasts that the connection failed.
	 */
	private static void openBluetoothSettings(Activity act) {
		Intent serverIntent = new Intent(act, BluetoothActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("name", "BluetoothActivity");
		serverIntent.putExtras(bundle);
		act.startActivity(serverIntent);
		Toast.makeText(act, "连接失败，请检查是否已连接蓝牙打印机！", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Encodes the text as GBK and sends the buffer to the worker thread as CMD_WRITE, with 0 and
	 * the byte length as intpara1 and intpara2. An empty string shows an exit alert instead of
	 * writing.
	 */
	private void printText(String szMsg) {
		if (!szMsg.equals("")) {
			byte[] buffer = null;
			try {
				buffer = szMsg.getBytes("gbk");
			} catch (IOException ex) {
			}
			Bundle data = new Bundle();
			data.putByteArray("bytespara1", buffer);
			data.putInt("intpara1", 0);
			data.putInt("intpara2", buffer.length);
			WorkService.workThread.handleCmd(WorkService.CMD_WRITE, data);
			Toast.makeText(activity, "正在打印...", Toast.LENGTH_SHORT).show();
		} else {
			DialogUtils.showAlertWithExit(activity, "提示框", "无法获取小票内容，请重新打印！");
		}
	}

	/**
	 * Builds the receipt from what the views currently show, not from a server reply. It has a
	 * member-name line, a centred title with the attempt count, then time, member and number
	 * lines, a table of rows, and a footer with count, total and issue. As a side effect it
	 * refreshes orderId, orderRecordId, bsCount and orderIds, which doPrint and submitScreenshot
	 * send right after.
	 */
	public String buildReceipt() {
		this.memberName = this.context.getSharedPreferences("MemberPrint", Context.MODE_PRIVATE).getString("name", "");
		this.orderId = this.orderIdText.getText().toString();
		this.orderRecordId = this.numText.getText().toString();
		this.bsCount = this.countText.getText().toString();
		ReceiptFormatter formatter = new ReceiptFormatter();
		String whole = "" + formatter.line(this.memberName + "\n");
		whole += formatter.center(this.titleText.getText().toString() + this.printNumberText.getText().toString());

		whole += formatter.line("--------------------------------");
		whole += formatter.line("时间:" + this.timeText.getText().toString());
		whole += formatter.line("会员:" + this.userText.getText().toString());
		whole += formatter.line("编号:" + this.orderRecordId + "\n--------------------------------");

		// LinkedHashMap iterates in insertion order, so the dashed separator section comes before
		// the rows section.
		LinkedHashMap<String, List<String>> sections = new LinkedHashMap<String, List<String>>();
		sections.put("--------------------------------", new LinkedList<String>());
		List<String> lines = new LinkedList<String>();

		int length = this.rows.size();
		String spliceString = "";
		this.orderIds = "";
		// Starts at 1 to skip the header and skips placeholder rows. Each line is the number, a
		// '现' mark when column 3 is '1' or classid is 6 or 7, then '$', '1:' plus frank, '$',
		// money. For example, number 12, frank 9.5, money 10 and statsizi 1 give '12现$1:9.5$10'.
		// orderIds joins the id column with commas, such as '31,32'.
		for (int index = 1; index < length; ++index) {
			List<String> row = this.rows.get(index);
			String number = row.get(0);
			if (!number.equals("--")) {
				String frank = "1:" + row.get(1);
				String money = row.get(2);
				String isXianJin = row.get(3);
				String orderId = row.get(7);
				String classId = row.get(6);
				lines.add(number + ((isXianJin.equals("1") || classId.equals("6") || classId.equals("7")) ? "现" : "") + "$" + frank + "$" + money);
				this.orderIds = this.orderIds + spliceString + orderId;
				spliceString = ",";
			}
		}
		sections.put("", lines);
		String content2 = formatter.table(sections);
		String footer = "" + formatter.line("--------------------------------\n笔数 " + this.countText.getText().toString() + "  总金额 "
				+ this.totalText.getText().toString());
		footer += formatter.line("--------------------------------\n" + "第 " + this.issueText.getText().toString() + " 期,3天內有效!!\n");
		return whole + content2 + footer + "\n\n";
	}

	/**
	 * Works only when the printer is connected. It builds the receipt, posts print stats to
	 * memberprintstat, and writes the receipt only if the server answers 200 with printnum other
	 * than 1; printnum 1 reloads the list instead. When not connected, it connects to the saved
	 * address or opens the Bluetooth screen, and the user must tap print again.
	 */
	private void doPrint() {
		this.disablePrintButton();
		if (WorkService.workThread.isConnected()) {
			this.printContent = buildReceipt();
			Map<String, String> params = new HashMap<String, String>();
			// A positive orderId identifies the order as oid; otherwise the record number is sent
			// as orid. parseInt throws on an empty or non-numeric orderId.
			if (Integer.parseInt(this.orderId) > 0) {
				params.put("oid", this.orderId);
			} else {
				params.put("orid", this.orderRecordId);
			}
			params.put("versionName", this.versionName);
			params.put("bscount", this.bsCount);
			params.put("strid", this.orderIds);
			params.put("orderpagestat", this.orderPageStat + "");
			OkHttpClientManager.postAsyn("http://" + this.serverHost + "/appindex.php?action=memberprintstat", new ResultCallback<SoonHitJson>() {

				@Override
				public void onError(Request request, Exception e) {
					enablePrintButton();
					DialogUtils.showAlertWithExit(activity, "错误提示", "手机网络不稳定，请重新登录！" + e);
				}

				@Override
				public void onResponse(SoonHitJson response) {
					handleResponse(response);
				}

				public void handleResponse(SoonHitJson json) {
					enablePrintButton();
					// Above 9000 shows json.m and exits, 8001 to 9000 shows json.m, 200 proceeds,
					// and anything else is an unknown error. The check order matters because a
					// value such as 9500 also passes the 8000 test.
					if (json.s > 9000) {
						DialogUtils.showAlertWithExit(activity, "提示框", json.m + "");
					} else if (json.s > 8000) {
						DialogUtils.showAlert(activity, "错误提示", json.m);
					} else if (json.s == 200) {
						if (json.printnum == 1) {
							refreshPrintData();
						} else {
							// Sets printCount and psText to 1 before writing, so the next click
							// asks for confirmation. The label shows printnumber + 1; for example,
							// 2 becomes '(第3次打印)'.
							printCount = 1;
							psText.setText("1");
							printText(printContent);
							pageItemCount = 0;
							printNumberText.setText("(第" + (json.printnumber + 1) + "次打印)");
						}
					} else {
						enablePrintButton();
						DialogUtils.showAlert(activity, "错误提示", "未知错误请重新打印！");
					}
				}
			}, params);
		} else {
			if (deviceAddress != null) {
				this.enablePrintButton();
				// The connect result arrives in PrintHandler, which dismisses this dialog.
				WorkService.workThread.connect(deviceAddress);
				progressDialog = ProgressDialog.show(activity, "请稍等...", "正在连接蓝牙打印机...", true);
			} else {
				this.enablePrintButton();
				openBluetoothSettings(activity);
			}
		}
	}

	/**
	 * The screenshot counterpart of doPrint. It makes no Bluetooth check, adds doaction=jietu, and
	 * sends neither versionName nor the row ids. On a 200 reply with printnum other than 1, it
	 * downloads the receipt PDF instead of printing.
	 */
	public void submitScreenshot() {
		this.printContent = this.buildReceipt();
		Map<String, String> params = new HashMap<String, String>();
		int oid = Integer.parseInt(this.orderId);
		params.put("doaction", "jietu");
		if (oid > 0) {
			params.put("oid", this.orderId);
		} else {
			params.put("orid", this.orderRecordId);
		}
		OkHttpClientManager.postAsyn("http://" + this.serverHost + "/appindex.php?action=memberprintstat", new ResultCallback<SoonHitJson>() {

			@Override
			public void onError(Request request, Exception e) {
				DialogUtils.showAlertWithExit(activity, "错误提示", "手机网络不稳定，请重新登录！" + e);
			}

			@Override
			public void onResponse(SoonHitJson response) {
				handleResponse(response);
			}

			public void handleResponse(SoonHitJson json) {
				if (json.s > 9000) {
					DialogUtils.showAlertWithExit(activity, "提示框", json.m + "");
				} else if (json.s > 8000) {
					DialogUtils.showAlert(activity, "错误提示", json.m);
				} else if (json.s == 200) {
					if (json.printnum == 1) {
						refreshPrintData();
					} else {
						printCount = 1;
						psText.setText("1");
						downloadScreenshotPdf();
						pageItemCount = 0;
						printNumberText.setText("(第" + (json.printnumber + 1) + "次截图)");
					}
				} else {
					DialogUtils.showAlert(activity, "错误提示", "未知错误请重新截图！");
				}
			}
		}, params);
	}

	/**
	 * Downloads into the external storage root and opens the saved file from the path the callback
	 * receives.
	 */
	public void downloadScreenshotPdf() {
		OkHttpClientManager.downloadAsyn("http://" + this.serverHost + "/appindex.php?action=printrefresh&doaction=jietupdf", Environment.getExternalStorageDirectory()
				.getAbsolutePath(), new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				DialogUtils.showAlert(activity, "提示框", "手机网络不稳，无法下载数据，请重新操作！");
			}

			@Override
			public void onResponse(String path) {
				onDownloaded(path);
			}

			public void onDownloaded(String filePath) {
				openFile(filePath, activity);
				DialogUtils.showAlert(activity, "提示框", "小票下载完成");
			}
		});
	}

	public void openFile(String filePath, Activity activity) {
		activity.startActivity(buildOpenFileIntent(filePath));
	}

	public static Intent buildOpenFileIntent(String path) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "*/*");
		return intent;
	}

	/**
	 * The count includes the header and placeholder rows.
	 */
	@Override
	public int getCount() {
		return this.rows.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Column 0 of a row; '--' marks a placeholder.
	 */
	public String getRowNumber(int pos) {
		List<String> row = this.rows.get(pos);
		return row.get(0);
	}

	/**
	 * Reuses row views through ViewHolder. The layout is chosen by isScreenshot only when a view
	 * is first inflated, so recycled views keep their original layout. Colours and the size text
	 * are reset on each call because a recycled view may carry a previous row's state.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		List<String> columns = rows.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			if (this.isScreenshot) {
				convertView = inflater.inflate(R.layout.fg_ba_printtime_jietu, null);
			} else {
				convertView = inflater.inflate(R.layout.fg_ba_printtime, null);
			}
			holder.nameText = (TextView) convertView.findViewById(R.id.text1);
			holder.rateText = (TextView) convertView.findViewById(R.id.text2);
			holder.amountText = (TextView) convertView.findViewById(R.id.text3);
			holder.sizeText = (TextView) convertView.findViewById(R.id.sizitext);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.rateText.setTextColor(Color.BLACK);
		holder.nameText.setText(columns.get(0));
		holder.amountText.setText(columns.get(2));
		holder.sizeText.setText("");
		// The header row shows column 1 as is, on the orders_bg1 background with black text.
		if (position == 0) {
			holder.rateText.setText(columns.get(1));
			convertView.setBackgroundColor(this.context.getResources().getColor(R.color.orders_bg1));
			holder.nameText.setTextColor(Color.BLACK);
			holder.amountText.setTextColor(Color.BLACK);
		} else {
			// Data rows show frank as '1:' plus the value; placeholders show '--' unchanged.
			if (!(columns.get(1).equals("--"))) {
				holder.rateText.setText("1:" + columns.get(1));
			} else {
				holder.rateText.setText(columns.get(1));
			}
			convertView.setBackgroundColor(this.context.getResources().getColor(R.color.orders_bg4));
			holder.nameText.setTextColor(this.context.getResources().getColor(R.color.orders_txt1));
			holder.amountText.setTextColor(this.context.getResources().getColor(R.color.orders_txt2));
			String statSizi = columns.get(3);
			String tuimaStat = columns.get(4);
			String hotStat = columns.get(5);
			String classId = columns.get(6);
			// Uses the same '现' rule as buildReceipt: column 3 is '1' or classid is 6 or 7.
			if (statSizi.equals("1") || classId.equals("6") || classId.equals("7"))
				holder.sizeText.setText("现");
			// Switches to the orders_bg5 background when hotstat is '1' and stattuima is not '1'.
			if (!tuimaStat.equals("1") && hotStat.equals("1")) {
				convertView.setBackgroundColor(this.context.getResources().getColor(R.color.orders_bg5));
			}
		}
		return convertView;
	}

	/**
	 * Walks the rows from the end toward index 1 and removes the first row whose id column equals
	 * itemId. It subtracts that row's money from totalAmount to two places and appends one
	 * placeholder if fewer than minRows real rows remain. Non-empty time and number replace the
	 * shown values, and the count and total are redisplayed either way.
	 */
	public void removeOrderItem(int itemId, String time, String number) {
		int count = this.rows.size();
		int index = 1;
		double difference = this.totalAmount;
		// With 5 rows (a header plus 4), pos takes 4, 3, 2 and 1; index only counts the passes.
		for (int pos = count; index < count; ++index) {
			pos = pos - 1;
			List<String> row = this.rows.get(pos);
			if (row.isEmpty())
				continue;
			int rowItemId = Integer.parseInt(row.get(7));
			if (rowItemId == itemId) {
				this.itemCount = this.itemCount - 1;
				this.totalAmount = Float.parseFloat(String.valueOf(DialogUtils.subtractDouble(difference, Double.parseDouble(this.rows.get(pos).get(2)), 2)));
				removeRow(pos);
				// For example, with minRows 3 and itemCount falling from 3 to 2, remainingRows is
				// 1, so one placeholder keeps three rows under the header.
				this.remainingRows = this.minRows - this.itemCount;
				if (this.remainingRows > 0) {
					addEmptyRows(1);
				}
				break;
			}
		}
		if (!time.equals(""))
			this.timeText.setText(time);
		if (!number.equals(""))
			this.numText.setText(number);
		this.countText.setText(itemCount + "");
		this.totalText.setText(DialogUtils.floatToPlainString(this.totalAmount));
		notifyDataSetChanged();
	}

	// 请求打印状态，成功后重置打印列表
	private void requestPrintStat() {
		// A 200 reply resets the list to placeholders and sets resultCode to 1, which the close
		// and back handlers return. Above 9000 shows the message and exits; other codes change
		// nothing.
		OkHttpClientManager.getAsyn("http://" + this.serverHost + "/appindex.php?action=soonprintstat", new ResultCallback<SoonHitJson>() {

			@Override
			public void onError(Request request, Exception e) {
				DialogUtils.showAlert(activity, "提示框", "手机网络不稳，请重新操作！");
			}

			@Override
			public void onResponse(SoonHitJson response) {
				handleResponse(response);
			}

			public void handleResponse(SoonHitJson json) {
				if (json != null) {
					if (json.s > 9000) {
						DialogUtils.showAlertWithExit(activity, "提示框", json.m + "");
					} else if (json.s == 200) {
						resetPrintView();
						resultCode = 1;
					}
				} else {
					DialogUtils.showAlert(activity, "提示框", "手机网络不稳，请重新操作！");
				}
			}
		});
	}

	// 获取打印数据
	public void refreshPrintData() {
		// On a 200 reply, rebuilds the views with initViews and then fills them with loadPrintTop
		// using caizhongselect and printitem.
		OkHttpClientManager.getAsyn("http://" + this.serverHost + "/appindex.php?action=printrefresh", new ResultCallback<SoonHitJson>() {

			@Override
			public void onError(Request request, Exception e) {
				DialogUtils.showAlert(activity, "提示框", "手机网络不稳，请重新操作！");
			}

			@Override
			public void onResponse(SoonHitJson response) {
				handleResponse(response);
			}

			public void handleResponse(SoonHitJson json) {
				if (json != null) {
					if (json.s > 9000) {
						DialogUtils.showAlertWithExit(activity, "提示框", json.m + "");
					} else if (json.s == 200) {
						initViews();
						loadPrintTop(json.caizhongselect, json.printitem);
					}
				} else {
					DialogUtils.showAlert(activity, "提示框", "手机网络不稳，请重新操作！");
				}
			}
		});
	}

	/**
	 * Empties the list to the header plus minRows placeholders, then overrides the visibility that
	 * updateButtons(0) set, according to the host screen.
	 */
	private void resetPrintView() {
		this.initViews();
		this.addEmptyRows(this.minRows);
		this.notifyDataSetChanged();
		this.bigPrintButton.setVisibility(View.GONE);
		if (printType.equals("BigPrintJieTu")) {
			this.row3Layout.setVisibility(View.GONE);
		} else if (printType.equals("BigPrint")) {
			this.receiptButton.setVisibility(View.GONE);
			this.printButton.setVisibility(View.VISIBLE);
		} else {
			this.printButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Applies a pushed order; kazhuan 1 triggers a full refreshPrintData instead. Otherwise rows
	 * come from orders.p.j, or from orders.j when that is empty, and are appended after the
	 * current rows. The value top.n.get(0) feeds updateButtons when it is positive.
	 */
	public void handlePrintResponse(SoonHitJson json) {
		SoonHitJson.Orders orders = json.orders;
		SoonHitJson.PrintTop top = orders.p;
		int printnumber, rc;
		if (json.kazhuan == 1) {
			this.refreshPrintData();
		} else {
			List<SoonHitJson.Web> w = top.j;
			if (w.isEmpty()) {
				w = orders.j;
			}
			if (!w.isEmpty()) {
				printnumber = Integer.parseInt(top.n.get(0));
				rc = orders.s;
				if (this.pageCount > 1) {
					this.pageItemCount = 0;
				}
				if (printnumber > 0) {
					this.updateButtons(printnumber);
				}
				// Java binds && before ||, so the list is reset when pageItemCount is 0 and
				// printnumber is 1, or when rc is 0.
				if ((this.pageItemCount == 0) && (printnumber == 1) || (rc == 0)) {
					this.resetPrintView();
				}
				// Money is summed as a double with two-place rounding and then stored as a float;
				// for example, 12.5 + 7.25 gives 19.75.
				double initialValue = this.totalAmount;
				for (SoonHitJson.Web web : w) {
					ArrayList<String> row = new ArrayList<String>();
					row.add(web.number);
					row.add(web.frank);
					row.add(web.money);
					row.add(web.statsizi + "");
					row.add(String.valueOf(web.stattuima));
					row.add(String.valueOf(web.hotstat));
					row.add(String.valueOf(web.classid));
					row.add(String.valueOf(web.id));
					this.addRow(row);
					++this.pageItemCount;
					++this.itemCount;
					initialValue = DialogUtils.addDouble(initialValue, Double.parseDouble(web.money), 2);
				}
				this.totalAmount = Float.parseFloat(String.valueOf(initialValue));
				if (top != null) {
					this.timeText.setText(top.d);
					this.userText.setText(top.u);
					this.numText.setText(top.o);
					this.issueText.setText(top.i + "");
					this.psText.setText(top.ps + "");
					this.printCount = top.ps;
					this.orderIdText.setText(top.oid + "");
				}
				// printCount is read back from psText after the header fields are set.
				this.printCount = Integer.parseInt(this.psText.getText().toString());
				// A full page or a count of 1 starts the next page's tally from zero.
				if ((this.pageItemCount >= this.maxItemsPerPage) || (this.printCount == 1)) {
					this.pageItemCount = 0;
				}
				this.printNumberText.setText("(第" + (json.printnumber + 1) + "次" + printLabel + ")");
				this.countText.setText(itemCount + "");
				this.totalText.setText(DialogUtils.floatToPlainString(this.totalAmount));
			}
			this.notifyDataSetChanged();
		}
	}

	/**
	 * While fewer than minRows real rows exist, placeholders at the scanned positions are removed,
	 * the row is appended, and one fewer placeholder is added back. For example, with minRows 3
	 * and itemCount 0, the placeholders at 3, 2 and 1 go, the row is appended, and two
	 * placeholders follow. The caller must raise itemCount after each call, as handlePrintResponse
	 * does.
	 */
	public void addRow(List<String> row) {
		this.remainingRows = this.minRows - this.itemCount;
		if (this.remainingRows > 0) {
			int index = this.minRows;
			for (int i = 1; i <= this.minRows; ++i) {
				if (!(this.isRowFilled(index))) {
					this.removeRow(index);
					--index;
				}
			}
			--this.remainingRows;
		}
		this.rows.add(row);
		if (this.remainingRows > 0) {
			this.addEmptyRows(this.remainingRows);
		}
		this.notifyDataSetChanged();
	}

	// 绑定数据
	public void loadPrintTop(int caizhongcount, SoonHitJson.PrintTop top) {
		int rc = 0;

		List<SoonHitJson.Web> w = top.j;
		if (w != null) {
			double initialValue = this.totalAmount;
			for (SoonHitJson.Web web : w) {
				List<String> row = new ArrayList<String>();
				row.add(web.number);
				row.add(web.frank);
				row.add(web.money);
				row.add(web.statsizi + "");
				row.add(String.valueOf(web.stattuima));
				row.add(String.valueOf(web.hotstat));
				row.add(String.valueOf(web.classid));
				row.add(String.valueOf(web.id));
				this.rows.add(row);
				initialValue = DialogUtils.addDouble(initialValue, Double.parseDouble(web.money), 2);
				this.itemCount += 1;
			}
			this.totalAmount = Float.parseFloat(String.valueOf(initialValue));
		}
		if (top != null) {

			this.timeText.setText(top.d);
			this.userText.setText(top.u);
			this.numText.setText(top.o);
			this.issueText.setText(top.i + "");
			this.psText.setText(top.ps + "");
			this.printCount = top.ps;
			this.orderIdText.setText(top.oid + "");
			rc = Integer.parseInt(top.n.get(0));
			if (rc > 0) {
				this.updateButtons(rc);
			}
		}
		if (caizhongcount == 1) {
			this.titleText.setText("七星彩");
		} else if (caizhongcount == 2) {
			this.titleText.setText("排列5");
		} else {
			this.titleText.setText("");
		}
		// The attempt number comes from top.pt on the screenshot screen and from top.pn otherwise,
		// plus one; for example, pn 0 shows '(第1次打印)'.
		if (this.isScreenshot) {
			rc = top.pt;
		} else {
			rc = top.pn;
		}
		this.printNumberText.setText("(第" + (rc + 1) + "次" + printLabel + ")");
		this.countText.setText(this.itemCount + "");
		this.totalText.setText(DialogUtils.floatToPlainString(this.totalAmount));
		// Pads only while there are fewer than minRows real rows: 1 row gives 2 placeholders, and
		// 4 rows give none.
		this.remainingRows = this.minRows - this.itemCount;
		if (this.remainingRows > 0) {
			this.addEmptyRows(this.remainingRows);
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Placeholder rows hold '--' in the three text columns and '0' elsewhere. isRowFilled,
	 * buildReceipt and getView recognise them by '--'.
	 */
	private void addEmptyRows(int count) {
		for (int counter = 1; counter <= count; counter++) {
			List<String> row = new ArrayList<String>();
			row.add("--");
			row.add("--");
			row.add("--");
			row.add("0");
			row.add("0");
			row.add("0");
			row.add("0");
			row.add("0");
			this.rows.add(row);
		}
	}

	/**
	 * True for any row whose number column is not '--', including the header.
	 */
	private Boolean isRowFilled(int pos) {
		String num = this.getRowNumber(pos);
		return !(num.equals("--"));
	}

	public void removeRow(int index) {
		this.rows.remove(index);
	}

	/**
	 * Caches the four text views of a row view, so getView skips findViewById on recycled views.
	 */
	static class ViewHolder {
		private TextView nameText;
		private TextView sizeText;
		private TextView rateText;
		private TextView amountText;
	}

}
