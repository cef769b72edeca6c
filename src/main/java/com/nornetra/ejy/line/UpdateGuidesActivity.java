/*
 * Lets the user edit a travel guide as an ordered list of text and image entries: the list is
 * fetched from the server by formatId, edited row by row in a ListView, then sent back as JSON.
 * The travelGuides list is shared by the adapter, the row and footer buttons, the handler and both
 * network calls. An image insert runs as a chain: gallery pick (1013), then the crop screen
 * (1014), then saveScalePhoto writes a PNG and posts 17 to upload it. A successful upload posts
 * 34, which inserts the entry at mPicPos; a failed one posts 51, which wipes the local folder.
 * Submit removes blank entries, serializes the list and posts 68 to update the server.
 */
package com.nornetra.ejy.line;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.data.TravelGuide;
import com.nornetra.ejy.gallery.CropImageUIActy;
import com.nornetra.ejy.model.GetStrategyList;
import com.nornetra.ejy.utils.BaseRequestUtils;
import com.nornetra.ejy.utils.ClubFormatInfoUtils;
import com.nornetra.ejy.utils.ErrCodeUtils;
import com.nornetra.ejy.utils.FileUtil;
import com.nornetra.ejy.utils.GsonUtils;
import com.nornetra.ejy.utils.ImageLoaderUtils;
import com.nornetra.ejy.utils.MyFormatUtils;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.VolleyListener;
import com.nornetra.ejy.widget.InListScrollView;
import com.nornetra.utils.BitmapUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 旅游攻略修改
 * 
 */
public class UpdateGuidesActivity extends BaseActivity implements OnClickListener {

	private TextView tvTitle;//标题
	private Button mBtnSubmit;//提交按钮
	private ListView mListView;
	private View mFootView;//底部添加按钮
	private MyAdapter mAdapter;
	private List<TravelGuide> travelGuides;
	/**
	 * A value of -1 means no row shows its action menu. The row menu button sets it, and every add
	 * or delete action resets it to -1.
	 */
	private int mPosition = -1;//操作menu显示位置
	/**
	 * Index where the uploaded image entry will be inserted. It is stored because the result only
	 * arrives later, through onActivityResult and the handler.
	 */
	private int mPicPos;
	
	private String formatId,userId;
	
