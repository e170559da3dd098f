/*
 * Drives a member-settings screen. The constructor wires up the name field, two mutually exclusive
 * discount checkboxes, a print-count spinner and a save button found in rootView, then makes
 * itself the ListView's adapter with a single header row and requests member data. A successful
 * GET fills those controls, stores the odds list and appends one row per member item, recording
 * each row's rebate and discount text in huishuiByRow and frankByRow under that row's list
 * position. Tapping a row's button opens a ValuePickerDialog with paired rebate/discount labels
 * from buildPickerValues, and a pick writes both maps; saveMember later joins the rebate map and
 * POSTs it with the other settings. Picker labels, the chosen fix, the open row and the selected
 * index are static, so every instance shares them.
 */
package com.caldatec.Tab.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.caldatec.JCservice.DialogUtils;
import com.caldatec.OkHttp.MemberJson;
import com.caldatec.OkHttp.OkHttpClientManager;
import com.caldatec.OkHttp.SoonHitJson;
import com.caldatec.R;
import com.caldatec.ValuePickerDialog;
import com.squareup.okhttp.Request;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会员打印
 */
public class MemberPrintAdapter extends BaseAdapter {

    private ListView listView;
    /**
     * Row 0 is the header; each data row holds id, name, minimum bet, single-bet limit, rebate,
     * discount and, at index 6, a status flag that getView parses as an int.
     */
    private List<List<String>> rows;  //数据列表
    private Activity activity;
    private String host;
    private Context context;
    private View rootView;//根视图
    private LayoutInflater inflater;
    private Spinner printSpinner;   //打印下拉框 6-24
    /**
     * Spinner choices; the selection listener maps spinner position i straight to printCounts[i]
     * because the adapter was built from this same array.
     */
    private static final String[] printCounts = {"6", "7", "8", "9", "10", "11", "12", "13", "14", "15",
            "16", "17", "18", "19", "20", "21", "22", "23", "24"};
    /**
     * Last value reported by the spinner listener, sent as printbishu on save; it stays null until
     * the spinner reports a selection.
     */
    private String printCount;
    private CheckBox frank1Box;
    private CheckBox frank2Box;
    private EditText nameEdit;
    private TextView creditsView;    //接口取值

    /**
     * Rebuilt by buildPickerValues; huishuiLabels[i] and frankLabels[i] form one pair, so picking
     * index i in either list sets both values of the row.
     */
    private static String[] huishuiLabels; //回水标签的数组
    private static String[] frankLabels; //折扣标签的数组
    /**
     * Odds entry for the row whose picker is open; buildPickerValues reads its hb, hj, fs and fj.
     */
    private static MemberJson.Fix currentFix;    //选中的赔率
    /**
     * Row whose labels are currently built; openPicker rebuilds the labels only when a different
     * row is opened.
     */
    private static int selectedRow = 0;  //选中的行数(打开弹框时)
    /**
     * Index preselected when the dialog opens; buildPickerValues sets it from the tapped button's
     * value, and each pick overwrites it.
     */
    private static int selectedIndex = 0;    //选中的下标
    /**
     * Keyed by list position, starting at 1 for the first data row, so keys match getView
     * positions; it stays null until the first successful load, which saveMember checks before
     * building its request.
     */
    private Map<Integer, String> huishuiByRow; //指定行的回水
    private Map<Integer, String> frankByRow;  //指定行的折扣
    /**
     * Odds entries in the same order as the member items, so data row n uses fixList.get(n - 1).
     */
    private List<MemberJson.Fix> fixList;  //返回的赔率数组

