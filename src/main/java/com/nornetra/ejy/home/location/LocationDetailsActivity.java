/*
 * Shows one location-sharing group's details: a grid of members, the group name and share command,
 * and a list of trip legs built from the group's plans. getGroupInfo loads the group through
 * LocationSharingUtils and parses it with Gson into the members and plans fields, which
 * MemberAdapter and TripAdapter read directly, so each reload swaps those fields and then notifies
 * the adapters. A receiver registered in onCreate and unregistered in onDestroy listens for push
 * messages about this group and either reloads it or closes the screen. Only the creator can
 * rename the group. The delete button returns result 1011 to the caller for the creator and 1010
 * for anyone else.
 */
package com.nornetra.ejy.home.location;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.dialog.UpdateDialog;
import com.nornetra.ejy.home.location.model.GetGroupInfo;
import com.nornetra.ejy.home.location.model.GroupPlan;
import com.nornetra.ejy.share.ShareQRcodeActivity;
import com.nornetra.ejy.utils.GsonUtils;
import com.nornetra.ejy.utils.ImageLoaderUtils;
import com.nornetra.ejy.utils.LocationSharingUtils;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.VolleyListener;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint warning for SimpleDateFormat built without an explicit locale, as
 * TripAdapter's formats are.
 */
@SuppressLint("SimpleDateFormat")
public class LocationDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Replaced as a whole by each successful getGroupInfo response; MemberAdapter reads this
     * field, so swapping the reference and notifying is what updates the grid.
     */
    private ArrayList<GetGroupInfo.GroupMember> members = new ArrayList<>();
    /**
     * Replaced on each load, then sorted by GroupPlan's natural order and renumbered in refrash;
     * TripAdapter pairs each entry with the one after it.
     */
    private ArrayList<GroupPlan> plans = new ArrayList<>();
    private TextView tvNumber, tvGroupName, tvCommand;
    private ListView mListView;
    private GridView mGridView;
    private MemberAdapter memberAdapter;
    private TripAdapter tripAdapter;
    /**
     * userId.equals(...) is called on userId, so it must be non-null by the time init and onClick
     * compare it with creatorId.
     */
    private String userId, groupId, creatorId;// 当前登录userId,groupId为群组Id,creator是群组创建者
    /**
     * Kept in a field so the anonymous listener callbacks can dismiss the same dialog instance.
     */
    private UpdateDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_details);
        init();

        // Registered after init, so the first load has already been requested; a later push with
        // flag 2 triggers another load.
        IntentFilter filter = new IntentFilter("com.ejy.ACTION_PUSH_MSG");
        registerReceiver(receiver, filter);

    }

    @Override
    protected void init() {
        setActionBarLayout(findViewById(R.id.actionBar));
        ((TextView) findViewById(R.id.tv_title)).setText("更多");

        userId = SharedPreferencesUtil.getUserId(this);
        Intent intent = getIntent();
        groupId = intent.getStringExtra("groupId");
        creatorId = intent.getStringExtra("creatorId");

        // Both adapters exist before setAdapter below and before any response arrives, since the
        // callbacks notify them.
        memberAdapter = new MemberAdapter();
        tripAdapter = new TripAdapter();
        mListView = (ListView) findViewById(R.id.listview);
        // Header views are added before setAdapter, which older platform versions require. The
        // first header holds the member count and grid, the second holds the name, command and QR
        // button, and the footer holds the delete button.
        View headView1 = getLayoutInflater().inflate(R.layout.list_head_of_location_details_members, null);
        View headView2 = getLayoutInflater().inflate(R.layout.list_head_of_location_details, null);
        View footView = getLayoutInflater().inflate(R.layout.list_foot_of_location_details, null);
        tvNumber = (TextView) headView1.findViewById(R.id.tvNumber);
        tvGroupName = (TextView) headView2.findViewById(R.id.tvGroupName);
        tvCommand = (TextView) headView2.findViewById(R.id.tvCommand);
        mGridView = (GridView) headView1.findViewById(R.id.gridView);

        mListView.addHeaderView(headView1);
        mListView.addHeaderView(headView2);
        mListView.addFooterView(footView);

        // The member grid lives inside a list header, so it scrolls together with the trip list.
        mGridView.setAdapter(memberAdapter);
        mListView.setAdapter(tripAdapter);

        findViewById(R.id.btn_left).setOnClickListener(this);
        headView2.findViewById(R.id.btnQRCode).setOnClickListener(this);
        footView.findViewById(R.id.btnDelete).setOnClickListener(this);
        // Non-creators get no click listener on the name, so the rename dialog can't be opened for
        // them.
        if (userId.equals(creatorId)) {// 如果是创建者就可以修改群组名称
            tvGroupName.setOnClickListener(this);
        }

        getGroupInfo();
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate; skipping it would leak the receiver past the
        // activity.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            // The result code tells the caller whether the creator (1011) or an ordinary member
            // (1010) pressed delete; this screen sends no request itself.
            case R.id.btnDelete:
                if (userId.equals(creatorId)) {
                    setResult(1011);
                } else {
                    setResult(1010);
                }
                finish();
                break;
            case R.id.tvGroupName:
                dialog = new UpdateDialog(this, R.style.mycall, "修改群组名称", "长度不能超过16位", "确定", "取消",
                        new UpdateDialog.MyDialogListener() {
                            @Override
                            public void ok(String msg) {
                                if (TextUtils.isEmpty(msg)) {
                                    showShortToast("群组名称不能为空");
                                } else {
                                    try {
                                        // The limit is on GBK bytes, not characters: 8 Chinese
                                        // characters (2 bytes each) or 16 ASCII letters pass, and
                                        // 9 Chinese characters (18 bytes) are rejected. If GBK is
                                        // unsupported, the exception is logged and the name is
                                        // sent unchecked.
                                        if (msg.getBytes("GBK").length > 16) {
                                            showShortToast("群组名称字数太长");
                                            return;
                                        }
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    // The dialog is closed before the request, so a failed update
                                    // leaves the user back on the screen with the old name.
                                    dialog.dismiss();
                                    updateGroupInfo(msg);
                                }
                            }

                            @Override
                            public void cancel() {
                                dialog.dismiss();
                            }
                        });
                dialog.show();
                // Pre-fills the dialog's input with the current, trimmed group name.
                dialog.tvMessage.setText(tvGroupName.getText().toString().trim());
                break;
            case R.id.btnQRCode:
                // The command is empty until a successful load fills tvCommand, so sharing is
                // silently skipped before then.
                String command = tvCommand.getText().toString().trim();
                if (!TextUtils.isEmpty(command)) {
                    Intent intent = new Intent(this, ShareQRcodeActivity.class);
                    intent.putExtra("command", command);
                    intent.putExtra("groupId", groupId);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * 修改群组信息 ，目前只支持修改群组名称
     *
     * @param groupName 新的群组名称
     */
    @SuppressWarnings("deprecation")
    private void updateGroupInfo(final String groupName) {
        // Every path through both callbacks ends in dismLoading, including a JSON parse failure,
        // which is only logged.
        showLoading(false);
        LocationSharingUtils.getInstance().updateGroupInfo(this, userId, groupId, groupName, new VolleyListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                showShortToast("网络服务异常");
                dismLoading();
            }

            @Override
            public void onResponse(String json) {
                try {
                    JSONObject jsonO = new JSONObject(json);
                    String resCode = jsonO.optString("resCode");
                    // Only resCode "0" counts as success; the label is then updated locally with
                    // the submitted name instead of reloading the group.
                    if ("0".equals(resCode)) {
                        tvGroupName.setText(groupName);
                        showShortToast("群组名称修改成功");
                    } else {
                        showShortToast("群组名称修改失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dismLoading();
            }
        });
    }

    /**
     * 获取群组详情
     */
    private void getGroupInfo() {
        showLoading(false);
        LocationSharingUtils.getInstance().getGroupInfo(this, groupId, new VolleyListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                showShortToast("网络服务异常");
                dismLoading();
            }

            @Override
            public void onResponse(String json) {
                // A resCode other than "0" leaves all views and both lists unchanged and only
                // dismisses the loading indicator.
                GetGroupInfo getGroupInfo = GsonUtils.parseJSON(json, GetGroupInfo.class);
                if ("0".equals(getGroupInfo.resCode)) {
                    tvGroupName.setText(getGroupInfo.resData.groupInfo.groupName);
                    tvCommand.setText(getGroupInfo.resData.groupInfo.command);
                    members = getGroupInfo.resData.list;
                    // The member count is shown with the suffix 人; for example, three members
                    // display "3人".
                    tvNumber.setText(members.size() + "人");
                    memberAdapter.notifyDataSetChanged();
                    plans = getGroupInfo.resData.planList;
                    // Sorting is skipped for zero or one plan, since there is nothing to reorder.
                    if (plans.size() > 1) {
                        Collections.sort(plans);
                    }
                    // Plans must already be sorted here, because refrash numbers them by their
                    // sorted position.
                    refrash();
                }
                dismLoading();
            }
        });
    }


    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ejy.ACTION_PUSH_MSG".equals(action)) {
                // A missing push_type defaults to 1, so such messages are still parsed as group
                // messages.
                int type = intent.getIntExtra("push_type", 1);
                String push_msg = intent.getStringExtra("push_msg");
                if (type == 1) {
                    try {
                        JSONObject jsonObj = new JSONObject(push_msg);
                        // Both keys must be present, and pushes for other groups are ignored. Flag
                        // "2" reloads, flag "3" closes the screen, and any other flag does
                        // nothing. Malformed JSON is only logged.
                        if (jsonObj.has("flag") && jsonObj.has("groupId")) {
                            String flag = jsonObj.optString("flag");
                            String tempGroupId = jsonObj.optString("groupId");
                            if (tempGroupId.equals(groupId)) {
                                if ("2".equals(flag)) {// 2：刷新群组信息
                                    getGroupInfo();
                                } else if ("3".equals(flag)) {// 3：关闭页面
                                    finish();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Writes each plan's index into group_sort after sorting; for example, sorted plans A, B and C
     * get 0, 1 and 2.
     */
    private void refrash() {
        // The trip adapter is notified on an empty list too, so rows shown before are cleared.
        if (plans != null && !plans.isEmpty()) {
            int size = plans.size();
            for (int i = 0; i < size; i++) {
                GroupPlan plan = plans.get(i);
                plan.group_sort = i;
            }
        }
        tripAdapter.notifyDataSetChanged();
    }

    class TripAdapter extends BaseAdapter {

        private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        private SimpleDateFormat formatShow = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        private final String[] dayNames = {"周日", "周一", "周二", "周三", "周四", "周五", "周六",};

        @Override
        public int getCount() {
            // Each row is a leg from one plan to the next, so n plans give n-1 rows: for example,
            // 3 plans give 2 trips. With 0 or 1 plans, the count equals the plan count.
            return plans == null ? 0 : plans.size() < 2 ? plans.size() : plans.size() - 1;
        }

        @Override
        public GroupPlan getItem(int position) {
            return plans.get(position);
        }

        /**
         * position+1 stays in range because getCount caps positions at size-2 when there are two
         * or more plans. With a single plan, the same plan is returned, so that row's start and
         * destination coincide.
         */
        public GroupPlan getNext(int position) {
            return plans.size() >= 2 ? plans.get(position + 1) : plans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i_position, View convertView, ViewGroup parent) {
            // ListView passes positions that exclude its headers, so position 0 is the first leg,
            // labelled "行程1".
            GroupPlan item = getItem(i_position);
            GroupPlan next = getNext(i_position);
            TripViewHolder holder;
            // A new row stores its holder as the view's tag in the holder's constructor; recycled
            // rows read the holder back from that tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_of_location_details_trip, null);
                holder = new TripViewHolder(convertView);
            } else {
                holder = (TripViewHolder) convertView.getTag();
            }
            holder.tvTrip.setText("行程" + (i_position + 1));
            holder.tvStartPlace.setText("出发地：" + item.group_place);
            holder.tvEndPlace.setText("目的地：" + next.group_place);
            return convertView;
        }

        /**
         * Converts the "yyyy-MM-dd HH:mm" form into the dotted "yyyy.MM.dd HH:mm" form and returns
         * an empty string if parsing fails.
         */
        private String getShowDate(String plansDate) {
            try {
                Date date = new Date();
                date = format.parse(plansDate);
                return formatShow.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
                return "";
            }
        }

        private String getFullDateWeekTime(String startDate) {
            String fullDateWeekTime;
            fullDateWeekTime = "";
            try {
                Calendar calendar = Calendar.getInstance();
                Date date = new Date();
                date = format.parse(startDate);
                calendar.setTime(date);

                // Calendar's DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1
                // indexes dayNames 0 to 6; for example, Monday gives 2-1=1, which yields "周一",
                // wrapped in full-width parentheses. A parse failure returns an empty string.
                int x = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                if (x < 0) {
                    x = 0;
                }
                String week_eng = dayNames[x];
                fullDateWeekTime = "（" + week_eng + "）";
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return fullDateWeekTime;
        }
    }

    class MemberAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Guards against a response whose member list was null.
            return members == null ? 0 : members.size();
        }

        @Override
        public GetGroupInfo.GroupMember getItem(int position) {
            return members.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MemberViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.userhead_info, null);
                holder = new MemberViewHolder(convertView);
            } else {
                holder = (MemberViewHolder) convertView.getTag();
            }
            GetGroupInfo.GroupMember groupMember = getItem(position);
            ImageLoaderUtils.getInstance().loadHeadImage(holder.head, groupMember.headPortrait);
            holder.name.setText(groupMember.nickname);

            // Visibility is set on both branches because recycled cells would otherwise keep the
            // badge state of the member they showed before.
            if ("0".equals(groupMember.flag)) {// 0是创建者
                holder.leader.setVisibility(View.VISIBLE);
            } else {
                holder.leader.setVisibility(View.GONE);
            }

            return convertView;
        }

    }

    /**
     * Looks up a trip row's child views once and attaches itself to the row as its tag so getView
     * can reuse it.
     */
    class TripViewHolder {
        TextView tvTrip, tvStartPlace, tvEndPlace, tvStartDate;
        ImageView btnEdit, btnDel;

        public TripViewHolder(View convertView) {
            tvTrip = (TextView) convertView.findViewById(R.id.tvTrip);
            btnEdit = (ImageView) convertView.findViewById(R.id.btnEdit);
            btnDel = (ImageView) convertView.findViewById(R.id.btnDel);
            tvStartPlace = (TextView) convertView.findViewById(R.id.tvStartPlace);
            tvEndPlace = (TextView) convertView.findViewById(R.id.tvEndPlace);
            tvStartDate = (TextView) convertView.findViewById(R.id.tvStartDate);
            convertView.setTag(this);
        }

    }

    /**
     * Looks up a member cell's avatar, creator badge and name once and attaches itself to the cell
     * as its tag for reuse.
     */
    class MemberViewHolder {
        TextView name;
        ImageView leader, head;

        public MemberViewHolder(View convertView) {
            head = (ImageView) convertView.findViewById(R.id.head);
            leader = (ImageView) convertView.findViewById(R.id.leader);
            name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(this);
        }
    }
}
