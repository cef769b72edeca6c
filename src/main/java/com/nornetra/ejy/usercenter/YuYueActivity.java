/*
 * Reservation screen: startup binds the views and asks the server for the type-101 dictionary
 * entries, appending them to listData. The type button opens a popup list of those entries, and
 * picking one fills the label and type_id. The submit button checks type_id and the trimmed
 * content, then posts the reservation. On success it sends message 17 to the handler, which shows
 * a toast and clears the form. A text watcher counts content in GBK bytes and disables submit
 * above 200.
 */
package com.nornetra.ejy.usercenter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.model.DataTypeList;
import com.nornetra.ejy.utils.BaseRequestUtils;
import com.nornetra.ejy.utils.ErrCodeUtils;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.VolleyListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约
 */
public class YuYueActivity extends BaseActivity implements View.OnClickListener {

    private Button button;
    private Button bottom;
    private TextView leixing;
    private EditText leixing2;
    private TextView textLength;
    /**
     * Created empty in init and appended to when the type response arrives; the popup's item
     * clicks index into this list by position.
     */
    private List<DataTypeList> listData;
    /**
     * Holds the value of the chosen dictionary entry; an empty string means nothing is chosen, and
     * submit refuses until a popup item sets it.
     */
    private String type_id = "";
    /**
     * Built on the first showWindowService call and reused after that, so the adapter is bound
     * only to the list passed that first time.
     */
    private PopupWindow popupWindow;
    private ListView listview;
    private View view1;
    private ServiceAdapter groupAdapter;
    private ImageView slide_btn;

    /**
     * The no-argument Handler binds to the thread that builds the activity, the main thread, so
     * the form resets below touch views safely; any code other than 17 is ignored.
     */
    private Handler handler = new Handler() {

    	@Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 17:
                    showShortToast("提交预约成功！");
                    // Clearing text and type_id after success means the next submit must pick a
                    // type and enter content again.
                    leixing.setText("");
                    leixing2.setText("");
                    type_id = "";
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init runs its findViewById calls, or they would return
        // null.
        setContentView(R.layout.yuyue);
        init();
    }

    @Override
    public void init() {
        setActionBarLayout(findViewById(R.id.actionBar));
        leixing = (TextView) findViewById(R.id.leixing);
        button = (Button) findViewById(R.id.button);
        bottom = (Button) findViewById(R.id.bottom);
        leixing2 = (EditText) findViewById(R.id.leixing2);
        textLength = (TextView) findViewById(R.id.tv_textlength);
        slide_btn = (ImageView) findViewById(R.id.slide_btn);
        listData = new ArrayList<DataTypeList>();
        // Asynchronous: the popup can be opened before the response arrives, in which case
        // listData is still empty.
        getDataType();

        leixing2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Length is counted in GBK bytes, not characters: a Chinese character takes 2
                    // bytes and ASCII 1, so 100 Chinese characters reach exactly 200 and one more
                    // trips the limit.
                    int length = leixing2.getText().toString().getBytes("GBK").length;
                    textLength.setText("（" + length + "/200）");
                    // Above 200 bytes the submit button stops taking clicks and an error shows on
                    // the field; dropping back to 200 or less makes it clickable again.
                    if (length > 200) {
                        leixing2.setError("反馈内容太长");
                        bottom.setClickable(false);
                    } else {
                        bottom.setClickable(true);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // All three buttons share onClick, which dispatches on view id.
        slide_btn.setOnClickListener(this);
        button.setOnClickListener(this);
        bottom.setOnClickListener(this);
        slide_btn.setOnClickListener(this);
    }

    private void showWindowService(View v,List<DataTypeList> list) {
        // Inflates the popup layout and its ListView only once; later calls skip straight to
        // configuring and showing it.
        if(popupWindow==null){
            view1 = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.yuyuepopwindow,null);
            listview = (ListView)view1.findViewById(R.id.listview);
            groupAdapter = new ServiceAdapter(this, list);
            listview.setAdapter(groupAdapter);
            popupWindow = new PopupWindow(view1, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable, together with focus and outside touch, lets a touch outside the
        // popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // getWidth returns the MATCH_PARENT value (-1) given to the constructor, and -1 / 2 is 0
        // in integer division, so on a 1080-pixel display xPos is 270.
        int xPos = windowManager.getDefaultDisplay().getWidth() / 4 - popupWindow.getWidth() / 2;
        // On API 24 and up the popup is placed in window coordinates directly under the anchor
        // (anchor top plus its height); older versions use the drop-down offset from the anchor.
        if (Build.VERSION.SDK_INT >= 24) {
            int[] a = new int[2];
            v.getLocationInWindow(a);
            popupWindow.showAtLocation(getWindow().getDecorView(),Gravity.NO_GRAVITY,xPos,a[1]+v.getHeight());
        } else {
            popupWindow.showAsDropDown(v,xPos, 0);
        }
        // The listener is set again on every show; a pick copies the entry's name to the label and
        // its value to type_id, then closes the popup.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                leixing.setText(listData.get(position).name);
                type_id = listData.get(position).value;
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * 字典表ID 101 预约类型
     */
    private void getDataType(){
        // Only resCode "0" fills the list; any other code is ignored silently. Entries are
        // appended, not replaced, and this runs once from init.
        BaseRequestUtils.getInstance().getDataType(this,"101",new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showShortToast("网络服务异常！");
            }

            @Override
            public void onResponse(String json) {
                try {
                    JSONObject jsonobj = new JSONObject(json);
                    String resCode = jsonobj.optString("resCode");
                    if ("0".equals(resCode)){
                        JSONArray resData = jsonobj.optJSONArray("resData");
                        for (int i = 0; i < resData.length(); i++) {
                            JSONObject obj = resData.optJSONObject(i);
                            String value = obj.optString("value");
                            String name = obj.optString("name");
                            String dataTypeInfoId = obj.optString("dataTypeInfoId");
                            String dataTypeId = obj.optString("dataTypeId");
                            DataTypeList bean = new DataTypeList(value, name, dataTypeInfoId, dataTypeId);
                            listData.add(bean);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button://点击弹出popupwindow
                // listData is never null after init, so the popup always opens, possibly empty.
                if (listData != null){
                    showWindowService(v,listData);
                }
                break;
            case R.id.bottom://预约
                // Content is trimmed, so whitespace-only input counts as empty. The type is
                // checked before the content, so a form missing both reports the type first.
                String order_context = leixing2.getText().toString().trim();
                if (type_id == null || "".equals(type_id)){
                    showShortToast("请选择预约类型！");
                    return;
                }
                if (order_context == null || order_context.equals("")) {
                    showShortToast("预约内容不能为空！");
                    return;
                }
                // The user id comes from shared preferences. A "0" response posts message 17 to
                // the handler; any other code is mapped from errCode to toast text.
                BaseRequestUtils.getInstance().addReservation(YuYueActivity.this, SharedPreferencesUtil.getUserId(YuYueActivity.this),
                        type_id , order_context, new VolleyListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                showShortToast("网络服务异常！");
                            }

                            @Override
                            public void onResponse(String json) {
                                try {
                                    JSONObject jsonobj = new JSONObject(json);
                                    String resCode = jsonobj.optString("resCode");
                                    if ("0".equals(resCode)) {
                                        handler.sendMessage(handler.obtainMessage(17));
                                    } else {
                                        showShortToast(ErrCodeUtils.getRrrCodeMsg(jsonobj.optString("errCode")));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                break;
            // Back button closes this screen.
            case R.id.slide_btn://点击返回按钮，关闭当前页面
            	this.finish();
                break;
        }
    }


}
