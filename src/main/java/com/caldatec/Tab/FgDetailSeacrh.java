/*
 * Shows a search-filter dialog for detail records and hands the chosen filter back to a target
 * fragment. newInstance packs the starting values into the arguments. onCreateDialog inflates the
 * layout, and bindViews copies those arguments into fields and widgets, wires two spinners (a
 * fixed column choice and a class list from buildClassItems), and makes each of the three text
 * fields open an AmountKeypad on touch. The spinner listeners keep columnIndex and classId
 * current. The OK button's sendResult reads the widgets and those two fields into an Intent for
 * the target fragment.
 */
package com.caldatec.Tab;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.caldatec.OkHttp.SoonHitJson;
import com.caldatec.R;
import com.caldatec.keyboard.AmountKeypad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 明细搜索
 */
public class FgDetailSeacrh extends DialogFragment {

    /**
     * Widgets found in bindViews; they stay null until onCreateDialog has run, and
     * onSaveInstanceState and sendResult both read them.
     */
    private EditText numberInput;
    private CheckBox xianCheckBox;
    private EditText moneyStartInput;
    private EditText moneyEndInput;

    /**
     * Server class list keyed by class id, fetched again from SoonHitJson each time
     * buildClassItems runs.
     */
    private Map<Integer, SoonHitJson.ClassList> classList;

    private int lastSelection = -1;
    /**
     * Id chosen in the class spinner: 0 for the all entry, a key of classList, or one of the fixed
     * ids added in buildClassItems.
     */
    private int classId;

    private String number;
    private boolean xianChecked = false;
    private String moneyStart;
    private String moneyEnd;

    /**
     * Position in columnLabels picked in the first spinner, so 0 to 2 once the listener sets it;
     * it starts from the liechu argument.
     */
    private int columnIndex;

    private View rootView;
    private static final String[] columnLabels = new String[]{" 赔率 ", " 金额 ", " 退码 "};