    private int offset = 0;
    /**
     * pickedView is the tapped button and otherView the row view holding it; the pick listener
     * uses the row to reach the companion button.
     */
    private View pickedView, otherView;    //选中的按钮与其所在行
    private ValuePickerDialog valuePicker;
    public MemberPrintAdapter(Activity activity, Context context, String host, View rootView){
        this.context = context;
        this.activity = activity;
        this.rootView = rootView;
        this.host = host;
        inflater = LayoutInflater.from(this.context);

        // prefs must be set here, before any save can run; saveMember writes the member name into
        // it.
        prefs = this.context.getSharedPreferences("MemberPrint", Context.MODE_PRIVATE);
        nameEdit = (EditText) rootView.findViewById(R.id.memberprintname);
        creditsView= (TextView)rootView.findViewById(R.id.tvmembercredits);
        frank1Box = (CheckBox)rootView.findViewById(R.id.cbmemberfrank1);
        frank2Box = (CheckBox) rootView.findViewById(R.id.cbmemberfrank2);
        //多选 点击事件
        frank1Box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            /**
             * @param isChecked  当前状态
             */
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking one box clears the other, so at most one is ticked; unchecking leaves
                // the other alone, so both can end up clear, which saves as 0.
                if(isChecked){
                    frank2Box.setChecked(!isChecked);
                }
            }
        });
        frank2Box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            /**
             * @param isChecked  当前状态
             */
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    frank1Box.setChecked(!isChecked);
                }
            }
        });


        //绑定简单下拉框
        ArrayAdapter<String> printAdapter = new ArrayAdapter<String>(this.activity,
                R.layout.simple_spinner_item , printCounts);
        //下拉显示的View
        printAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.printSpinner = (Spinner) rootView.findViewById(R.id.Spinner_printbishu);
        this.printSpinner.setAdapter(printAdapter);
        this.printSpinner.setPrompt(" 请选择 ： ");
        this.printSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            /**
             * @param position 选中的下标
             */
            @Override
            public void onItemSelected(AdapterView<?> parent , View view, int position, long id) {
                // printCount only changes through this callback, so it reflects the last position
                // the spinner reported.
                printCount = printCounts[position];
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent){
            }
        } );

        //添加click  保存
        Button saveButton = (Button) rootView.findViewById(R.id.editmember);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMember();
            }
        });


        // Runs last, after every view field is bound, because the response handler writes into
        // those views.
        loadMemberView();  //初始化listView
    }


    //改变 简单下拉框 的值
    private void selectSpinnerValue(Spinner spinner, String myString){
        // Linear search comparing each item's toString with myString; the first match is selected,
        // e.g. "9" selects position 3, and if nothing matches the current selection is kept.
        // myString must be non-null, since equals is called on it.
        SpinnerAdapter apsAdapter = spinner.getAdapter(); //得到SpinnerAdapter对象
        int k = apsAdapter.getCount();
        for(int i=0; i < k ; i++){
            if(myString.equals( apsAdapter.getItem(i).toString())){
                //默认选中myString值
                spinner.setSelection(i, true);
                break;
            }
        }
    }

    /**
     * 初始化listView
     */
    public void loadMemberView(){
        listView = (ListView) rootView.findViewById(R.id.lvmember);
        List<List<String>> dataTemp = new ArrayList<List<String>>();
        //表头
        List<String> currentList = new ArrayList<String>();
        // The header carries "0" for id and status so that the parseInt calls in getView also
        // succeed on row 0.
        currentList.add("0");    //id
        currentList.add("类别");
        currentList.add("最小下注");
        currentList.add("单注上限");
        currentList.add("回水");
        currentList.add("赔率");
        currentList.add("0");
        dataTemp.add(currentList);

        // rows now holds just the header; bindMember later appends data rows after it.
        this.rows = dataTemp;
        listView.setAdapter(this);    //绑定数据
        loadMembers(0);   //载入会员数据
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the row data; callers wanting the row read rows
        // directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        MemberViewHolder holder = null;
        final List<String> currentList = rows.get(position);
        if(convertView == null){
            holder = new MemberViewHolder();
            convertView = inflater.inflate(R.layout.fg_memberitem, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.text1);
            holder.levelView = (TextView) convertView.findViewById(R.id.text2);
            holder.priceView = (TextView) convertView.findViewById(R.id.text3);
            holder.huishuiView = (TextView) convertView.findViewById(R.id.tvhuishui);
            holder.frankView = (TextView) convertView.findViewById(R.id.tvfrank);
            holder.frankButton = (Button) convertView.findViewById(R.id.btfrank);
            holder.huishuiButton = (Button) convertView.findViewById(R.id.bthuishui);
            convertView.setTag(holder);
        } else {
            holder = (MemberViewHolder) convertView.getTag();
        }
        // Columns 0 and 6 are parsed on every bind, so every row, including the header, must hold
        // integer text there.
        final int fid = Integer.parseInt(currentList.get(0));
        final int fstat = Integer.parseInt(currentList.get(6));
        holder.nameView.setText(currentList.get(1));
        holder.levelView.setText(currentList.get(2));
        holder.priceView.setText(currentList.get(3));
        // Recycled views can move between the header and data rows, so each branch sets
        // background, visibility and text colour afresh.
        if (position == 0) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.orders_bg1));
            holder.huishuiView.setVisibility(View.VISIBLE);
            holder.frankView.setVisibility(View.VISIBLE);
            holder.huishuiButton.setVisibility(View.GONE);
            holder.frankButton.setVisibility(View.GONE);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        } else {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.ThemeColor));
            holder.huishuiView.setVisibility(View.GONE);
            holder.frankView.setVisibility(View.GONE);

            // A status of 0 shows the name in red; any other value uses the primary colour.
            if (fstat == 0) {
                holder.nameView.setTextColor(context.getResources().getColor(R.color.red));
            } else {
                holder.nameView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            }
            //加载折扣框
            if ( fid == 1 || fid == 4 ) {
                holder.huishuiButton.setVisibility(View.GONE);
                holder.frankButton.setVisibility(View.GONE);
            } else {
                holder.huishuiButton.setVisibility(View.VISIBLE);
                // The value is captured when the row is bound; the click parses it with
                // Float.parseFloat and openPicker uses it to preselect the matching entry, so the
                // map must hold numeric text.
                final String huishui = huishuiByRow.get(position);
                holder.huishuiButton.setText("" + huishui);
                // The row view is passed along so the pick listener can find this row's other
                // button.
                final View itemView = convertView;
                holder.huishuiButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        float num = Float.parseFloat(huishui);
                        openPicker(num, itemView,  v ,position);
                    }
                });
                holder.frankButton.setVisibility(View.VISIBLE);
                final String frank = frankByRow.get(position);
                holder.frankButton.setText("" + frank);
                holder.frankButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        float num = Float.parseFloat(frank);
                        openPicker(num, itemView,  v ,position);
                    }
                });
            }
        }
        return convertView;
    }

    private SharedPreferences prefs;

    /**
     * Fetches the member action; on status 200 the callback fills the form and the odds list, then
     * hands the items to bindMember.
     */
    public void loadMembers(int currentPage) {
        String url = "http://" + this.host + "/appindex.php?action=member";
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<MemberJson>() {
            @Override
            public void onResponse(MemberJson response) {
                handleMemberResponse(response);
            }

            @Override
            public void onError(Request request, Exception e) {
                DialogUtils.showAlert(activity, "提示框", "手机网络不稳，请重新操作！");
            }

            /**
             * 会员数据返回
             * @param json
             */
            public void handleMemberResponse(MemberJson json) {
                if(json != null) {
                    // Status above 9000 shows an alert that exits, 8001 to 9000 a plain alert, and
                    // 200 fills the screen; any other status does nothing.
                    if (json.s > 9000){//超值返回并退出登录
                        DialogUtils.showAlertWithExit(activity, "提示框", json.m + "");
                    } else if(json.s > 8000){//弹出框
                        DialogUtils.showAlert(activity, "提示框", json.m + "");
                    } else if (json.s == 200) {
                        //显示余额
                        creditsView.setText(json.credits);
                        //显示昵称
                        nameEdit.setText(json.xiaoshou);
                        //折扣选中
                        if(json.isfpfrankhotzhuan==1){
                            // A flag of 1 ticks the first box and any other value ticks the
                            // second; the listeners keep the other box clear.
                            frank1Box.setChecked(true);
                            frank2Box.setChecked(false);
                        }else{
                            frank1Box.setChecked(false);
                            frank2Box.setChecked(true);
                        }
                        //打印笔数
                        selectSpinnerValue(printSpinner, json.printbishu);

                        //赔率
                        fixList = json.mfix;
                        bindMember(json);   //绑定数据
                    }
                } else {
                    DialogUtils.showAlert(activity, "提示框", "无法获取数据，手机网络不稳，请重新操作！");
                }
            }
        });
    }

    static class MemberViewHolder {
        private TextView nameView;
        private TextView levelView;
        private TextView priceView;
        private TextView huishuiView;
        private TextView frankView;

        private Button huishuiButton;
        private Button frankButton;
    }


    /**
     * 保存修改
     * 传入类型 回水 笔数 折扣 昵称
     */
    private void saveMember() {
        // The name is stored locally before the request is built, so it is kept even if the POST
        // fails.
        String xiaoshou = String.valueOf(nameEdit.getText());

        SharedPreferences.Editor editor = prefs.edit(); //存储
        editor.putString("name", xiaoshou);
        editor.commit();

        //初始化
        Map<String, String> postParam = new HashMap();
        //回水字符串
        if (huishuiByRow == null) {
            // nothing loaded to save
            DialogUtils.showAlert(activity, "提示框", "手机网络不稳，请重新操作！");
            return;
        }
        // Rebates are joined for keys 1 to size in order, so they follow row order; e.g. three
        // rows with 0.05, 0.03 and 0 give "0.05|0.03|0". Discounts are not sent.
        int total = huishuiByRow.size();
        String strhuishui = "";
        String separator = "";
        for (int n = 1; n <= total; n++) {
            strhuishui += separator + huishuiByRow.get(n);
            separator = "|";
        }

        //折扣
        String isfpfrankhotzhuan;
        // Only the first checkbox decides the flag: when it is not ticked, 0 is sent whatever the
        // second box shows.
        if(frank1Box.isChecked()){
            isfpfrankhotzhuan= "1";
        }else{
            isfpfrankhotzhuan= "0";
        }
        postParam.put("editmember", "1");
        postParam.put("printbishu", this.printCount);
        postParam.put("strhuishui", strhuishui);
        postParam.put("isfpfrankhotzhuan", isfpfrankhotzhuan);
        postParam.put("xiaoshou", xiaoshou);

        //post提交
        String url = "http://" + this.host + "/appindex.php?action=member";
        OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<SoonHitJson>() {
            @Override
            public void onResponse(SoonHitJson response) {
                handleSaveResponse(response);
            }

            @Override
            public void onError(Request request, Exception e) {
                DialogUtils.showAlert(activity, "错误提示", "手机网络不稳定，请重新登录！" + e);
            }

            /**
             * 保存结果返回
             * @param json
             */
            public void handleSaveResponse(SoonHitJson json) {
                // Status above 9000 alerts and exits, 8001 to 9000 and 4 show the message as an
                // error, and any other status is shown as success.
                if(json.s > 9000){//超值返回并退出登录
                    DialogUtils.showAlertWithExit(activity, "提示框", json.m + "");
                } else if(json.s > 8000){//弹出框
                    DialogUtils.showAlert(activity, "错误提示", json.m);
                } else if (json.s == 4){//错误提示
                    DialogUtils.showAlert(activity, "错误提示", json.m );
                } else {
                    DialogUtils.showAlert(activity, "成功提示", json.m );
                }
            }
        } , postParam);

    }


    /**
     * 绑定数据到listView上
     */
    private void bindMember(MemberJson response) {
        // The maps are replaced on every call, while rows is not reset here, so data rows are
        // appended after whatever rows already holds.
        huishuiByRow = new HashMap<Integer, String>(); //清空
        frankByRow = new HashMap<Integer, String>();
        // memberitme must be non-null, since isEmpty is called on it; an empty list leaves only
        // the header and skips the refresh.
        if (!response.memberitme.isEmpty()){    //不为空，循环绑定数据
            // n tracks the list position of the row being added, starting at 1 just below the
            // header, so it matches the positions getView receives.
            int n = 1;
            for (MemberJson.MemberItme item: response.memberitme) {
                List<String> currentList = new ArrayList<String>();
                currentList.add(item.id); //id
                currentList.add(item.n);    //名称
                currentList.add(item.l);    //最小下注
                currentList.add(item.o);    //单注上限
                currentList.add(item.s); //回水
                currentList.add(item.sf);    //折扣
                // item.p lands at index 6, the status that getView uses to colour the name.
                currentList.add(item.p);
                //回水处理
                huishuiByRow.put(n, DialogUtils.floatToPlainString(Float.parseFloat(item.s)));  //存传入的值
                //折扣
                frankByRow.put(n, DialogUtils.floatToPlainString(Float.parseFloat(item.sf)));  //存传入的值

                rows.add(currentList);
                n++;
            }
            notifyDataSetChanged();    //刷新
        }
    }

    /**
     * 打开弹框
     *
     * @param rowNumber 当前的行号（行数）
     */
    private void openPicker(float purchaseOdds, View rowView, View pickView, int rowNumber) {
        // Row n reads fix n - 1 because position 0 is the header.
        currentFix = fixList.get(rowNumber-1);
        pickedView = pickView;
        otherView = rowView;

        // Labels are rebuilt only when the row changes; reopening the same row keeps the earlier
        // labels and the last picked selectedIndex.
        if(rowNumber!=selectedRow) {
            buildPickerValues(purchaseOdds);
        }
        selectedRow = rowNumber;
        // A new dialog is built on every open, preselecting selectedIndex.
        valuePicker = new ValuePickerDialog(context, selectedIndex);
        //设置显示回水 折扣
        if (pickView.getId() == R.id.bthuishui){
            valuePicker.addItems(huishuiLabels);
        } else {
            valuePicker.addItems(frankLabels);
        }
        valuePicker.setOnItemClickListener(pickListener);
        valuePicker.show(pickedView);
    }

    AdapterView.OnItemClickListener pickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedIndex = position;
            String v = valuePicker.getItemText(selectedIndex);
            // Picking index i on either button sets the rebate to huishuiLabels[i] and the
            // discount to frankLabels[i], keeping the pair together; e.g. with rebates 0.05 down
            // to 0 and discounts 1.9 up to 1.95, index 2 gives 0.03 and 1.92.
            if (pickedView.getId() == R.id.bthuishui) { //回水
                ((Button) pickedView.findViewById(R.id.bthuishui)).setText("" + v);
                huishuiByRow.put(selectedRow, v);
                //一起更新折扣 frankButton
                Button frankButton = (Button) otherView.findViewById(R.id.btfrank);
                v = frankLabels[selectedIndex];
                frankByRow.put(selectedRow, v);
                frankButton.setText("" + v);
                // Called after both maps hold the new pair, so fillRange copies a matching rebate
                // and discount.
                fillRange(selectedRow, huishuiByRow.get(selectedRow), frankByRow.get(selectedRow));    //实现范围

            } else { //反水（折扣）
                ((Button) pickedView.findViewById(R.id.btfrank)).setText("" + v);
                frankByRow.put(selectedRow, v);

                //一起更新回水 huishuiButton
                Button huishuiButton = (Button) otherView.findViewById(R.id.bthuishui);
                v = huishuiLabels[selectedIndex];
                huishuiByRow.put(selectedRow, v);
                huishuiButton.setText("" + v);
                fillRange(selectedRow, huishuiByRow.get(selectedRow), frankByRow.get(selectedRow));    //实现范围
            }

            // The dialog closes only after the maps and buttons are updated.
            valuePicker.dismiss();
        }
    };

    /**
     * 生成弹层的回水与折扣选项
     */
    private void buildPickerValues(float purchaseOdds) {
        // The step count is hb divided by hj at scale 0. Each step lowers the rebate by hj and
        // raises the discount by fj, giving step + 1 paired labels; e.g. hb 0.05, hj 0.01, fs 1.9
        // and fj 0.01 give 5 steps, with rebates 0.05, 0.04 … 0 and discounts 1.9, 1.91 … 1.95.
        int huishuiStep = 0;
        double hjAmount = currentFix.hj;
        double hbAmount = currentFix.hb;
        double fjAmount = currentFix.fj;
        double fsAmount = currentFix.fs;
        // An hj of zero or below yields empty arrays, so the dialog shows no entries.
        if (hjAmount > 0) {
            huishuiStep = (int) DialogUtils.divideDouble(hbAmount, hjAmount, 0);
            int useLen = huishuiStep + 1;
            huishuiLabels = new String[useLen];
            frankLabels = new String[useLen];
            int n = 0;
            String hsMess, fsMess;
            while (n <= huishuiStep) {
                if (n == 0) { //第一次，降至五位小数 舍入模式为四舍五入
                    // Only the starting rebate is rounded, to DigitCount places half-up; later
                    // subtractions keep that scale.
                    hbAmount = DialogUtils.roundDouble(hbAmount, DigitCount, RoundMode);
                }
                hsMess = "" + DialogUtils.floatToPlainString((float) hbAmount);
                huishuiLabels[n] = hsMess;
                fsMess = "" + DialogUtils.floatToPlainString((float) fsAmount);
                frankLabels[n] = fsMess;

                //更新选中下标
                if ( purchaseOdds > 1 && purchaseOdds == (float)fsAmount ) {
                    selectedIndex = n;
                } else if (purchaseOdds == (float) hbAmount ) {
                    selectedIndex = n;
                }

                // Stops after writing the entry where either value reaches zero or below; in the
                // example the rebate reaches 0 at n = 5, the last slot, and an earlier stop leaves
                // the remaining slots null.
                if (hbAmount <= 0 || fsAmount <= 0) {
                    break; //结束循环
                }
                hbAmount = DialogUtils.subtractDouble(hbAmount, hjAmount, DigitCount); //小数位数不变
                // Discount sums are kept to 2 decimal places, unlike the rebate's DigitCount
                // places.
                fsAmount = DialogUtils.addDouble(fsAmount, fjAmount, 2);
                n++;
            }
        } else {
            huishuiLabels = new String[0];
            frankLabels = new String[0];
        }
    }

    /**
     * Scale used for rebate rounding and subtraction in buildPickerValues.
     */
    final static int DigitCount = 5;    //小数精确保留位数(内部使用)
    final static int RoundMode = BigDecimal.ROUND_HALF_UP;    //计算式的舍入模式
    /**
     * 选中第2行或第9行时，把所在范围内各行设为相同的回水与折扣
     */
    private void fillRange(int rowNumber, String fcontent, String fcontent2) {
        int n , endN;
        // Only rows 2 and 9 spread their values: row 2 copies to rows 2 to 7 and row 9 to rows 9
        // to 12, while other rows change alone. The refresh then redraws those rows' buttons from
        // the maps.
        if ( rowNumber == 2 || rowNumber == 9 ) {
            if ( rowNumber == 2 ) {
                n = 2;
                endN = 7;
            } else {
                n = 9;
                endN = 12;
            }
            while ( n <=  endN){
                huishuiByRow.put(n, fcontent);
                frankByRow.put(n, fcontent2);
                n++;
            }
            notifyDataSetChanged(); //刷新
        }
    }
}
