/*
 * Shows a brand's discussion screen: it loads the topics for the brand passed in the intent, then
 * fetches each topic's replies. It also lets the user publish text or recorded voice posts, reply
 * to any topic or reply, play voice posts and dial a phone number. Loading runs from init through
 * handler message 1000 to getBrandContent, which fills mList and starts one getBrandComment per
 * index. Replies land in mMap under that index, and the nested TopicReplyAdapter of each row reads
 * them from there. The shared field pid decides whether the next send is a new post ("0") or a
 * reply to a given item id: the reply buttons set it and a successful publish puts it back to "0".
 * Voice posts go from recordButton through uploadFile to publishBrandContent with type "2", while
 * text goes straight to publishBrandContent with type "1".
 */
package com.nornetra.ejy.home.service;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.base.BaseApplication;
import com.nornetra.ejy.dialog.MoreAlertDialog;
import com.nornetra.ejy.dialog.PromptDialog;
import com.nornetra.ejy.dialog.PromptDialog.MyDialogListener;
import com.nornetra.ejy.home.service.model.SpecialTopicDiscussion;
import com.nornetra.ejy.model.ExpertBrand;
import com.nornetra.ejy.utils.ErrCodeUtils;
import com.nornetra.ejy.utils.GsonUtils;
import com.nornetra.ejy.utils.NewsForumUtils;
import com.nornetra.ejy.utils.RecordButtonUtil;
import com.nornetra.ejy.utils.RecordButtonUtil.OnPlayListener;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.VolleyListener;
import com.nornetra.ejy.widget.RecordButton;
import com.nornetra.ejy.widget.RecordButton.OnDeleteListener;
import com.nornetra.ejy.widget.RecordButton.OnFinishedRecordListener;
import com.nornetra.ejy.widget.RoundImageView;
import com.nornetra.pulltorefresh.PullToRefreshLayout;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** 专家品牌话题讨论 */
public class SpecialTopicDiscussionActivity extends BaseActivity implements OnClickListener {

    /**
     * Built on the first call of tellphone and reused afterwards, so its prompt text and number
     * stay those of that first call.
     */
    private Dialog telDialog;

    /**
     * Rebuilt each time showVoiceDialog runs; uploadFile dismisses it once the server returns a
     * path.
     */
    private MoreAlertDialog voiceDialog;
    /**
     * Seconds of the latest finished recording, sent with the voice post; reset to 0 when the
     * dialog opens and when the clip is deleted.
     */
    private int voiceseconds;
    /**
     * recordButton and btnUpload belong to the latest voice dialog and are reassigned whenever it
     * opens; the upload callbacks change these same references.
     */
    private RecordButton recordButton;
    private Button btnUpload;
    private RecordButtonUtil util;
    /**
     * One animation shared by every voice row in both adapters, so starting or stopping it affects
     * every row currently showing it.
     */
    private AnimationDrawable animation;

    private RoundImageView imgHead;
    private TextView tvName, tvTopics;
    private String userId, userName;
    /**
     * "0" means the next send is a new topic; any other value is the id of the topic or reply
     * being answered, and the success and failure toasts switch on it.
     */
    private String pid = "0";

    private View mHeader;
    private LinearLayout bgSendText;
    private Button btnSoundRecording;
    private EditText edtText;
    private TextView tvTitle;
    private PullToRefreshLayout mPullToRefreshView;
    private ListView mListView;

    /**
     * Replies per topic, keyed by the topic's index in mList rather than its id, and emptied on
     * every successful topic reload.
     */
    private Map<Integer, ArrayList<SpecialTopicDiscussion>> mMap;
    /**
     * Null until the first successful load; getCount treats null as zero rows.
     */
    private ArrayList<SpecialTopicDiscussion> mList;
    private SpecialTopicAdapter mAdapter;