    /**
     * The keys written here are the ones bindViews reads back; liechu becomes columnIndex and
     * classid becomes classId.
     */
    public static FgDetailSeacrh newInstance(String number, boolean xian, int liechu, String moneystart,
                                             String moneyend,int classid) {
        FgDetailSeacrh frag = new FgDetailSeacrh();
        Bundle data = new Bundle();
        data.putString("number", number);
        data.putBoolean("xian", xian);
        data.putInt("liechu", liechu);
        data.putString("moneystart", moneystart);
        data.putString("moneyend", moneyend);
        data.putInt("classid",classid);
        frag.setArguments(data);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle("明细搜索")
                // Add action buttons
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        sendResult();
                    }
                }).setNegativeButton("取消", null);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.fg_detailsearch, null);
        bindViews(view);

        // Kept so the touch listeners can pass it to the keypad; they read it only on a touch,
        // after this assignment, so setting it after bindViews is enough.
        rootView = view;

        // Only the number text is restored from saved state, and it overrides the argument value
        // that bindViews just set; every other value is taken from the arguments again.
        if (savedInstanceState != null) {

            String num = savedInstanceState.getString("number");
            if (num != null) numberInput.setText(num);
        }

        builder.setView(view);
        return builder.create();
    }

    private void bindViews(View view) {
        if (view != null) {

            // Arguments must have been set, as newInstance does, before the dialog is created.
            number = getArguments().getString("number");
            xianChecked = getArguments().getBoolean("xian");
            columnIndex = getArguments().getInt("liechu");
            moneyStart = getArguments().getString("moneystart");
            moneyEnd=getArguments().getString("moneyend");
            classId=getArguments().getInt("classid");

            numberInput = (EditText) view.findViewById(R.id.etNumberSearch);
            moneyStartInput = (EditText) view.findViewById(R.id.etMoneyStart);
            moneyEndInput = (EditText) view.findViewById(R.id.etMoneyEnd);
            xianCheckBox = (CheckBox) view.findViewById(R.id.checkBox_xian);

            numberInput.setText(number);
            xianCheckBox.setChecked(xianChecked);
            moneyStartInput.setText(moneyStart);
            moneyEndInput.setText(moneyEnd);

            ArrayAdapter adapter1 = new ArrayAdapter(getActivity(),
                    R.layout.simple_spinner_item, columnLabels);
            adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            Spinner spinner1 = (Spinner) view.findViewById(R.id.Spinner_liechu);
            spinner1.setAdapter(adapter1);
            spinner1.setPrompt(" 请选择 ： ");
            spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    columnIndex = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Applies the starting column; a value outside 0..2 leaves the spinner's selection as
            // it was.
            selectIndex(spinner1, columnIndex);

            // 构建分类列表适配器
            SimpleAdapter classAdapter = new SimpleAdapter(getActivity(), buildClassItems(),
                    R.layout.fg_detailseacrhselect,
                    new String[]{"classid", "classname"},
                    new int[]{R.id.classid, R.id.classname});

            Spinner spinner2 = (Spinner) view.findViewById(R.id.Spinner_class);
            spinner2.setAdapter(classAdapter);
            spinner2.setPrompt(" 选择分类 ： ");
            spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    // Each item is one of the maps from buildClassItems, so classid holds an
                    // Integer, and toString() followed by parseInt turns it back into an int.
                    Map data = (Map) parent.getItemAtPosition(position);
                    classId=Integer.parseInt(data.get("classid").toString());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Selects the entry whose classid equals classId. For example, 10002 picks a fixed
            // entry after the server classes, while an id not in the list leaves the selection
            // unchanged.
            selectClassId(spinner2,classId);

            // TYPE_NULL gives the field no text input type, so its value is entered through the
            // keypad opened on touch below.
            numberInput.setInputType(InputType.TYPE_NULL);
            numberInput.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true on release consumes it before the EditText's own touch
                    // handling. The press returns false, so the default handling of the press
                    // still runs after the keypad opens.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        return true;
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        openKeyboard(numberInput, rootView);
                    }
                    return false;
                }
            });

            // Same touch handling as the number field, opening the keypad on the start amount.
            moneyStartInput.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        return true;
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        openKeyboard(moneyStartInput, rootView);
                    }
                    return false;
                }
            });
            // Same touch handling again, for the end amount.
            moneyEndInput.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        return true;
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        openKeyboard(moneyEndInput, rootView);
                    }
                    return false;
                }
            });

        }
    }

    /**
     * Selects position value only when 0 <= value < item count. For example, value 1 with three
     * labels selects the second label, while 5 or -1 matches nothing and changes no selection.
     */
    public static void selectIndex(Spinner spinner, int value) {
        int m = spinner.getAdapter().getCount();
        for (int i = 0; i < m; i++) {
            if (value == i) {
                spinner.setSelection(i, true);// 默认选中项
                break;
            }
        }
    }

    /**
     * Scans items that must be maps with an Integer under classid and selects the first whose id
     * equals value; if none matches, the selection is unchanged. The cast is unboxed, so a null
     * classid would throw.
     */
    public static void selectClassId(Spinner spinner, int value) {
        SpinnerAdapter apsAdapter = spinner.getAdapter(); // 得到SpinnerAdapter对象
        int k = apsAdapter.getCount();
        for (int i = 0; i < k; i++) {
            Map map = (Map) apsAdapter.getItem(i);
            if (value == (Integer)map.get("classid")) {
                spinner.setSelection(i, true);// 默认选中项
                break;
            }
        }
    }

    /**
     * Focuses the field and opens an AmountKeypad bound to it and to the given root view, then
     * clears the field, so each touch starts entry from an empty value.
     */
    public void openKeyboard(EditText money, View view) {
        money.requestFocus();

        money.setInputType(InputType.TYPE_NULL);

        AmountKeypad keypad = new AmountKeypad(getActivity(), getActivity(), view, money, 0);

        keypad.show();
        money.setText("");
        money.setInputType(money.getInputType());
    }

    // 构建分类列表
    public List<Map<String, Object>> buildClassItems() {

        // Also stores the fetched map in classList; it must be non-null, or the loop below throws.
        classList =SoonHitJson.getClassList();

        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

        // The first item has id 0, so spinner position 0 always means the all entry.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("classid", 0);
        map.put("classname", "全部");
        data.add(map);

        // One item per server class, in the map's iteration order, labelled with its n field.
        for (Integer key : classList.keySet()) {
            String classname = classList.get(key).n;
            map = new HashMap<String, Object>();
            map.put("classid", key);
            map.put("classname", classname);
            data.add(map);
        }

        // Fixed items are appended after the server classes, with ids 10001 to 10004 and 10008 to
        // 10012. A server key equal to one of these would appear twice, and selectClassId would
        // pick the first.
        map = new HashMap<String, Object>();
        map.put("classid", 10001);
        map.put("classname", "二定");
        data.add(map);
        map = new HashMap<String, Object>();
        map.put("classid", 10002);
        map.put("classname", "快打");
        data.add(map);
        map = new HashMap<String, Object>();
        map.put("classid", 10003);
        map.put("classname", "快选");
        data.add(map);
        map = new HashMap<String, Object>();
        map.put("classid", 10004);
        map.put("classname", "导入");
        data.add(map);

        map = new HashMap<String, Object>();
        map.put("classid", 10008);
        map.put("classname", "网");
        data.add(map);
        map = new HashMap<String, Object>();
        map.put("classid", 10009);
        map.put("classname", "虫");
        data.add(map);
        map = new HashMap<String, Object>();
        map.put("classid", 10010);
        map.put("classname", "手");
        data.add(map);
        map = new HashMap<String, Object>();
        map.put("classid", 10011);
        map.put("classname", "打印");
        data.add(map);
        map = new HashMap<String, Object>();
        map.put("classid", 10012);
        map.put("classname", "全截");
        data.add(map);

        return data;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // Saves every value, although onCreateDialog restores only number; the column index is
        // saved under soclass rather than under the argument key liechu.
        outState.putString("number", numberInput.getText().toString());
        outState.putBoolean("xian", xianCheckBox.isChecked());
        outState.putInt("soclass", columnIndex);
        outState.putString("moneystart", moneyStartInput.getText().toString());
        outState.putString("moneyend", moneyEndInput.getText().toString());
        outState.putInt("classid",classId);
    }

    /**
     * Sends the filter with request code 1 straight to the target fragment's onActivityResult.
     * Without a target fragment nothing is sent and dismiss() is not called.
     */
    private void sendResult() {
        if (getTargetFragment() != null) {
            Intent intent = new Intent();
            intent.putExtra("number", numberInput.getText().toString());
            intent.putExtra("xian", xianCheckBox.isChecked());
            // Column and class come from the fields the spinner listeners update, not from the
            // spinners directly.
            intent.putExtra("soclass", columnIndex);
            intent.putExtra("moneystart", moneyStartInput.getText().toString());
            intent.putExtra("moneyend", moneyEndInput.getText().toString());
            intent.putExtra("classid",classId);
            getTargetFragment().onActivityResult(1, Activity.RESULT_OK, intent);

            dismiss();
        }
    }
}