	/**
	 * First holds the path of the picked gallery file, which is handed to the crop screen.
	 * saveScalePhoto then overwrites it with the saved PNG path, which is what fileUpload sends.
	 */
	private String picPath;
	
	
	private Uri photoUri;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travel_guides);
		setActionBarLayout(findViewById(R.id.actionBar));
		init();
	}

	@SuppressLint("InflateParams")
	@Override
	protected void init() {
		
		tvTitle = (TextView) findViewById(R.id.tv_title);
		mBtnSubmit = (Button) findViewById(R.id.btn_submit);
		mListView = (ListView) findViewById(R.id.lv_travel_guides);
		// The footer's add buttons append to the end of the list. The per-row add buttons instead
		// insert before their own row.
		mFootView = getLayoutInflater().inflate(R.layout.list_foot_travel_guide, null);
		
		travelGuides = new ArrayList<TravelGuide>();
		
		tvTitle.setText("修改攻略");
		mBtnSubmit.setText("提交");
		
		formatId = getIntent().getStringExtra("formatId");
		userId = SharedPreferencesUtil.getUserId(this);
		
		// The footer is added before setAdapter because older ListView versions only accept
		// footers added in that order.
		mListView.addFooterView(mFootView);
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
		
		//请求旅游攻略数据
		getStrategyList();
		
		findViewById(R.id.btn_left).setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);
		mFootView.findViewById(R.id.btn_add_txt).setOnClickListener(this);
		mFootView.findViewById(R.id.btn_add_img).setOnClickListener(this);

	}
	
	/**
	 * 获取攻略内容
	 */
	private void getStrategyList(){
		showLoading(false);
		ClubFormatInfoUtils.getInstance().getStrategyList(this, formatId, new VolleyListener() {
			
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					String resCode = jsonObject.optString("resCode");
					// Only resCode "0" replaces the list. Any other code leaves it unchanged, and
					// no message is shown.
					if("0".equals(resCode)){
						GetStrategyList strategyList = GsonUtils.parseJSON(response, GetStrategyList.class);
						// Replacing the field works because the adapter reads travelGuides on
						// every call rather than keeping its own reference.
						travelGuides = strategyList.getResData().getList();
						mAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				dismLoading();
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				// The network error is routed through message 153, so the toast is shown by the
				// handler.
				handler.sendMessage(handler.obtainMessage(153));
				dismLoading();
			}
		});
	}

	/**
	 * 启动相册
	 */
	private void startAlum(int position) {
		mPicPos = position;
		
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");//相片类型 
       	// The result is handled by the 1013 branch of onActivityResult.
       	startActivityForResult(intent, 1013);
	}
	
	/**
	 * cutIMG
	 * 
	 */
	private void doCrop() {
		
		Intent intent = new Intent(this, CropImageUIActy.class);
		// The crop screen gets the source path under "imgFile" and returns its output path under
		// "cropImagePath", which saveCutPic reads.
		intent.putExtra("imgFile", picPath);
		startActivityForResult(intent, 1014);
	}

	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA }; 
       	Cursor cursor = managedQuery(uri, projection, null, null, null); 
       	int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA); 
       	cursor.moveToFirst(); 
       	return cursor.getString(column_index); 
	}

	/**
	 * 剪切返回图片处理
	 * 
	 * @param picdata
	 */
	private void saveCutPic(Intent picdata) {
		
		String path = picdata.getStringExtra("cropImagePath");
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		saveScalePhoto(bitmap);
		//删除缓存图片
		File f = new File(path);
		if(f.exists()){
			f.delete();
		}
	}
	
	private void saveScalePhoto(Bitmap bitmap) {
		
		// Every saved picture goes into this one folder. Messages 34 and 51 delete the folder's
		// whole contents, not a single file.
		String pathUrl = Environment.getExternalStorageDirectory().getPath() + "/my_camera/";
		// Naming by the current millisecond keeps successive picks from overwriting each other.
		String imageName = String.valueOf(System.currentTimeMillis()) + ".png";
		FileOutputStream fos = null;
		File file = new File(pathUrl);
		file.mkdirs();
		picPath = pathUrl + imageName;
		
		try {
			
			fos = new FileOutputStream(picPath);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			showShortToast("图片保存失败！");
		} finally {
			try {
				// fos stays null when opening the file fails, so the upload is only triggered
				// after the file was opened, written, flushed and closed.
				if (fos != null) {
					fos.flush();
					fos.close();
					//上传图片
					handler.sendMessage(handler.obtainMessage(17));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 图片上传
	 */
	protected void fileUpload(){
		showLoading(false);
		List<File> files = new ArrayList<File>();
		files.add(new File(picPath));
		String groupId = "1";
		
		// The "/guide_img/" folder matches the folder in the URL that is built from the server's
		// reply below.
		BaseRequestUtils.getInstance().fileUpload(files, "/guide_img/", groupId, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					String resCode = jsonObject.optString("resCode");
					if("0".equals(resCode)){
						String imgUrl = jsonObject.optString("resData");
						// The server returns only a file name in resData. A fixed base address
						// plus the folder turns it into the image URL stored in the entry.
						imgUrl = "http://files.example:8099/guide_img/" + imgUrl;
						handler.sendMessage(handler.obtainMessage(34, imgUrl));
					}else{
						String errCode = jsonObject.optString("errCode");
						String errMsg = ErrCodeUtils.getRrrCodeMsg(errCode);
						// Every failure path posts 51, so the local PNG copy never survives a
						// failed upload.
						showShortToast(errMsg);
						//删除缓存图片
						handler.sendMessage(handler.obtainMessage(51));
					}
				} catch (JSONException e) {
					//删除缓存图片
					handler.sendMessage(handler.obtainMessage(51));
					e.printStackTrace();
				}
				dismLoading();
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				showShortToast("网络服务异常！");
				//删除缓存图片
				handler.sendMessage(handler.obtainMessage(51));
				dismLoading();
			}
		});
	}

	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				
				// Message codes: 0 starts cropping, 17 uploads, 34 inserts the uploaded image, 51
				// cleans up after a failure, 68 submits, 153 shows a network error.
				switch (msg.what) {
				case 0://裁切图片
					doCrop();
					break;
				case 153:
					showShortToast("网络服务异常！");
					break;
				case 51://上传图片异常
					FileUtil.deleteAllFile(Environment.getExternalStorageDirectory()+"/my_camera/");
					break;
				case 17://图片上传
					fileUpload();
					break;
				case 34://图片上传成功
					// The new entry has the image URL and empty text. Inserting at mPicPos pushes
					// the row that was there down by one.
					travelGuides.add(mPicPos,new TravelGuide(msg.obj.toString(), ""));
					mAdapter.notifyDataSetChanged();
					//删除图片文件
					FileUtil.deleteAllFile(Environment.getExternalStorageDirectory()+"/my_camera/");
					break;
				case 68://提交攻略
					String strategy = (String) msg.obj;
					updateFormatStrategy(strategy);
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	/**
	 * 数据提交
	 */
	private void submit(){
		showLoading(false);
		
		try {
			//剔除空数据
			for(int i = travelGuides.size() - 1;i > -1; i--){
				TravelGuide travelGuide = travelGuides.get(i);
				// An entry is dropped only when both fields equal the empty string. An entry with
				// a null field is kept.
				if("".equals(travelGuide.getImg()) && "".equals(travelGuide.getText())){
					travelGuides.remove(i);
				}
			}
			
			mAdapter.notifyDataSetChanged();
			
			String strategy = GsonUtils.convertJSON(travelGuides);
			
			// The loading indicator stays visible until updateFormatStrategy's response dismisses
			// it.
			handler.sendMessage(handler.obtainMessage(68, strategy));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return travelGuides.size();
		}

		@Override
		public TravelGuide getItem(int position) {
			return travelGuides.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "InflateParams", "ViewHolder" })
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			TravelGuide item = getItem(position);
			
			// A fresh view is inflated every time and convertView is ignored. Each row therefore
			// gets its own listeners and TextWatcher, and recycling never leaves an old watcher
			// writing into a different entry.
			View view = getLayoutInflater().inflate(R.layout.list_item_travel_guide, null);
			final ViewHolder holder = new ViewHolder(view);
			
			holder.edtDesc.setText(item.getText());
			
			// The scroll-up/down controls appear only when the entry has text.
			if(!"".equals(item.getText())){
				holder.rollBg.setVisibility(View.VISIBLE);
			}else{
				holder.rollBg.setVisibility(View.GONE);
			}
			
			// Entries with no image show the bundled text placeholder instead of loading a URL.
			if( "".equals(item.getImg())){
				Bitmap bm = BitmapUtils.readBitMap(UpdateGuidesActivity.this, R.drawable.travel_guide_txt);
				holder.imgPic.setImageBitmap(bm);
			}else{
				ImageLoaderUtils.getInstance().loadImage(holder.imgPic, item.getImg());
			}
			
			// Only the row at mPosition shows its menu layout, with its menu button hidden. All
			// other rows show the button.
			if(mPosition == position){
				holder.btnMenu.setVisibility(View.INVISIBLE);
				holder.layoutBgMenu.setVisibility(View.VISIBLE);
			}else{
				holder.btnMenu.setVisibility(View.VISIBLE);
				holder.layoutBgMenu.setVisibility(View.INVISIBLE);
			}
			
			holder.btnMenu.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mPosition = position;
					mAdapter.notifyDataSetChanged();
				}
			});
			
			holder.btnDelete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mPosition = -1;
					// position was captured when this view was built. notifyDataSetChanged
					// rebuilds every row, so later clicks use the updated indices.
					travelGuides.remove(position);
					mAdapter.notifyDataSetChanged();
				}
			});
			
			holder.btnAddTxt.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mPosition = -1;
					// The blank text entry is inserted before this row.
					travelGuides.add(position,new TravelGuide("", ""));
					mAdapter.notifyDataSetChanged();
				}
			});
			
			holder.btnAddImg.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mPosition = -1;
					startAlum(position);
				}
			});
			
			holder.btnRollUp.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					holder.svEdtBg.scrollTo(0, 0);
				}
			});
			
			holder.btnRollDown.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int height = holder.edtDesc.getHeight();
					// Scrolling by the EditText's full height brings the inner scroll view to the
					// bottom of the text.
					holder.svEdtBg.scrollTo(0, height);
				}
			});
			
			holder.edtDesc.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// The trimmed text goes into the model, while the EditText keeps what was
					// typed. An all-space entry therefore counts as blank at submit time.
					String desc = s.toString().trim();
					travelGuides.get(position).setText(desc);
					
					if(!"".equals(desc)){
						holder.rollBg.setVisibility(View.VISIBLE);
					}else{
						holder.rollBg.setVisibility(View.GONE);
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
			
			
			return view;
		}
	}
	
	class ViewHolder{

		ImageView btnMenu,btnDelete,btnAddTxt,btnAddImg,imgPic,
		btnRollUp,btnRollDown;
		LinearLayout layoutBgMenu;
		InListScrollView svEdtBg;
		LinearLayout rollBg;
		EditText edtDesc;
		
		public ViewHolder(View view) {
			btnMenu = (ImageView) view.findViewById(R.id.btn_menu);
			btnDelete = (ImageView) view.findViewById(R.id.btn_delete);
			btnAddTxt = (ImageView) view.findViewById(R.id.btn_add_txt);
			btnAddImg = (ImageView) view.findViewById(R.id.btn_add_img);
			imgPic = (ImageView) view.findViewById(R.id.img_pic);
			btnRollUp = (ImageView) view.findViewById(R.id.btn_roll_up);
			btnRollDown = (ImageView) view.findViewById(R.id.btn_roll_down);
			layoutBgMenu = (LinearLayout) view.findViewById(R.id.layout_bg_menu);
			svEdtBg = (InListScrollView) view.findViewById(R.id.sv_edt_bg);
			svEdtBg.setParentListView(mListView);
			rollBg = (LinearLayout) view.findViewById(R.id.layout_roll_bg);
			edtDesc = (EditText) view.findViewById(R.id.edt_desc);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit://提交
			submit();
			break;
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_add_txt://添加文字
			mPosition = -1;
			travelGuides.add(new TravelGuide("", ""));
			mAdapter.notifyDataSetChanged();
			break; 
		case R.id.btn_add_img://添加图片
			mPosition = -1;
			// Passing the current size as the position makes the uploaded image append to the end.
			startAlum(travelGuides.size());
			break;
		default:
			break;
		}
		
	}
	
	private void updateFormatStrategy(String strategy){
		
		
		MyFormatUtils.getInstance().updateFormatStrategy(UpdateGuidesActivity.this, formatId, strategy, userId, new VolleyListener() {
			
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					String resCode = jsonObject.optString("resCode");
					// Each branch dismisses loading itself; on success the activity closes.
					if("0".equals(resCode)){
						dismLoading();
						showShortToast("修改成功！");
						finish();
					}else{
						dismLoading();
						String errCode = jsonObject.optString("errCode");
						showShortToast(ErrCodeUtils.getRrrCodeMsg(errCode));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dismLoading();
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendMessage(handler.obtainMessage(153));
				dismLoading();
			}
		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1013){
			if (resultCode == RESULT_OK) {
				photoUri = data.getData();
				// FileUtil resolves the content Uri to a file path. A null result stops the chain
				// with a toast instead of cropping.
				picPath = FileUtil.getImageAbsolutePath(this, photoUri);
				if (picPath == null) {
					showShortToast("获取不到图片路径！");
				} else {
					handler.sendMessage(handler.obtainMessage(0));
				}
			}
		}else if(requestCode == 1014){
			// Only this branch checks data for null before reading it.
			if(resultCode == RESULT_OK && data != null){
				saveCutPic(data);
			}
		}else if(requestCode == 1015){
			// Result 1018 is passed on to this activity's caller. Any other result from 1015 also
			// closes the screen, while 1016 closes it only on 1018.
			if(resultCode == 1018){
				setResult(1018);
				finish();
			}else{
				finish();
			}
		}else if(requestCode == 1016){
			if(resultCode == 1018){
				setResult(1018);
				finish();
			}
		}
	}
	
}