    /**
     * Brand read from the "brand" extra; when it is null, loading and publishing are skipped and
     * the title keeps its layout text.
     */
    private ExpertBrand specialTopic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_topic_discussion);

        // Created before init because the adapters installed there read mMap whenever the list
        // lays out.
        mMap = new HashMap<Integer, ArrayList<SpecialTopicDiscussion>>();

        init();
    }

    @Override
    protected void init() {
        specialTopic = (ExpertBrand) getIntent().getSerializableExtra("brand");

        userId = SharedPreferencesUtil.getUserId(this);
        userName = SharedPreferencesUtil.getNickName(this);
        // The nickname is preferred, and the stored user name is used only when the nickname is
        // empty.
        if (TextUtils.isEmpty(userName)) {
            userName = SharedPreferencesUtil.getUserName(this);
        }

        setActionBarLayout(findViewById(R.id.actionBar));
        tvTitle = (TextView) findViewById(R.id.tvTitle);

        bgSendText = (LinearLayout) findViewById(R.id.bgSendText);
        edtText = (EditText) bgSendText.findViewById(R.id.edtText);

        btnSoundRecording = (Button) findViewById(R.id.btnSoundRecording);

        // 下拉刷新上拉加载更多
        mPullToRefreshView = (PullToRefreshLayout) findViewById(R.id.main_pull_refresh_view);
        mListView = (ListView) findViewById(R.id.listview);

        mAdapter = new SpecialTopicAdapter();

        util = new RecordButtonUtil(this);
        animation = (AnimationDrawable) getResources().getDrawable(R.drawable.audio_animations);

        mHeader = getLayoutInflater().inflate(R.layout.list_head_of_special_topic_discussion, null);
        imgHead = (RoundImageView) mHeader.findViewById(R.id.imgHead);
        tvName = (TextView) mHeader.findViewById(R.id.tvName);
        tvTopics = (TextView) mHeader.findViewById(R.id.tvTopics);

        // The header is added before setAdapter, an order that older Android versions require for
        // header views.
        mListView.addHeaderView(mHeader);
        mListView.setAdapter(mAdapter);

        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnPhone).setOnClickListener(this);
        findViewById(R.id.btnSend).setOnClickListener(this);
        btnSoundRecording.setOnClickListener(this);

        CheckBox cbSendVoice = (CheckBox) findViewById(R.id.cbSendVoice);
        // Switches between the text bar and the record button. The typed text is cleared in both
        // directions.
        cbSendVoice.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    edtText.setText(null);
                    btnSoundRecording.setVisibility(View.VISIBLE);
                    bgSendText.setVisibility(View.GONE);
                } else {
                    edtText.setText(null);
                    bgSendText.setVisibility(View.VISIBLE);
                    btnSoundRecording.setVisibility(View.GONE);
                }
            }
        });

        // Each gesture only closes its own indicator 1500 ms later through the handler, passing
        // state 0.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

                // 下拉刷新操作
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // 千万别忘了告诉控件刷新完毕了哦！
                        mPullToRefreshView.refreshFinish(0);
                    }
                }, 1500);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

                // 加载操作
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // 千万别忘了告诉控件加载完毕了哦！
                        mPullToRefreshView.loadmoreFinish(0);
                    }
                }, 1500);
            }
        });

        // Only the topic count in the header is shown; the avatar and name stay hidden.
        imgHead.setVisibility(View.GONE);
        tvName.setVisibility(View.GONE);
        if (specialTopic != null) {
            if (!TextUtils.isEmpty(specialTopic.name)) {
                // The title uses the first character of the brand name, so a name "ABC" gives
                // "A技师话题".
                String name = specialTopic.name.substring(0, 1);
                tvTitle.setText(name + "技师话题");
            }
        }
        edtText.setHint("请输入");

        // Sends a broadcast with this action and no extras.
        sendBroadcast(new Intent("com.nornetra.ejy.location.MeetingShareLogout"));

        // The first load goes through the handler, so it runs on the main thread after init
        // returns, by the same path a successful publish uses to reload.
        handler.sendEmptyMessage(1000);
    }

    @Override
    public void onStop() {
        // Stops any clip that is playing when the screen leaves the foreground, before the
        // superclass stops.
        util.stopPlay();
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnPhone:
                // Uses the brand's own number with flag "1" when present; otherwise the fixed
                // service number with flag "2", which only changes the prompt wording.
                if (specialTopic != null && !TextUtils.isEmpty(specialTopic.phone)) {
                    tellphone(specialTopic.phone, "1");
                } else {
                    tellphone("40000-00000", "2");
                }
                break;
            case R.id.btnSoundRecording:
                showVoiceDialog();
                break;
            case R.id.btnSend:
                // The text is trimmed first, so blank input sends nothing and shows no message;
                // 256 or more characters after trimming are refused with a toast.
                String text = edtText.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    if (text.length() > 255) {
                        showShortToast("内容字数不得超过255个字");
                        return;
                    }
                    // Type "1" marks a text post, and a text post carries 0 voice seconds.
                    publishBrandContent(text, "1", 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the main thread; what 1000 means reload the topic list, and any other value is
     * ignored.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    getBrandContent();
                    break;
                default:
                    break;
            }

        }

    };

    /** 获取话题列表 **/
    private void getBrandContent() {
        if (specialTopic != null) {
            // Nothing is requested when there is no brand, so the list stays empty.
            showLoading(false);
            NewsForumUtils.getInstance().getBrandContent(this, specialTopic.id, new VolleyListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    showShortToast("网络服务异常");
                    dismLoading();
                }

                @Override
                public void onResponse(String json) {

                    try {
                        JSONObject jsonObj = new JSONObject(json);
                        String resCode = jsonObj.optString("resCode");

                        if ("0".equals(resCode)) {
                            // Old replies are dropped because their keys are indices into the list
                            // about to be replaced; they are fetched again per new index below.
                            mMap.clear();

                            Type type = new TypeToken<ArrayList<SpecialTopicDiscussion>>() {
                            }.getType();
                            // If resData is absent the parse line throws; the catch below logs it,
                            // and the loading indicator is still dismissed afterwards.
                            mList = (ArrayList<SpecialTopicDiscussion>) GsonUtils.parseJSONArray(jsonObj
                                    .optJSONArray("resData").toString(), type);
                            tvTopics.setText("全部话题(" + mList.size() + ")");

                            // One reply request per topic in index order; responses may arrive in
                            // any order, and each fills only its own key in mMap.
                            for (int i = 0, len = mList.size(); i < len; i++) {
                                getBrandComment(i);
                            }

                            // Playback is stopped because the rebuilt rows no longer hold the
                            // items whose playing state the shared animation reflects.
                            util.stopPlay();
                            mAdapter.notifyDataSetChanged();
                        } else {
                            showShortToast(ErrCodeUtils.getRrrCodeMsg(jsonObj.optString("errCode")));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Dismissed after a success, an error code or a parse failure alike.
                    dismLoading();
                }
            });
        }
    }

    /** 获取话题评论 **/
    private void getBrandComment(final int position) {
        // Read through the adapter, so an index past the end gives null and no request is sent;
        // the captured item is later compared by identity.
        final SpecialTopicDiscussion topic = mAdapter.getItem(position);
        if (topic != null) {
            NewsForumUtils.getInstance().getBrandComment(this, topic.id, new VolleyListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                }

                @Override
                public void onResponse(String json) {

                    try {
                        JSONObject jsonObj = new JSONObject(json);
                        String resCode = jsonObj.optString("resCode");

                        if ("0".equals(resCode)) {
                            Type type = new TypeToken<ArrayList<SpecialTopicDiscussion>>() {
                            }.getType();
                            ArrayList<SpecialTopicDiscussion> list = (ArrayList<SpecialTopicDiscussion>) GsonUtils
                                    .parseJSONArray(jsonObj.optJSONArray("resData").toString(), type);

                            // Stored under the index the topic had when the request was sent,
                            // unless a reload has since put another topic at that index.
                            if (mAdapter.getItem(position) == topic) {
                                // Rebinding the outer rows calls setPosition on each row's inner
                                // adapter, which redraws its reply list from mMap.
                                mMap.put(position, list);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /** 发表话题 **/
    private void publishBrandContent(String content, String type, int voiceseconds) {
        if (specialTopic == null) {
            // Without a brand, nothing is sent and the failure toast is shown at once.
            showShortToast("提交失败");
        } else {
            showLoading(false);
            // The current pid goes with the request, which is how a reply is told apart from a new
            // topic.
            NewsForumUtils.getInstance().publishBrandContent(this, userId, specialTopic.id, content, type, pid, 1,
                    voiceseconds, new VolleyListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            showShortToast("网络服务异常");
                            dismLoading();
                        }

                        @Override
                        public void onResponse(String json) {

                            try {
                                JSONObject jsonObj = new JSONObject(json);
                                String resCode = jsonObj.optString("resCode");

                                if ("0".equals(resCode)) {
                                    // The toast wording is chosen from pid before pid is reset
                                    // below.
                                    if ("0".equals(pid)) {
                                        showShortToast("发表成功");
                                    } else {
                                        showShortToast("回复成功");
                                    }
                                    // A success reloads all topics and replies, so the new post
                                    // appears only once that reload returns.
                                    handler.sendEmptyMessage(1000);

                                    BaseApplication.imgName = "";
                                    edtText.setHint("请输入");
                                    edtText.setText(null);
                                    // Only a success resets pid; after a failure the next send
                                    // still answers the same item.
                                    pid = "0";

                                } else {
                                    if ("0".equals(pid)) {
                                        showShortToast("发表失败");
                                    } else {
                                        showShortToast("回复失败");
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dismLoading();
                        }
                    });
        }
    }

    /** 上传文件 **/
    private void uploadFile(final String path) {
        // Uploads the recorded file; on success the returned path is published as a type "2" post
        // carrying the seconds of the latest recording.
        NewsForumUtils.getInstance().upImg(new File(path), new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // The upload button stays disabled while the request starts and progresses, so the
                // clip cannot be sent twice at once.
                btnUpload.setEnabled(false);
                btnUpload.setClickable(false);
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                btnUpload.setEnabled(false);
                btnUpload.setClickable(false);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // On failure the button is enabled again and the clip view restored, so the user
                // can retry the same recording.
                btnUpload.setEnabled(true);
                btnUpload.setClickable(true);
                recordButton.setRecordedView();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    if (jsonObject.has("path")) {
                        // Each upload's returned path is kept and published. A successful publish
                        // resets imgName to empty.
                        BaseApplication.imgName = jsonObject.getString("path");
                        publishBrandContent(BaseApplication.imgName, "2", voiceseconds);

                        if (voiceDialog != null && voiceDialog.isShowing()) {
                            voiceDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The upload button is re-enabled, and the kept clip shown again, whether or not the
                // response had a path. onStart and onProgress keep it disabled while sending.
                btnUpload.setEnabled(true);
                btnUpload.setClickable(true);
                recordButton.setRecordedView();
            }
        });
    }

    /** 显示语音对话框 */
    private void showVoiceDialog() {
        // A new dialog and new views are made on every open, and their listeners are bound here
        // each time.
        voiceDialog = new MoreAlertDialog(this, R.style.dialog);
        View voiceView = getLayoutInflater().inflate(R.layout.expert_voice_dialog, null);
        recordButton = (RecordButton) voiceView.findViewById(R.id.rb_voice);
        btnUpload = (Button) voiceView.findViewById(R.id.btn_upload);

        recordButton.setOnFinishedRecordListener(new OnFinishedRecordListener() {

            @Override
            public void onFinishedRecord(String audioPath, int recordTime) {
                voiceseconds = recordTime;

                // A recording of 0 seconds is rejected with a toast and no upload button; 1 second
                // or more shows the button.
                if (recordTime < 1) {
                    showShortToast("录音时间太短");
                    btnUpload.setVisibility(View.GONE);
                } else {
                    btnUpload.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancleRecord() {

            }
        });
        recordButton.setOnDeleteCallListener(new OnDeleteListener() {

            @Override
            public void onDeleteClick() {
                // Deleting the clip clears its length and hides the upload button, so nothing can
                // be uploaded until a new recording finishes.
                voiceseconds = 0;
                btnUpload.setVisibility(View.GONE);
            }
        });

        btnUpload.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switches the record button to its uploading look before sending the path it
                // holds.
                recordButton.setUploadView();
                uploadFile(recordButton.getCurrentAudioPath());
            }
        });

        // Reset before showing, so a length from an earlier dialog is not carried into this one.
        voiceseconds = 0;
        voiceDialog.show();
        voiceDialog.setContentView(voiceView);
    }

    /** 显示拨打电话框 */
    private void tellphone(final String phone, String flag) {
        // The dialog is built only once; later calls with another number or flag still show the
        // first prompt and dial the first number.
        if (telDialog == null) {
            StringBuffer prompt = new StringBuffer("是否拨打");

            // Adds the first character of the brand name, as the title does.
            if (specialTopic != null && !TextUtils.isEmpty(specialTopic.name)) {
                prompt.append(specialTopic.name.substring(0, 1));
            }

            if ("1".equals(flag)) {
                prompt.append("技师的电话 ");
                prompt.append(phone);
            } else {
                prompt.append("客服电话 ");
                prompt.append(phone);
            }

            telDialog = new PromptDialog(this, R.style.mycall, prompt.toString(), "拨打", "取消",
                    new MyDialogListener() {

                        @Override
                        public void ok() {
                            TelephonyManager manager = (TelephonyManager) SpecialTopicDiscussionActivity.this
                                    .getSystemService(Context.TELEPHONY_SERVICE);
                            // With no SIM a toast is shown and no call is made; otherwise
                            // ACTION_CALL dials directly, which needs the CALL_PHONE permission.
                            // The dialog closes in both cases.
                            if (manager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
                                showShortToast("请确认sim卡是否插入或者sim卡暂时不可用");
                            } else {
                                Uri uri = Uri.parse("tel:" + phone);
                                Intent call = new Intent(Intent.ACTION_CALL, uri);
                                startActivity(call);
                            }
                            telDialog.dismiss();
                        }

                        @Override
                        public void cancel() {
                            telDialog.dismiss();
                        }
                    });
        }
        telDialog.show();
    }

    /**
     * Finds each view of a topic row once and stores itself as the row's tag. Each holder owns a
     * reply adapter bound to that row's nested list.
     */
    class SpecialTopicViewHolder {
        ImageView imgHead;
        TextView tvName;
        LinearLayout btnPlay;
        ImageView imgVoice;
        TextView tvLength;
        TextView tvContent;
        TextView tvDate;
        ImageButton btnMore;
        TopicReplyAdapter adapter;

        public SpecialTopicViewHolder(View convertView) {
            imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
            tvName = (TextView) convertView.findViewById(R.id.tvName);
            btnPlay = (LinearLayout) convertView.findViewById(R.id.btnPlay);
            imgVoice = (ImageView) convertView.findViewById(R.id.imgVoice);
            tvLength = (TextView) convertView.findViewById(R.id.tvLength);
            tvContent = (TextView) convertView.findViewById(R.id.tvContent);
            tvDate = (TextView) convertView.findViewById(R.id.tvDate);
            btnMore = (ImageButton) convertView.findViewById(R.id.btnMore);

            adapter = new TopicReplyAdapter();
            ListView listview = (ListView) convertView.findViewById(R.id.listview);
            listview.setAdapter(adapter);
            convertView.setTag(this);
        }
    }

    /**
     * Topic rows over mList; each row's nested list shows the replies stored under its index in
     * mMap.
     */
    class SpecialTopicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public SpecialTopicDiscussion getItem(int position) {
            // An index at or past the end gives null, which getBrandComment relies on to skip a
            // request.
            return position < getCount() ? mList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final SpecialTopicDiscussion item = getItem(position);

            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_of_special_topic_discussion, null);
                // The constructor sets itself as the tag, so the getTag below works for new and
                // recycled views alike.
                new SpecialTopicViewHolder(convertView);
            }

            final SpecialTopicViewHolder holder = (SpecialTopicViewHolder) convertView.getTag();

            holder.tvName.setText(item.creatorname);
            holder.tvDate.setText(item.createdate);

            // Points the nested list at this row's index in mMap, so a recycled row shows the
            // replies of the topic it now holds.
            holder.adapter.setPosition(position);
            // The tag records which item this row shows; the playback callbacks compare it so they
            // change the views only while the row still shows the item that started playing.
            holder.btnPlay.setTag(item);

            if ("2".equals(item.type)) { // 2语音
                holder.tvContent.setVisibility(View.GONE);
                holder.btnPlay.setVisibility(View.VISIBLE);
                // A playing item shows its elapsed seconds and the running animation; an idle item
                // shows the first frame, with its length set but hidden.
                if (item.isPlaying) {
                    holder.tvLength.setText(item.seekPosition + "s");
                    holder.tvLength.setVisibility(View.VISIBLE);
                    holder.imgVoice.setImageDrawable(animation);
                } else {
                    holder.tvLength.setText(item.voiceseconds + "s");
                    holder.tvLength.setVisibility(View.INVISIBLE);
                    holder.imgVoice.setImageDrawable(animation.getFrame(0));
                }
            } else { // 1文字
                holder.tvContent.setText(item.content);
                holder.imgVoice.setImageDrawable(null);
                holder.btnPlay.setVisibility(View.GONE);
                holder.tvContent.setVisibility(View.VISIBLE);
            }

            // The listener is made again on each bind so it captures the row's current item and
            // holder.
            holder.btnPlay.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Starts only for items with a non-empty content and not already playing;
                    // content is the file name added to the base address.
                    if (!TextUtils.isEmpty(item.content) && !item.isPlaying) {
                        util.startPlay("http://files.example:8099/forum_html/img/" + item.content, holder.tvLength,
                                new OnPlayListener() {

                            @Override
                            public void stopPlay() {
                                item.isPlaying = false;
                                animation.stop();
                                if (holder.btnPlay.getTag() == item) {
                                    holder.tvLength.setText(item.voiceseconds + "s");
                                    holder.tvLength.setVisibility(View.INVISIBLE);
                                    holder.imgVoice.setImageDrawable(animation.getFrame(0));
                                }
                            }

                            @Override
                            public void starPlay(int seconds) {
                                item.isPlaying = true;
                                item.seekPosition = String.valueOf(seconds);
                                if (holder.btnPlay.getTag() == item) {
                                    holder.tvLength.setText(seconds + "s");
                                    holder.tvLength.setVisibility(View.VISIBLE);
                                    holder.imgVoice.setImageDrawable(animation);
                                }
                                animation.start();
                            }
                        });
                    }
                }
            });

            holder.btnMore.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Makes the next send a reply to this topic.
                    pid = item.id;

                    // The keyboard opens only in text mode; in voice mode only the hint changes,
                    // and pid is still set.
                    if (bgSendText.getVisibility() == View.VISIBLE) {
                        // 请求获取焦点
                        edtText.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(edtText, 0);
                    }

                    if (!TextUtils.isEmpty(item.creatorname)) {
                        edtText.setHint("回复  " + item.creatorname);
                    } else {
                        edtText.setHint("回复该评论");
                    }
                }
            });

            return convertView;
        }

    }

    class TopicReplyViewHolder {
        ImageView imgHead;
        TextView tvName;
        TextView tvComment;
        LinearLayout btnPlay;
        ImageView imgVoice;
        TextView tvLength;
        TextView tvContent;
        TextView tvDate;
        Button btnReply;

        public TopicReplyViewHolder(View convertView) {
            imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
            tvName = (TextView) convertView.findViewById(R.id.tvName);
            tvComment = (TextView) convertView.findViewById(R.id.tvComment);
            btnPlay = (LinearLayout) convertView.findViewById(R.id.btnPlay);
            imgVoice = (ImageView) convertView.findViewById(R.id.imgVoice);
            tvLength = (TextView) convertView.findViewById(R.id.tvLength);
            tvContent = (TextView) convertView.findViewById(R.id.tvContent);
            tvDate = (TextView) convertView.findViewById(R.id.tvDate);
            btnReply = (Button) convertView.findViewById(R.id.btnReply);
            convertView.setTag(this);
        }
    }

    /**
     * Shows the replies stored in mMap under the topic index given by setPosition.
     */
    class TopicReplyAdapter extends BaseAdapter {

        private int mPosition;

        public void setPosition(int position) {
            mPosition = position;
            // Notifies right away, so a recycled row drops the replies of its previous topic when
            // it is bound again.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A missing key, for example before that topic's reply response arrives, counts as
            // zero replies.
            return mMap.get(mPosition) == null ? 0 : mMap.get(mPosition).size();
        }

        @Override
        public SpecialTopicDiscussion getItem(int position) {
            // Called only for positions below getCount, so the entry under mPosition exists when
            // this runs.
            return mMap.get(mPosition).get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final SpecialTopicDiscussion item = getItem(position);

            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_of_special_topic_discussion_reply, null);
                new TopicReplyViewHolder(convertView);
            }

            final TopicReplyViewHolder holder = (TopicReplyViewHolder) convertView.getTag();

            // tvComment shows the reply's replystr next to the name and date.
            holder.tvName.setText(item.creatorname);
            holder.tvComment.setText(item.replystr);
            holder.tvDate.setText(item.createdate);

            if ("2".equals(item.type)) { // 2语音
                holder.tvContent.setVisibility(View.GONE);
                holder.btnPlay.setVisibility(View.VISIBLE);
                if (item.isPlaying) {
                    holder.tvLength.setText(item.seekPosition + "s");
                    holder.tvLength.setVisibility(View.VISIBLE);
                    holder.imgVoice.setImageDrawable(animation);
                } else {
                    holder.tvLength.setText(item.voiceseconds + "s");
                    holder.tvLength.setVisibility(View.INVISIBLE);
                    holder.imgVoice.setImageDrawable(animation.getFrame(0));
                }
            } else { // 1文字
                holder.tvContent.setText(item.content);
                holder.imgVoice.setImageDrawable(null);
                holder.btnPlay.setVisibility(View.GONE);
                holder.tvContent.setVisibility(View.VISIBLE);
            }

            holder.btnPlay.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(item.content) && !item.isPlaying) {
                        util.startPlay("http://files.example:8099/forum_html/img/" + item.content, holder.tvLength,
                                new OnPlayListener() {

                            @Override
                            public void stopPlay() {
                                item.isPlaying = false;
                                holder.tvLength.setText(item.voiceseconds + "s");
                                holder.tvLength.setVisibility(View.INVISIBLE);
                                animation.stop();
                                holder.imgVoice.setImageDrawable(animation.getFrame(0));
                            }

                            @Override
                            public void starPlay(int seconds) {
                                item.isPlaying = true;
                                item.seekPosition = String.valueOf(seconds);
                                holder.tvLength.setText(seconds + "s");
                                holder.tvLength.setVisibility(View.VISIBLE);
                                holder.imgVoice.setImageDrawable(animation);
                                animation.start();
                            }
                        });
                    }
                }
            });

            holder.btnReply.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Makes the next send a reply to this reply, using its own id as pid.
                    pid = item.id;

                    if (bgSendText.getVisibility() == View.VISIBLE) {
                        // 请求获取焦点
                        edtText.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(edtText, 0);
                    }

                    if (!TextUtils.isEmpty(item.creatorname)) {
                        edtText.setHint("回复  " + item.creatorname);
                    } else {
                        edtText.setHint("回复该评论");
                    }
                }
            });

            return convertView;
        }

    }

}
